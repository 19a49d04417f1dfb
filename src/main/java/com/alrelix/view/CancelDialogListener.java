/*
 * Negative button of the prompt built by CouponCollectClickListener; it only cancels the dialog,
 * so nothing reaches the database.
 */
package com.alrelix.view;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final CouponCollectClickListener outer;

	CancelDialogListener(CouponCollectClickListener outer){
		this.outer = outer;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();	
	}
}
