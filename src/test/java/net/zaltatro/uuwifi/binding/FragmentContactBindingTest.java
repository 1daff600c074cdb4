/*
 * Inflates the contact fragment layout through data binding and checks that the header follows a
 * NotifySettings object. The section title and both visibilities come from that object, so a
 * change to its flags alone, once the main looper is drained, must hide the title bar and the
 * divider. No fragment is started; the binding is used on its own.
 */
package net.zaltatro.uuwifi.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.menu.NotifySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentContactBindingTest {

    @Test
    public void contactHeaderFollowsNotifySettings() {
        // Inflated with no parent and not attached, which is enough for the bound views to exist.
        FragmentContactBinding binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()), R.layout.fragment_contact, null, false);
        assertNotNull(binding.titleInclude.tvTitle);

        // Sets a value the binding has to overwrite, so the assertion below shows the text really
        // came from settings.
        binding.sectionTitle.setText("stale");
        NotifySettings settings = new NotifySettings();
        binding.setContactInfo(settings);
        // Bindings are applied on a pending pass on the main looper, so the views show nothing new
        // until it is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getMessage(), binding.sectionTitle.getText().toString());
        assertEquals(View.VISIBLE, binding.divider.getVisibility());
        assertEquals(View.VISIBLE, binding.titleInclude.getRoot().getVisibility());

        // What ContactFragment does when the contacts sit inside the toggle screen.
        settings.setNotifyEnabled(false);
        settings.setSoundEnabled(false);
        // Only the flag changes happen between the two checks, so the hidden header and divider
        // come from settings reporting the change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, binding.titleInclude.getRoot().getVisibility());
        assertEquals(View.GONE, binding.divider.getVisibility());
    }
}
