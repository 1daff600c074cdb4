package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.AppServices;
import net.zaltatro.app.io.PinyinUtils;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.lookup.CountryManager;
import net.zaltatro.app.lookup.CountryStore;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.view.SearchView;
import net.zaltatro.app.view.SideBar;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.listener.ViewMode;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * Country list page
 */

public class CountriesListActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, SideBar.OnTouchingLetterChangedListener {

    private CountryAdapter adapter;
    private List<CountryBean> allCountries = new ArrayList<>();//All country information
    /**
     * The adapter keeps this same list object, so it is only ever changed in place with clear and
     * addAll. Assigning a new list here would leave the adapter showing the old rows.
     */
    private List<CountryBean> shownCountries = new ArrayList<>();//countrys which need to show

    /**
     * This is built on a pool thread, then set here and copied into shownCountries on the main
     * thread when message 1001 is handled.
     */
    private List<CountryBean> searchResults = new ArrayList<>();
    private ViewMode searchMode;

    private String selectedCountry;//Selected country information.

    /**
     * Pagination display info
     */
    private int currentPage = 1;
    /**
     * Pages are numbered from 1. loadPage replaces the shown rows with getPageList of this page,
     * which already holds pages 1 through this one.
     */
    private CountryStore countryManager;

    private BroadcastReceiver finishReceiver = new CountryReceiver();

    @ViewInject(R.id.view_search)
    private SearchView searchView;
    @ViewInject(R.id.lv_activity_countrieslist_listview)
    private ListView listView;
    @ViewInject(R.id.side_bar)
    private SideBar sideBar;
    @ViewInject(R.id.tv_char)
    private TextView charTextView;

