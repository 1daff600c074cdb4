/*
 * Checks that Preferences gives back what was stored: an object under a title and key, an object
 * under a single key, and strings and ints read with defaults. The second test covers a missing
 * key, saving null, and an object that cannot be serialized.
 */
package net.zaltatro.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.zaltatro.app.bean.ContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void objectsStringsAndIntsAreReadBack() {
        // The ContactBean read back has the same name and phone list, so its fields come through
        // storage intact.
        Preferences.saveObjectTo("title_contact", "key_contact", new ContactBean(7, "张三", Arrays.asList("13800138000")));
        ContactBean contact = Preferences.getObjectFrom("title_contact", "key_contact");
        assertEquals("张三", contact.getName());
        assertEquals(Arrays.asList("13800138000"), contact.getPhones());
        Preferences.setObject("least_message", "Maintenance tonight");
        assertEquals("Maintenance tonight", Preferences.<String>getObject("least_message"));
        Preferences.setString("phonenum", "13800138000");
        assertEquals("13800138000", Preferences.getString("phonenum", ""));
        Preferences.setInt("is_login", 1);
        assertEquals(1, Preferences.getInt("is_login", 0));
    }

    @Test
    public void missingKeysGiveNullSavingNullClearsAndAnUnserializableObjectKeepsTheOldValue() {
        assertNull(Preferences.getObjectFrom("title_account_pack_info", "key_account_pack_info"));
        Preferences.saveObjectTo("title_account_pack_info", "key_account_pack_info", "pack");
        // Saving null under a title and key clears it, so the read gives null, as it does for a
        // key never written.
        Preferences.saveObjectTo("title_account_pack_info", "key_account_pack_info", null);
        assertNull(Preferences.getObjectFrom("title_account_pack_info", "key_account_pack_info"));
        Preferences.setObject("least_message", "old");
        // A plain Object cannot be stored, so the earlier value old is still read back.
        Preferences.setObject("least_message", new Object());
        assertEquals("old", Preferences.<String>getObject("least_message"));
    }
}
