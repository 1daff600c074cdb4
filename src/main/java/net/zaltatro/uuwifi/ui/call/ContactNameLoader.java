/*
 * Looks up a display name for the current call's number off the main thread and hands it to
 * CallOutFragment. The corporate directory is tried first when hasCorporateContact is set, then
 * device contacts, and the first match found wins.
 */
package net.zaltatro.uuwifi.ui.call;

import android.text.TextUtils;

import java.util.List;

import net.zaltatro.app.AppServices;
import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.contact.CorporateContactDao;

class ContactNameLoader implements Runnable {
    /**
     * Must be set before the pool runs this; run uses it without a null check.
     */
    CallOutFragment fragment;
    @Override
    public void run() {
        if (TextUtils.isEmpty(fragment.displayName) && AppUtil.getAppContext().getResources().getBoolean(R.bool.hasCorporateContact)) {
            List<CorporateContactBean> list = new CorporateContactDao().findContactsByPhone(fragment.phoneNumber);
            if (list != null && list.size() > 0) {
                fragment.displayName = list.get(0).getName();
            }
        }
        // Device contacts are searched only when no name is known yet and the number has 8 or more
        // characters.
        if (TextUtils.isEmpty(fragment.displayName) && fragment.phoneNumber.length() >= 8) {
            List<ContactBean> list = AppServices.getContactProvider().searchContactsByNumberOrName(fragment.phoneNumber);
            if (list != null && list.size() > 0) {
                fragment.displayName = list.get(0).getName();
            }
        }
        // Sent even when nothing matched, so the fragment still swaps the blank name for the
        // unknown-contact label.
        fragment.uiHandler.sendEmptyMessage(1002);
    }
}
