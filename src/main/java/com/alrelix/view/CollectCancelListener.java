/*
 * Negative button of the prompt built by CollectClickListener; it only cancels the dialog and
 * records nothing.
 */
package com.alrelix.view;

import android.content.DialogInterface;

class CollectCancelListener implements DialogInterface.OnClickListener {
	final CollectClickListener outer;
	
	CollectCancelListener(CollectClickListener outer){
		this.outer = outer;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
