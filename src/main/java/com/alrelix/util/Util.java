package com.alrelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alrelix.R;
import com.alrelix.cache.CacheHandler;
import com.alrelix.model.TempCoupon;
import com.alrelix.model.TempShop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The coupon server's addresses, the handlers' message codes and the helpers the screens share.
 */
public class Util {

	/** The coupon server; a setting that points at this machine. */
	public static String url = "http://127.0.0.1:8080";
	/** Where the coupon server serves images; an image name is appended. */
	public static String imageurl = url + "/images/";

	/** Stored as the user ID when the server answers a registration with "error". */
	public static final String USERERROR = "-1";
	/** The server's picture name for a coupon without picture, stored as such a coupon's image. */
	public static final String IMAGENULL = "0";

	// handler message codes; ShopListView reserves what <= 0 and what == 2
	public static final int SUCCESS = 1;
	public static final int ERROR = 2;
	public static final int SEARCH_BAR = 3;
	public static final int HOT_BAR = 4;
	public static final int SEARCH = 5;
	public static final int NEARBY = 6;
	public static final int LOCATION = 7;
	public static final int COUPON = 8;
	public static final int HOTCOUPON = 9;

	/** The categories of the lb_sort table, in the order of their ids. */
	private static final String[] SORTS = { "全部分类", "美食", "休闲娱乐", "购物", "丽人", "酒店" };

	/** The category id of the category button's text; 0 (all) for any other text. */
	public static int getSort(String sortText) {
		// indexOf gives -1 for an unknown text, which max lifts to 0: "购物" gives 3, "" gives 0.
		return Math.max(0, Arrays.asList(SORTS).indexOf(sortText));
	}

	/**
	 * Only tests that s parses; the object is discarded.
	 */
	public static boolean isJSONObject(String s) {
		try {
			new JSONObject(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean isJSONArray(String s) {
		try {
			new JSONArray(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Expects {"Content": [shop objects]}. An entry missing any of the eight keys is skipped on
	 * its own. A null or unparsable document gives an empty list.
	 */
	public static ArrayList<TempShop> getShopInfo(String res) {

		ArrayList<TempShop> shopItemInfoList = new ArrayList<TempShop>();

		if (res != null) {

			try {
				JSONObject jsonTemp = new JSONObject(res);
				// A missing "Content" key throws, caught below, giving an empty list.
				String content = jsonTemp.get("Content").toString();

				JSONArray array = new JSONArray(content);
				int l = array.length();
				for (int i = 0; i < l; i++) {
					try {
						// An entry that isn't an object throws here and only that entry is
						// skipped.
						JSONObject jsonObject = new JSONObject(array.get(i)
								.toString());
						TempShop temp = new TempShop();

						// get throws for a missing key; a JSON null reads as the text "null" and a
						// number as its digits.
						String id = jsonObject.get("Id").toString();
						String shopname = jsonObject.get("shopname").toString();
						String address = jsonObject.get("address").toString();
						String amount = jsonObject.get("amount").toString();
						String content_ = jsonObject.get("content").toString();
						String phone = jsonObject.get("tel").toString();
						String lat = jsonObject.get("lat").toString();
						String lng = jsonObject.get("lng").toString();

						temp.setID(id);
						temp.setShopName(shopname);
						temp.setAddress(address);
						temp.setAmount(amount);
						temp.setContent(content_);
						temp.setPhone(phone);
						temp.setLat(lat);
						temp.setLng(lng);

						shopItemInfoList.add(temp);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				

			} catch (Exception e) {
				// Catches more than JSONException: any failure ends parsing, keeping the shops
				// already added.
				e.printStackTrace();
			}
		}

		return shopItemInfoList;
	}

	public static ArrayList<TempCoupon> getCouponInfo(String res, int shopid, Context context) {
		return CacheHandler.getCouponInfo(res, shopid, context);
	}

	/**
	 * Compares a date "yyyy-MM-dd" with today: below 0 when it has passed, 0 today or when it can't
	 * be read, above 0 when it is still to come.
	 */
	public static int dateCompare(String date) {
		// A new format per call, as SimpleDateFormat is not thread-safe. It parses leniently, so
		// the 30th of February reads as the 1st of March, and text after the date is ignored.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Today is formatted and parsed back to its midnight, so only the day counts:
			// yesterday gives below 0 at any hour.
			return format.parse(date).compareTo(format.parse(format.format(new Date())));
		} catch (ParseException e) {
			return 0;
		}
	}

	/** A coupon's validity as the lists show it. */
	public static String getTime(String starttime, String endtime) {
		// A null date shows as the text "null".
		return starttime + " 至 " + endtime;
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size; the input is left unchanged.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Starts fully transparent, so the corners outside the rounded rectangle stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the picture only where the rounded rectangle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** The drawable's picture as a bitmap; null for no drawable or one of no size. */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap, not a copy: changing or recycling it affects the
			// drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without intrinsic size, such as a plain colour, reports -1 and gives null.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds start empty, so without this nothing is drawn.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** The bytes as text; no bytes at all read as IMAGENULL, a coupon without picture. */
	public static String byteToString(byte[] bytes) {
		// new String uses the platform charset, so the marker FavouriteCouponTable stores as bytes
		// reads back equal to IMAGENULL.
		return bytes == null ? IMAGENULL : new String(bytes);
	}

	/** True while the view still shows the image_null placeholder that stands for a loading image. */
	public static boolean loadingImage(ImageView image) {
		Drawable shown = image.getDrawable();
		// Each getDrawable call returns a new object, so the check compares constant states, which
		// drawables of one resource share.
		return shown == null || shown.getConstantState() == image.getResources()
				.getDrawable(R.drawable.image_null).getConstantState();
	}
}
