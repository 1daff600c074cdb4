/*
 * Contract for screens that set up views, load and refresh data, switch to a fragment and handle
 * back presses.
 */
package net.zaltatro.uuwifi.ui;

import net.zaltatro.uuwifi.bean.FragmentsAvailable;

public interface UiCallback {

    void initViews();

    void refreshData();

    void loadData();

    void showFragment(FragmentsAvailable fragmentsAvailable);

    void onBackPressed();
}
