/*
 * Checks the country data that CountryManager prepares into the CountryStore from AppServices: the
 * finish broadcast, the pinyin ordering, paging, and look-ups by code, name and abbreviation, with
 * fallbacks for unknown input. The receiver is registered before prepareCountryData so the
 * broadcast cannot be missed. The main looper is then idled because LocalBroadcastManager delivers
 * through a handler on it.
 */
package net.zaltatro.app.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import net.zaltatro.app.AppServices;
import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.io.PinyinUtils;
import net.zaltatro.nuorui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryManagerTest {

    @Test
    public void countriesArePreparedSortedByPinyinPagedAndLookedUp() {
        final List<String> finished = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent.getAction());
            }
        }, new IntentFilter("BASE_ACTION_COUNTRY_FINISH"));
        CountryStore store = AppServices.getCountryStore();
        CountryManager.getInstance().prepareCountryData();
        shadowOf(Looper.getMainLooper()).idle();
        // One prepare call gives exactly one BASE_ACTION_COUNTRY_FINISH.
        assertEquals(1, finished.size());

        List<CountryBean> sorted = store.getSortedCountries();
        assertEquals(35, sorted.size());
        // Pinyin initial first (埃 ai, 澳 ao, 阿 a all give 'a'), then the name.
        assertEquals("埃及", sorted.get(0).getName());
        assertEquals("中国香港", sorted.get(34).getName());
        // Each neighbouring pair must keep its pinyin initials in non-decreasing order, so 埃及 and
        // 中国香港 are the two ends of a run from a to z.
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i).getName(), sorted.get(i - 1).getPinyinInitial() <= sorted.get(i).getPinyinInitial());
        }
        // 35 countries at 100 a page round up to one page, which holds them all.
        assertEquals(1, store.getTotalPages());
        assertEquals(sorted, store.getPageList(1));

        CountryBean china = CountryManager.getInstance().findCountryByCode(86);
        assertEquals("中国", china.getName());
        assertEquals(R.drawable.icon_country_cn, china.getResId());
        assertEquals("日本", store.getCountryNameByAbbreviation("jp"));
        assertEquals("俄罗斯", CountryManager.getInstance().getCountryName(7));
        // The picker's default selection.
        assertEquals(86, CountryManager.getInstance().findCountryByName("中国(+86)").getCode());
        // toPinyinString gives only the initials, ZG, while toCompactPinyin gives the full
        // ZHONGGUO, both in upper case.
        assertEquals("ZG", PinyinUtils.getInstance().toPinyinString("中国"));
        assertEquals("ZHONGGUO", PinyinUtils.getInstance().toCompactPinyin("中国"));
    }

    @Test
    public void lookupsMatchWholeCodesAndFallBackForUnknownOnes() {
        CountryManager countries = CountryManager.getInstance();
        // "(+81)" of 日本 comes first and contains "1", but only the whole code "+1" matches.
        assertEquals("美国", countries.findCountryByCode(1).getName());
        // No icon_country_jp is shipped: the cn icon stands in.
        assertEquals(R.drawable.icon_country_cn, countries.findCountryByCode(81).getResId());
        // Code 999 finds no country, and the name look-ups fall back to their input: the code as
        // the text 999, and the abbreviation xx unchanged.
        assertNull(countries.findCountryByCode(999));
        assertEquals("999", countries.getCountryName(999));
        assertEquals("xx", countries.getCountryNameByAbbreviation("xx"));
    }
}
