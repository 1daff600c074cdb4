/*
 * Click handler that cancels the CancellableDialog held in its own field, ignoring the dialog and
 * button index passed to onClick.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.DialogInterface;

import widget.dialog.CancellableDialog;

class CancelClickListener implements DialogInterface.OnClickListener{

	CancellableDialog dialog;


	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.cancel();
	}
}
