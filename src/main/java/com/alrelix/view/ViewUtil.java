/*
 * Builds tab specs and two full-screen coupon dialogs. The latest dialog, collect button, image
 * view and image byte stream are kept in static fields that the collect listeners read later.
 * initCouponDialog starts an asynchronous image load and wires its button to
 * CouponCollectClickListener. initCouponDetailDialog fills shop and coupon text and wires its icon
 * to CollectClickListener. Both builders replace the shared dialog field, and both size the window
 * to the full screen height with a negative vertical offset. getDialogLayoutParams computes the
 * same placement without applying it.
 */
package com.alrelix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.alrelix.R;
import com.alrelix.net.GetImage;
import com.alrelix.sharedpreferences.CurrentCity;
import com.alrelix.util.Util;

import java.io.ByteArrayOutputStream;

public class ViewUtil {

	/**
	 * The return buttons' listeners read this field when clicked, not a local copy, so they
	 * dismiss whichever dialog was built most recently.
	 */
	public static Dialog dialog = null;
	public static Button btnCollect = null;
	/**
	 * Assigned by initCouponDialog; AddFavouriteCouponListener converts this view's background
	 * into the PNG it stores.
	 */
	public static ImageView iv = null;
	public static SimpleCursorAdapter cityAdapter;
	public static Cursor cityCursor;
	public static ListView cityList;
	/**
	 * Null until AddFavouriteCouponListener first saves an image; both confirm listeners close it
	 * in their finally blocks.
	 */
	public static ByteArrayOutputStream os;

	/**
	 * The tab's content is an Intent that starts cls, and its indicator is the given view; the
	 * caller still has to add the spec to tabHost.
	 */
	public static TabHost.TabSpec getTabSpec(Context context, Class<?> cls,
			TabHost tabHost, String tabspectag, View tabspecview) {
		Intent intent = new Intent();
		intent.setClass(context, cls);

		TabHost.TabSpec spec = tabHost.newTabSpec(tabspectag);
		spec.setIndicator(tabspecview);
		spec.setContent(intent);
		return spec;
	}

	public static Dialog initCouponDialog(final Activity activity, String pic, String couponid, String title, String starttime, String endtime) {
		dialog = new Dialog(activity, R.style.dialog);
		// Util.imageurl is prefixed to pic, and the full URL becomes iv's tag before GetImage is
		// run on that view.
		String imageUrl = Util.imageurl + pic;
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View view = inflater.inflate(R.layout.coupon_view, null);

		View showpro = view.findViewById(R.id.pro_002);
		showpro.setVisibility(View.GONE);
		
		btnCollect = (Button) view.findViewById(R.id.collect_coupon_btn);

		TextView tvcurrentCity = (TextView) view
				.findViewById(R.id.title_region_text);
		String currentCity = CurrentCity.CityName(activity);
		tvcurrentCity.setText(currentCity);

		iv = (ImageView) view.findViewById(R.id.iv_coupon_001);
		iv.setTag(imageUrl);
		iv.setBackgroundDrawable(null);
		// The progress view is shown and the collect button hidden before the load starts, and
		// both are passed to GetImage together with iv.
		showpro.setVisibility(View.VISIBLE);
		btnCollect.setVisibility(View.GONE);
		iv.setBackgroundDrawable(null);
		new GetImage(showpro, btnCollect).execute(iv);

		ImageButton retBtn = (ImageButton) view.findViewById(R.id.return_btn);
		retBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnCollect.setOnClickListener(new CouponCollectClickListener(activity,
				couponid, title, starttime, endtime));

		dialog.setContentView(view);
		
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenHeight = display.getHeight();
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0; // 新位置X坐标
		// For a screen height of 800, y becomes -800 and the height 800, with x left at 0.
		lp.y = -screenHeight; // 新位置Y坐标
		lp.height = screenHeight;
		window.setAttributes(lp);

		return dialog;
	}
	
	public static Dialog initCouponDetailDialog(Activity activity, String shopid,
			String shopname, String couponid, String title, String content,
			String starttime, String endtime) {
		dialog = new Dialog(activity, R.style.dialog);

		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.coupon_detail, null);

		TextView tvcurrentCity = (TextView) view
				.findViewById(R.id.title_region_text);
		String currentCity = CurrentCity.CityName(activity);
		tvcurrentCity.setText(currentCity);

		TextView shop_name = (TextView) view.findViewById(R.id.tv_name);
		TextView coupon_title = (TextView) view
				.findViewById(R.id.tv_coupon_title);
		TextView coupon_content = (TextView) view
				.findViewById(R.id.coupon_content);
		TextView coupon_time = (TextView) view.findViewById(R.id.coupon_time);

		shop_name.setText(shopname);
		coupon_title.setText(title);
		coupon_content.setText(content);
		coupon_time.setText(Util.getTime(starttime, endtime));

		ImageButton retBtn = (ImageButton) view.findViewById(R.id.return_btn);
		retBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ImageButton ibCollect = (ImageButton) view.findViewById(R.id.ib_collect);
		// Only the id is passed here, so collecting from the detail dialog stores no image, unlike
		// the coupon image dialog.
		ibCollect.setOnClickListener(new CollectClickListener(activity, couponid));
		dialog.setContentView(view);

		// Same placement as initCouponDialog: full screen height, with y set to its negative.
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = -screenHeight; // 新位置Y坐标
		lp.height = screenHeight;
		window.setAttributes(lp);

		return dialog;
	}
	
	/**
	 * Changes and returns the dialog window's attributes without calling setAttributes, so the
	 * caller must apply them itself, unlike the two builders above.
	 */
	public static WindowManager.LayoutParams getDialogLayoutParams(Activity a, Dialog d){

		WindowManager windowManager = a.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenHeight = display.getHeight();
		
		Window window = d.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = -screenHeight; // 新位置Y坐标
		lp.height = screenHeight;
		return lp;
	}
}
