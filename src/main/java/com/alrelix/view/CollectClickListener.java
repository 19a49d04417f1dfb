/*
 * Handles the collect icon of the coupon detail dialog by opening a confirmation prompt. Confirm
 * goes to CollectConfirmListener and cancel to CollectCancelListener. setCancelable(false) stops
 * the back key from closing the prompt, so the user must pick one of the two buttons.
 */
package com.alrelix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.alrelix.R;

class CollectClickListener implements View.OnClickListener {

	private final Activity activity;
	private final String couponid;
	
	CollectClickListener(Activity activity, String couponid){
		this.activity = activity;
		this.couponid = couponid;		
	}
	
	@Override
	public void onClick(View v) {
		
		new AlertDialog.Builder(activity).setTitle(R.string.prompt)
	    	.setMessage(R.string.tip_add_to_coupon)
	    	.setCancelable(false)
	    	.setPositiveButton(R.string.confirm, new CollectConfirmListener(this, couponid, activity))	
	    	.setNegativeButton(R.string.cancel, new CollectCancelListener(this))
	    	.show();
		
		
	}

}
