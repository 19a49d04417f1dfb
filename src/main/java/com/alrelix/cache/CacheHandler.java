/*
 * Parses a JSON array of coupon objects into TempCoupon items and also caches each coupon, with
 * the given shop id, in the favourite coupon table. A null response gives an empty list, and so
 * does an empty array. A failure while parsing or storing gives null.
 */
package com.alrelix.cache;

import android.content.Context;
import android.util.Log;

import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.model.Coupon;
import com.alrelix.model.FavouriteCouponTable;
import com.alrelix.model.TempCoupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheHandler {

	public static ArrayList<TempCoupon> getCouponInfo(String res, int shopid, Context context){

		Log.i("coupon", String.valueOf(res));
		ArrayList<TempCoupon> couponList = new ArrayList<TempCoupon>();
		if(res != null)
		{
			try
			{		

				JSONArray jsonTemp = new JSONArray(res);
				int l = jsonTemp.length();

				if(l!=0){

					for (int i = 0; i < l; i++) {

						try
						{							
							// Each element must carry Id, lb_title, lb_content, lb_starttime,
							// lb_endtime and lb_pic; a missing key makes get throw JSONException.
							JSONObject jsonObject = new JSONObject(jsonTemp.get(i).toString());
							TempCoupon couponListItemInfo = new TempCoupon();
							String lb_id = jsonObject.get("Id").toString();
							String lb_title = jsonObject.get("lb_title").toString();
							String lb_content = jsonObject.get("lb_content").toString();
							String lb_starttime = jsonObject.get("lb_starttime").toString();
							String lb_endtime = jsonObject.get("lb_endtime").toString();
							String lb_pic = jsonObject.get("lb_pic").toString();
							couponListItemInfo.setID(lb_id);
							couponListItemInfo.setTitle(lb_title);
							couponListItemInfo.setContent(lb_content);
							couponListItemInfo.setStarttime(lb_starttime);
							couponListItemInfo.setEndtime(lb_endtime);
							couponListItemInfo.setPic(lb_pic);
							couponList.add(couponListItemInfo);		
							//cache
							Database db = new Database(context);
							
							// Coupons are stored once per Id: an Id already in the table is
							// skipped, not updated. Id must parse as an integer or the outer catch
							// returns null. hasOne and insertData each open and close the database
							// themselves, so the close below finds nothing open.
							if(!db.hasOne(DBConfig.FAVOURITE_COUPON_TABLE,Integer.valueOf(lb_id)))
							{
								
								Coupon coupon = new Coupon();
								coupon.setID(lb_id);
								coupon.setShopID(String.valueOf(shopid));
								coupon.setTitle(lb_title);
								coupon.setContent(lb_content);
								coupon.setStarttime(lb_starttime);
								coupon.setEndtime(lb_endtime);
								coupon.setPic(lb_pic);
								FavouriteCouponTable fc = new FavouriteCouponTable(coupon);
								db.insertData(fc.getCouponData());
							}
							db.close();
						}
						catch (JSONException e) {					
							e.printStackTrace();
							// The next element's add then fails on the null list and the outer
							// catch also returns null, so a partial list is never returned.
							couponList = null;
						}	
					}
				}
			}
			catch(Exception e)
			{		
				e.printStackTrace();
				couponList = null;
			}
		}
		return couponList;		
	}
}