    @ViewInject(R.id.iv_left)
    private ImageView backIcon;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_ensure)
    private Button ensureButton;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_countrieslist);
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backIcon.setImageResource(R.drawable.icon_common_back);
        titleView.setText(this.getString(R.string.actvity_register_country_tip));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This starts from an empty list so the first page is not added on top of earlier rows.
        shownCountries.clear();

        countryManager = AppServices.getCountryStore();
        allCountries = countryManager.getSortedCountries();
        // show the current total number of country data.
        LogWriter.getInstance().debug("Country list size -> " + allCountries.size());
        List<CountryBean> list = countryManager.getPageList(currentPage);
        shownCountries.addAll(list);


        adapter = new CountryAdapter(shownCountries);
        listView.setAdapter(adapter);
        sideBar.setTextView(charTextView);

        // The side bar letters and the jump positions come only from the rows now shown, so a
        // letter can only jump to rows on the current page.
        updateSideBar(shownCountries);
        updateSectionPositions(shownCountries);

        //The default area is China (+86).
        selectedCountry = "中国(+86)";

        //Initial mode.
        searchMode = ViewMode.NORMAL;

        // This is registered with LocalBroadcastManager and unregistered in onDestroy. The
        // broadcast reloads the current page.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, IntentUtils.createIntentFilter("BASE_ACTION_COUNTRY_FINISH"));
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        ensureButton.setOnClickListener(this);

        //Set up listener for left side bar side, the scroll and text change.
        sideBar.setOnTouchingLetterChangedListener(this);
        listView.setOnScrollListener(this);
        searchView.getEtSearch().addTextChangedListener(this);
    }

    @Override
    public void onBackPressed() {
        // finishWithSelection sets the result, then finishes; finishing first would hand back none.
        finishWithSelection();
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finishWithSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithSelection();
                break;
            case R.id.btn_ensure:
                finishWithSelection();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Update the item refresh when you swipe the left side bar.
     *
     * @param touchLetter The letter value.
     */
    @Override
    public void onTouchingLetterChanged(String touchLetter) {
        //通过字母来滚动列表
        int position = adapter.getPositionForLetter(touchLetter.charAt(0));

        LogWriter.getInstance().debug("Country touch position -> " + position);
        // A result of -1 means the letter has no section in the shown rows, so the list is not
        // moved.
        if (position != -1) {
            listView.setSelection(position);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * After the text box are changed.
     *
     * @param s The input sequence.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the box goes back to paged mode and reloads the pages up to currentPage. The
        // search results are not kept.
        if (s.length() == 0) {
            searchMode = ViewMode.NORMAL;
            loadPage();
        } else {
            searchMode = ViewMode.MATCH;
            searchCountries(s.toString());
        }
    }

    /**
     * When note while the screen has paused drag.
     *
     * @param view  the view.
     * @param state the state.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int state) {

    }

    /**
     * Get the status of the user's current scrolling operation.
     *
     * @param view             the view.
     * @param firstVisibleItem first visible item.
     * @param visibleItemCount visible item counts.
     * @param totalItemCount   total items.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogWriter.getInstance().debugWithTag("Country", "onScroll -> first visible item: " + firstVisibleItem + ",\n visible item count: " + visibleItemCount + ",\n total item count:" + totalItemCount);
        // The search results are shown as one full list, so scrolling to the end must not load or
        // replace a page.
        if (searchMode == ViewMode.MATCH) {
            return;
        }
        // This is zero once the last row is visible. For example, with 20 rows, first visible row
        // 12 and 8 rows visible, 20 - 12 - 8 = 0, so the next page is requested. The check can
        // also pass on the first layout if the whole page fits on screen.
        if ((totalItemCount - firstVisibleItem - visibleItemCount) == 0) {
            int totalPages = countryManager.getTotalPages();
            LogWriter.getInstance().debugWithTag("Country", "onScroll current -> " + currentPage + ", total pages -> " + totalPages);
            // The counter only goes up while a next page exists.
            if (currentPage < totalPages) {
                currentPage++;
                loadPage();
            }
        }
    }


    /**
     * Finish self and return the selected country info.
     */
    private void finishWithSelection() {
        // Before any tap, selectedCountry holds the default set in initData. After a tap it holds
        // the tapped row's code name.
        CountryBean selected = CountryManager.getInstance().findCountryByName(selectedCountry);
        Intent intent = new Intent();
        intent.putExtra("extra_country_bean", selected);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Load the current page country info.
     */
    private void loadPage() {
        shownCountries.clear();
        List<CountryBean> list = countryManager.getPageList(currentPage);
        shownCountries.addAll(list);

        //Refersh the country list.
        adapter.refresh();

        //Update the indexbar.
        updateSideBar(shownCountries);
        updateSectionPositions(shownCountries);
    }


    /**
     * Updatw the index bar above the left side of the scroll bar.
     *
     * @param list the country array list,.
     */
    private void updateSideBar(List<CountryBean> list) {
        // Letters are kept in first-seen order, so the side bar follows the list's own sort order.
        // Duplicates are dropped.
        long start = System.currentTimeMillis();
        List<String> keys = new ArrayList<>();
        for (CountryBean content : list) {
            String key = String.valueOf(content.getSortLetter());
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }

        sideBar.setLetters(keys);
        long end = System.currentTimeMillis();
        LogWriter.getInstance().debugWithTag("Country", "update sideBar time -> " + (end - start));
    }

    /**
     * Update the char index above the left side of the scroll bar.
     */
    private void updateSectionPositions(List<CountryBean> list) {
        long start = System.currentTimeMillis();
        // Each letter maps to the index where its run starts. For letters A, A, B the map is {A:0,
        // B:2}. If a letter appears again later, the later run overwrites the earlier index.
        Map<Character, Integer> map = new HashMap<>();
        for (int index = 0; index < list.size(); index++) {
            CountryBean dataBean = list.get(index);
            if (dataBean != null) {
                char key = dataBean.getSortLetter();
                if (index == 0) {
                    map.put(key, index);
                } else {
                    char lastKey = list.get(index - 1).getSortLetter();
                    if (key != lastKey) {
                        map.put(key, index);
                    }
                }
            }
        }

        adapter.setSectionPositions(map);

        long end = System.currentTimeMillis();
        LogWriter.getInstance().debugWithTag("Country", "update section position time -> " + (end - start));
    }

    /**
     * Select the current country.
     *
     * @param country The selected country.
     */
    private void selectCountry(CountryBean country) {
        // The selection is stored as a code name. getView then marks the row whose code name
        // equals it.
        selectedCountry = country.getCodeName();
        searchView.reset();
    }

    /**
     * Handle the search results and show the data for UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1001 is posted by searchCountries when a search has finished. This handler
            // was created with the activity, so it runs on the main thread, where the list and
            // adapter may be changed.
            if (msg.what == 1001 && searchMode == ViewMode.MATCH) {
                searchResults = (List<CountryBean>) msg.obj;
                shownCountries.clear();
                shownCountries.addAll(searchResults);
                adapter.refresh();
                updateSideBar(shownCountries);
                updateSectionPositions(shownCountries);
            }
        }
    };

    /**
     * Search the country info for match the search query.
     *
     * @param searchText the search text.
     */
    private void searchCountries(final String searchText) {
        LogWriter.getInstance().debug("country searchText: " + searchText);
        // Filtering runs off the main thread and only reads allCountries. A country matches when
        // its code name contains the text. Otherwise it matches when its full or compact pinyin
        // contains the text, and both pinyin strings must be non-empty. Pinyin is upper case, so
        // the text is compared upper-cased there.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                List<CountryBean> countries = new ArrayList<>();
                for (CountryBean countryBean : allCountries) {
                    String codeName = countryBean.getCodeName();
                    if (TextUtils.isEmpty(codeName) == false && codeName.contains(searchText)) {
                        countries.add(countryBean);
                    } else {
                        //If the func code is not match with the search query, try using the country name.
                        String pinyin = PinyinUtils.getInstance().toPinyinString(countryBean.getName());
                        String short_pinyin = PinyinUtils.getInstance().toCompactPinyin(countryBean.getName());
                        if ((!TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(short_pinyin)) && (pinyin.contains(searchText.toUpperCase()) || short_pinyin.contains(searchText.toUpperCase()))) {
                            countries.add(countryBean);
                        }
                    }
                }
                // The results are only handed over through the handler, so the adapter never sees
                // this list being changed.
                mHandler.obtainMessage(1001, countries).sendToTarget();
            }
        });

    }

    /**
     * Reload the current page.
     */
    private void refreshPage() {
        loadPage();
    }

    /**
     * Receive the country broadcast.
     */
    private class CountryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "BASE_ACTION_COUNTRY_FINISH":
                    refreshPage();
                    break;
            }
        }
    }

    /**
     * The adapter for country list view data binding and UI.
     */
    private class CountryAdapter extends BaseAdapter {
        /**
         * After construction this field holds the activity's shownCountries, so refresh only has
         * to notify.
         */
        private List<CountryBean> items = new ArrayList<>();
        private Map<Character, Integer> sectionPositions = new HashMap<>();

        public CountryAdapter(List<CountryBean> items) {
            this.items = items;
        }

        /**
         * Set top char position.
         *
         * @param map The position map.
         */
        public void setSectionPositions(Map<Character, Integer> map) {
            this.sectionPositions = map;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(CountriesListActivity.this, R.layout.item_countrieslist, null);
                viewHolder = new ViewHolder();
                viewHolder.groupTitle = (TextView) convertView.findViewById(R.id.tv_group);
                viewHolder.countryName = (TextView) convertView.findViewById(R.id.tv_country_name);
                viewHolder.countryIcon = (ImageView) convertView.findViewById(R.id.iv_country_icon);
                viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                viewHolder.countryRow = (RelativeLayout) convertView.findViewById(R.id.rl_country);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CountryBean country = items.get(position);
            viewHolder.countryName.setText(country.getName());
            viewHolder.countryIcon.setImageResource(country.getResId());
            String selectedName = country.getCodeName();
            // Only the row whose code name equals the selected text is marked.
            boolean isCurrentSelected = selectedName.equals(selectedCountry);
            viewHolder.selectedIcon.setImageResource(isCurrentSelected ? R.drawable.icon_common_circle_selected : R.drawable.icon_common_circle_unselected);

            // The listener is set again on each bind, so a reused row always acts on the country
            // it now shows. notifyDataSetChanged redraws every selection marker.
            viewHolder.countryRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCountry(country);
                    notifyDataSetChanged();
                }
            });
            char catalog = country.getSortLetter();

            //通过catalog索引来显示
            if (position < 1) {
                viewHolder.groupTitle.setVisibility(View.VISIBLE);
                viewHolder.groupTitle.setText(String.valueOf(catalog));
            } else {
                int lastCatalog = getSectionForPosition(position - 1);
                if (getSectionForPosition(position) != lastCatalog) {
                    viewHolder.groupTitle.setVisibility(View.VISIBLE);
                    viewHolder.groupTitle.setText(String.valueOf(catalog));
                } else {
                    viewHolder.groupTitle.setVisibility(View.GONE);
                }

            }
            return convertView;
        }


        /**
         * Get section char value.
         *
         * @param position the view positon.
         * @return the char index.
         */
        public int getSectionForPosition(int position) {
            // The sort letter is returned widened to int, so sections are compared by char value.
            return items.get(position).getSortLetter();

        }

        /**
         * Get the position for specific char
         *
         * @param section the char index.
         * @return the section position
         */
        public int getPositionForLetter(char section) {
            if (sectionPositions != null && sectionPositions.containsKey(section)) {
                return sectionPositions.get(section);
            } else {
                return -1;
            }
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView groupTitle;
            TextView countryName;
            ImageView countryIcon;
            ImageView selectedIcon;
            RelativeLayout countryRow;
        }
    }
}
