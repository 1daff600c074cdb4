/*
 * Receives row clicks with the clicked view and the row's adapter position; ContactAdapter calls
 * all four methods, MatchDialerAdapter only onItemClick.
 */
package net.zaltatro.uuwifi.listener;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position);

    void onDeleteClick(View view, int position);

    void onDialerClick(View view, int position);

    void onMessageClick(View view, int position);
}
