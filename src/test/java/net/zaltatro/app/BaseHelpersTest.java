package net.zaltatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.zaltatro.app.base.BaseApplication;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.AppUtils;
import net.zaltatro.app.util.BitmapUtils;
import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.InputUtils;
import net.zaltatro.app.util.MacGenerator;
import net.zaltatro.app.util.StatusBarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The base library's small helpers and the BaseFragment hook order.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHelpersTest {

    @Test
    public void encryptIsTheMd5HexOfThePassword() throws Exception {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", CryptoUtils.encrypt("123456"));
        assertEquals(CryptoUtils.encrypt(""), CryptoUtils.encrypt(null));

        File file = File.createTempFile("md5", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("123456".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(CryptoUtils.encrypt("123456"), CryptoUtils.getFileMd5(file));
        assertTrue(file.delete());
        assertNull(CryptoUtils.getFileMd5(file));
    }

    @Test
    public void generatedMacIsLocallyAdministeredUnicast() {
        MacGenerator generator = new MacGenerator();
        for (int i = 0; i < 50; i++) {
            String mac = generator.generateMac();
            assertTrue(mac, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
            int first = Integer.parseInt(mac.substring(0, 2), 16);
            assertEquals(mac, 0x02, first & 0x03);
        }
    }

    @Test
    public void mediaDirIsUnderTheAppRoot() {
        assertEquals(BaseApplication.getAppRootDir() + "Media" + File.separator, AppUtils.getMediaDir());
    }

    @Test
    public void bitmapHelpersGiveNullForMissingFiles() {
        assertNull(BitmapUtils.decodeSampledBitmap("/no/such/picture.jpg", 10, 10));
        assertNull(BitmapUtils.decodeSampledBitmap(null, 10, 10));
        assertNull(BitmapUtils.createVideoThumbnail(null, 3));
    }

    @Test
    public void limitInputMode2DropsEmojiOnly() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditText input = new EditText(activity);
        InputUtils.limitInput(input, 2);
        input.setText("ok \uD83D\uDE00 你好");
        assertEquals("ok  你好", input.getText().toString());
    }

    @Test
    public void statusBarAndWindowSetters() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StatusBarUtil.setStatusBarColor(activity, Color.RED);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        StatusBarUtil.setTransparent(activity);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        StatusBarUtil.setWindowAlpha(activity, 0.7f);
        StatusBarUtil.setDimAmount(activity, 0.3f);
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0.001f);
        assertEquals(0.3f, activity.getWindow().getAttributes().dimAmount, 0.001f);
        assertTrue(StatusBarUtil.getStatusBarHeight(activity) > 0);
        // A detached fragment passes a null activity; nothing happens.
        StatusBarUtil.setWindowAlpha(null, 1f);
    }

    @Test
    public void fragmentHooksRunOnceAfterTheViewInOrder() {
        RecordingFragment first = new RecordingFragment(true);
        RecordingFragment second = new RecordingFragment(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, first)
                .add(android.R.id.content, second)
                .commitNow();

        assertTrue(first.getView() instanceof TextView);
        assertEquals("createView", ((TextView) first.getView()).getText().toString());
        assertEquals("initView(inflater)", ((TextView) second.getView()).getText().toString());
        List<String> order = new ArrayList<>();
        order.add("initView");
        order.add("initPresent");
        order.add("initData");
        order.add("viewBusiness");
        order.add("initListener");
        order.add("viewListener");
        assertEquals(order, first.calls);
        assertEquals(order, second.calls);
        assertSame(activity, first.getHostActivity());
    }

    /**
     * Uses createView when asked to, otherwise the initView(LayoutInflater, ...) naming.
     */
    public static class RecordingFragment extends BaseFragment {
        final List<String> calls = new ArrayList<>();
        private final boolean useCreateView;

        public RecordingFragment() {
            this(true);
        }

        RecordingFragment(boolean useCreateView) {
            this.useCreateView = useCreateView;
        }

        private View label(ViewGroup container, String text) {
            TextView view = new TextView(container.getContext());
            view.setText(text);
            view.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
            return view;
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return useCreateView ? label(container, "createView") : null;
        }

        @Override
        public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return label(container, "initView(inflater)");
        }

        @Override
        protected void initView() {
            calls.add("initView");
        }

        @Override
        protected void initPresent() {
            calls.add("initPresent");
        }

        @Override
        public void initData(Bundle savedInstanceState) {
            calls.add("initData");
        }

        @Override
        public void viewBusiness(Bundle savedInstanceState) {
            calls.add("viewBusiness");
        }

        @Override
        public void initListener() {
            calls.add("initListener");
        }

        @Override
        public void viewListener() {
            calls.add("viewListener");
        }
    }
}
