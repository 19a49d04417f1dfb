/*
 * Fills each coupon row of a list with its id, title, time text and picture, and reuses recycled
 * row views through a ViewCache kept in the view's tag. A row's picture comes first from the local
 * database. If none is stored and the device is online, the async loader either returns a ready
 * drawable at once or calls back later with the downloaded one. The callback finds the row again
 * by its URL tag and saves the picture as PNG only for coupons in the favourites table, then shows
 * it.
 */
package com.alrelix.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelix.R;
import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.model.Coupon;
import com.alrelix.model.FavouriteCouponTable;
import com.alrelix.model.TempCoupon;
import com.alrelix.util.NetworkConnectionUtil;
import com.alrelix.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ImageAndTextListAdapter extends ArrayAdapter<TempCoupon> {

	/**
	 * ListView used to find the row image view by its url tag
	 */
	private ListView listView;

	/**
	 * Loader for downloading row images asynchronously
	 */
	private AsyncImageLoader asyncImageLoader;

	private Context context;

	/**
	 * Resource 0 is passed to ArrayAdapter because getView inflates the row layout itself; context
	 * is kept for database access and toasts.
	 */
	public ImageAndTextListAdapter(Context context,
			List<TempCoupon> imageAndTexts, ListView listView) {
		super(context, 0, imageAndTexts);
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader();
		this.context=context;
	}

	 @Override
     public View getView(final int position, View convertView, ViewGroup
     parent) {
		 
         // getContext must be an Activity, since its inflater is used; any other Context makes
         // this cast throw.
         Activity activity = (Activity) getContext();

         View rowView = convertView;

         ViewCache viewCache;
         // A null convertView means there is no row to recycle, so one is inflated and given a new
         // ViewCache; later calls on that row skip the view lookups.
         if (rowView == null) {

             LayoutInflater inflater = activity.getLayoutInflater();
             rowView = inflater.inflate(R.layout.list_view_item_coupon, null);
                 
                 viewCache = new ViewCache(rowView);
                 rowView.setTag(viewCache);
             
         } else {
        	 
             viewCache = (ViewCache) rowView.getTag();
		}
		
		TempCoupon imageAndText = getItem(position);

		String img_id=imageAndText.getID();
		Log.i("imageid", img_id);
		final String imageUrl = Util.imageurl + imageAndText.getPic();
		// the url tag lets the load callback find this row's image view
		ImageView imageView = viewCache.getImageView();
		// The URL tag is set before loading so the callback can find this view. If the row has
		// since been recycled for another coupon, its tag differs, findViewWithTag returns null
		// and the late picture is dropped.
		imageView.setTag(imageUrl);
		Database d=new Database(context);
		// A stored image for this id wins over any download, so the loader is asked only when the
		// database has none.
		if(!d.isImageNull(img_id)){
			Log.i("imagenull","false");
			Bitmap bitimage=d.getImage(img_id);
			imageView.setImageBitmap(bitimage);
			
		}else{
			// 第一次打开该优惠券列表，其图片未被缓存
			Drawable cachedImage = null;
			// cachedImage stays null when offline or when the loader has nothing ready yet, so the
			// placeholder below is shown until the callback fires.
			if (NetworkConnectionUtil.isConnected(this.context)) {
				cachedImage = asyncImageLoader
						.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								
								if (imageViewByTag != null) {
									Log.i("huancun2", "huancun");									
									// img_id must parse as an integer, since the favourites lookup
									// takes a numeric id.
									int coupon_id=Integer.parseInt(img_id);
									Database db=new Database(context);
									// 缓存图片
									if(db.hasOne(DBConfig.FAVOURITE_COUPON_TABLE, coupon_id)){
										Bitmap bitImage=Util.drawableToBitmap(imageDrawable);
					                    if (bitImage != null){
					                    	ByteArrayOutputStream os = new ByteArrayOutputStream(); 
											// PNG is lossless, so the quality value 100 has no
											// effect; the bytes in os are what
											// FavouriteCouponTable wraps for the update.
											bitImage.compress(Bitmap.CompressFormat.PNG, 100, os);
						                    Coupon c=new Coupon();
						                    c.setID(String.valueOf(coupon_id));
											FavouriteCouponTable fc=new FavouriteCouponTable(c, os);
											db.updateImage(fc.getCouponData());
								               
					                    }
	
									}else{
										Log.i("image","have not");
									}
									db.close();
									// 缓存图片结束
									imageViewByTag.setImageDrawable(imageDrawable);
							}
								
							}
						});
			} else {
				Toast.makeText(context, "网络还没有连接哦，亲！", Toast.LENGTH_SHORT).show();
			}

			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.image_null);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
		}
		// 获取图片结束

		d.close();
		TextView textView_id = viewCache.getTextViewid();
		textView_id.setText(imageAndText.getID());

		TextView textView_01 = viewCache.getTextView_01();
		textView_01.setText(imageAndText.getTitle());

		// The second text line shows the string Util builds from both the start and end times, not
		// a single date.
		String time=Util.getTime(imageAndText.getStarttime(), imageAndText.getEndtime());

		TextView textView_02 = viewCache.getTextView_02();
		textView_02.setText(time);
		
		return rowView;

	}

}
