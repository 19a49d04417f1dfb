/*
 * Handles the collect button of the coupon image dialog from ViewUtil.initCouponDialog. It keeps
 * the coupon's id, title and start and end times. On click it shows a prompt that can't be
 * cancelled with the back key. The confirm button hands all those values to
 * AddFavouriteCouponListener, which saves the coupon together with its displayed image. Cancel
 * just closes the prompt.
 */
package com.alrelix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.alrelix.R;

class CouponCollectClickListener implements View.OnClickListener {

	private final Activity activity;
	private final String couponid;
	private final String title;
	private final String starttime;
	private final String endtime;

	CouponCollectClickListener(Activity activity, String couponid, String title, String starttime, String endtime){
		this.activity = activity;
		this.couponid = couponid;
		this.title = title;
		this.starttime = starttime;
		this.endtime = endtime;
	}

	@Override
	public void onClick(View v) {
		
		new AlertDialog.Builder(activity)
					.setTitle(R.string.prompt)
					.setMessage(R.string.tip_add_to_coupon)
					.setCancelable(false)
		    		.setPositiveButton(R.string.confirm, new AddFavouriteCouponListener(this, couponid, activity, title, starttime, endtime))	
		    		.setNegativeButton(R.string.cancel, new CancelDialogListener(this))
		          	.show();
	}	
}
