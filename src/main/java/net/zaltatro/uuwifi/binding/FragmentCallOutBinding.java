/*
 * Binds an outgoing-call screen to one MenuEntry, copying its badge, title and subtitle into an
 * image view and two text views, and exposes the call controls, dialpad and timer as typed fields.
 * setCallInfo stores the entry, registers it as observed local field 0 and sets dirty bit 0x1.
 * Property changes on the entry come back through onFieldChange and set one bit per property.
 * executeBindings then takes the collected bits under the lock and refreshes only the views whose
 * mask overlaps them, so a single property change touches a single view.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.menu.MenuEntry;

public class FragmentCallOutBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Slots 1 to 3 are absent from this table. The name, phone and image views at those slots have
     * no id entry and are found by their binding tags, because expressions write to them.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.fly_avatar, 4);
        viewsWithIds.put(R.id.tv_avatar, 5);
        viewsWithIds.put(R.id.iv_avatar, 6);
        viewsWithIds.put(R.id.ll_contact_info, 7);
        viewsWithIds.put(R.id.chronmeter_call, 8);
        viewsWithIds.put(R.id.ll_reject, 9);
        viewsWithIds.put(R.id.dialpad_view, 10);
        viewsWithIds.put(R.id.ll_options, 11);
        viewsWithIds.put(R.id.ll_option1, 12);
        viewsWithIds.put(R.id.tv_call_transfer, 13);
        viewsWithIds.put(R.id.tv_call_add, 14);
        viewsWithIds.put(R.id.tv_call_conference, 15);
        viewsWithIds.put(R.id.ll_option2, 16);
        viewsWithIds.put(R.id.tv_call_mute, 17);
        viewsWithIds.put(R.id.tv_call_bluetooth, 18);
        viewsWithIds.put(R.id.tv_call_speaker, 19);
        viewsWithIds.put(R.id.ll_option3, 20);
        viewsWithIds.put(R.id.tv_call_kb, 21);
        viewsWithIds.put(R.id.iv_call_reject, 22);
        viewsWithIds.put(R.id.tv_call_pause, 23);
    }
    // views
    public final Chronometer callTimer;
    public final net.zaltatro.app.view.DialPad.DialpadView dialpadView;
    public final FrameLayout avatarFrame;
    public final net.zaltatro.app.view.CircleImageView avatar;
    public final ImageView rejectIcon;
    public final ImageView backgroundImage;
    public final LinearLayout contactInfoLayout;
    public final LinearLayout option1Layout;
    public final LinearLayout option2Layout;
    public final LinearLayout option3Layout;
    public final LinearLayout optionsLayout;
    public final LinearLayout rejectLayout;
    private final RelativeLayout rootView;
    public final TextView avatarText;
    public final TextView addText;
    public final TextView bluetoothText;
    public final TextView conferenceText;
    public final TextView keypadText;
    public final TextView muteText;
    public final TextView pauseText;
    public final TextView speakerText;
    public final TextView transferText;
    public final TextView nameText;
    public final TextView phoneText;
    // variables
    private MenuEntry callInfo;
    /**
     * Bits: 0x1 is the entry itself; 0x2, 0x4 and 0x8 each stand for one entry property; 0x10 is a
     * full refresh. All bits start set until invalidateAll narrows them.
     */
    private long dirtyFlags = -1;

    public FragmentCallOutBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // 24 slots: the root, three expression-bound views and twenty ids, each cast to the type
        // it has in the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 24, includedLayouts, viewsWithIds);
        this.callTimer = (Chronometer) bindings[8];
        this.dialpadView = (net.zaltatro.app.view.DialPad.DialpadView) bindings[10];
        this.avatarFrame = (FrameLayout) bindings[4];
        this.avatar = (net.zaltatro.app.view.CircleImageView) bindings[6];
        this.rejectIcon = (ImageView) bindings[22];
        this.backgroundImage = (ImageView) bindings[3];
        // Clears the binding tag used to locate this view once it is in its slot; the same is done
        // for the root and both text views below.
        this.backgroundImage.setTag(null);
        this.contactInfoLayout = (LinearLayout) bindings[7];
        this.option1Layout = (LinearLayout) bindings[12];
        this.option2Layout = (LinearLayout) bindings[16];
        this.option3Layout = (LinearLayout) bindings[20];
        this.optionsLayout = (LinearLayout) bindings[11];
        this.rejectLayout = (LinearLayout) bindings[9];
        this.rootView = (RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        this.avatarText = (TextView) bindings[5];
        this.addText = (TextView) bindings[14];
        this.bluetoothText = (TextView) bindings[18];
        this.conferenceText = (TextView) bindings[15];
        this.keypadText = (TextView) bindings[21];
        this.muteText = (TextView) bindings[17];
        this.pauseText = (TextView) bindings[23];
        this.speakerText = (TextView) bindings[19];
        this.transferText = (TextView) bindings[13];
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.phoneText = (TextView) bindings[2];
        this.phoneText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Every mask in executeBindings includes 0x10, so this one bit reloads the badge,
            // title and subtitle together.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setCallInfo(MenuEntry callInfo) {
        // Moves observation from any previous entry to this one under local field id 0, so
        // onFieldChange hears only the current entry.
        updateRegistration(0, callInfo);
        this.callInfo = callInfo;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property id 16 changed, then schedules a rebind.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onCallInfoChanged((MenuEntry) object, fieldId);
        }
        return false;
    }

    /**
     * Maps an entry property id to a dirty bit: 0 (the whole object) sets 0x1, 15 sets 0x8, 25
     * sets 0x2 and 26 sets 0x4. Unknown ids return false, so the change is treated as unhandled.
     */
    private boolean onCallInfoChanged(MenuEntry CallInfo, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            case 15:
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            case 25:
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            case 26:
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Locals stay null unless their mask matches and the entry is non-null, and a null value
        // is then written to its view.
        long dirtyFlags = 0;
        String title = null;
        android.graphics.drawable.Drawable entryBadge = null;
        String subTitle = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MenuEntry callInfo = this.callInfo;
        // 0x1f is the union of all five bits; if none is set, nothing is read from the entry.
        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x19 covers the entry, property 15 or a full refresh, so the badge is read only when
            // one of those changed. Likewise 0x13 adds property 25 for the title, and 0x15 adds
            // property 26 for the subtitle.
            if ((dirtyFlags & 0x19L) != 0) {
                if (callInfo != null) {
                    entryBadge = callInfo.getBadge();
                }
            }
            if ((dirtyFlags & 0x13L) != 0) {
                if (callInfo != null) {
                    title = callInfo.getTitle();
                }
            }
            if ((dirtyFlags & 0x15L) != 0) {
                if (callInfo != null) {
                    subTitle = callInfo.getSubtitle();
                }
            }
        }
        // Worked case: a change to property 25 leaves the flags at 0x2. Both 0x2 & 0x19 and 0x2 &
        // 0x15 are zero, while 0x2 & 0x13 is 0x2, so only nameText is rewritten.
        if ((dirtyFlags & 0x19L) != 0) {
            // The image view at slot 3 receives the entry's badge drawable; a null entry clears
            // the image.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.backgroundImage, entryBadge);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, title);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.phoneText, subTitle);
        }
    }
    public static FragmentCallOutBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Throws unless the view carries this layout's root tag. The constructor clears that tag,
        // so a second bind on the same root fails.
        if (!"layout/fragment_call_out_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCallOutBinding(component, view);
    }
}
