/*
 * Shows one shop's name, address and phone from the launching intent in a list header, and below
 * it a paged list of that shop's coupons fetched over HTTP. initData posts a COUPON message, and
 * the handler sends "/coupon/…" with a CallBack to HttpBase. A JSON-array response is parsed on a
 * worker thread into couponListTemp, and the handler appends it to couponList on SUCCESS.
 * Scrolling to the end while idle advances the static nowpage and fetches again. Tapping a coupon
 * opens a detail dialog, built by ViewUtil or, for images already in Database, by
 * initCacheCouponView.
 */
package com.alrelix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.image.ImageAndTextListAdapter;
import com.alrelix.image.ViewCache;
import com.alrelix.model.FavouriteShopTable;
import com.alrelix.model.Shop;
import com.alrelix.model.TempCoupon;
import com.alrelix.net.HttpBase;
import com.alrelix.net.HttpConnectionCallback;
import com.alrelix.sharedpreferences.CurrentCity;
import com.alrelix.sharedpreferences.UserInfo;
import com.alrelix.util.NetworkConnectionUtil;
import com.alrelix.util.Util;
import com.alrelix.view.ViewUtil;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * 商家信息页
 */
public class ShopActivity extends ListActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private TextView tvShopname;
	private TextView tvShopaddress;
	private TextView tvShoptel;
	private ImageButton ibReturn;
	private ImageButton ibRefresh;
	private ImageButton ibCollect;
	private ImageButton ibMap;
	private ImageButton ibPhone;
	private ListView listView;
	/**
	 * This is static, so the page number outlives this activity and is shared by every instance.
	 * It is reset to 1 by the refresh button, the return button and the back key.
	 */
	private static int nowpage=1;				//当前页号码
	/**
	 * Index of the last visible coupon with the header rows left out, written by onScroll and
	 * compared with the adapter count in onScrollStateChanged.
	 */
	private int lastItem = 0;				//上一个item
	/**
	 * loadingLayout is the "more" footer used as the progress row, added and removed by
	 * showProgress and hideProgress.
	 */
	private View loadingLayout, headLayout,headLayout2;
	private TextView tvcurrentCity;
	/**
	 * couponList backs the adapter and only grows. couponListTemp holds the most recently parsed
	 * page, written by the worker thread and read by the handler on SUCCESS.
	 */
	private List<TempCoupon> couponList;
	private List<TempCoupon> couponListTemp;
	private ImageAndTextListAdapter couponListAdapter;
	private int currentShop=0;		//获取当前商家号码
	/**
	 * Raw JSON response kept for the parsing thread started in updateCouponInfoList.
	 */
	private String array;
	/**
	 * Progress view inside the coupon dialog, hidden as soon as the dialog is built.
	 */
	View showpro;
	private int getCurrentShop(){
		return currentShop;
	}
	private void setCurrentShop(int shop){
		currentShop=shop;
	}
	/**
	 * initView must run first, because initData writes into the header TextViews that initView
	 * looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
	}

	
	private void showProgress(){
		// The footer count guards against adding the loading row twice, since refresh and scroll
		// can both call this before a response arrives.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingLayout);
		}
	}
	private void hideProgress(){
		// 把foot view移除
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(loadingLayout);
		}
	}

	/**
	 * Counts failed responses for the current page. CallBack retries while it is below 2, so a
	 * page gets at most two requests.
	 */
	private int trytimes=0;
	private void stopTrying(){
		trytimes=0;
		// Undoes the page advance: for example, if page 3 fails twice, nowpage drops back to 2 and
		// the next scroll to the end asks for page 3 again.
		nowpage--;
		hideProgress();
	}
	/**
	 * Shared by the three header buttons and dispatched on the clicked view's id.
	 */
	private View.OnClickListener ClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_collect:
				new AlertDialog.Builder(ShopActivity.this)
				.setTitle(R.string.prompt)
				.setMessage(R.string.tip_add_to_shop)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							int currentID=getCurrentShop();
							try {
								Database db = new Database(ShopActivity.this);
								// A shop already in the favourites table only gets a toast, so a
								// shop is never inserted twice.
								if (db.hasOne(DBConfig.FAVOURITE_SHOP_TABLE,currentID)) {
									Toast.makeText(ShopActivity.this, R.string.tip_add_to_shop2, Toast.LENGTH_LONG).show();
								}else {
									// Fills the reused shop field from the intent extras, and
									// FavouriteShopTable turns it into the row passed to
									// insertData.
									shop.setID(shopid);
									shop.setShopName(shopname);
									shop.setAddress(address);
									shop.setTel(phone);
		
									FavouriteShopTable fs = new FavouriteShopTable(shop);
		
									db.insertData(fs.getShopData());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						}).show();
				break;
			case R.id.ib_address:
				// Opens the map URL with the intent's lat and lng joined as "lat,lng" in the
				// query.
				Intent i = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
								+ lat + "," + lng));
				startActivity(i);

				break;
			case R.id.ib_tel:
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent phoneIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
				startActivity(phoneIntentDial);
				break;
			default:
				break;
			}
		}
	};

	//拉取商家当前团购商品信息列表
	private void getData(){
		// The request is built in the handler rather than here, so callers on any thread only post
		// a message.
		showProgress();
		handler.sendEmptyMessage(Util.COUPON);
		
	}
	private void updateCouponInfoList(String string) {
		array=string;
		new Thread(new Runnable() {
			public void run() {
				trytimes=0;
				// Parsing runs off the UI thread. The result goes back through couponListTemp, and
				// a null result is reported as ERROR.
				couponListTemp = Util.getCouponInfo(array,getCurrentShop(), ShopActivity.this);
				if (couponListTemp == null) {
					handler.sendEmptyMessage(Util.ERROR);

				} else {
					handler.sendEmptyMessage(Util.SUCCESS);
				}
			}
		}).start();
	}

	String shopid="" ;
	String shopname="" ;
	String address="" ;
	String amount="" ;
	String content="" ;
	String phone="" ;
	String lat="" ;
	String lng="" ;
	Shop shop = new Shop();

	/**
	 * The intent must carry extras with "shopid" as a decimal string, or parseInt throws and the
	 * activity fails in onCreate.
	 */
	private void initData(){
		
		Bundle bundle = this.getIntent().getExtras();
		shopid=bundle.getString("shopid");	//别人传递进来的商家id号
		int id = Integer.parseInt(shopid);
		setCurrentShop(id);	//设置当前团购商家号，以备拉取其团购信息列表使用
		// Posted before the other extras are read. The message is handled only after onCreate
		// returns on this thread, by which time the header text is set.
		handler.sendEmptyMessage(Util.COUPON);
		
		shopname=bundle.getString("shopname");//别人传递进来的商家名字
		address=bundle.getString("address");//别人传递进来的商家地址
		amount=bundle.getString("amount");
		content=bundle.getString("content");//别人传递进来的商家简单描述
		phone=bundle.getString("phone");//别人传递进来的商家电话
		lat=bundle.getString("lat");//别人传递进来的商家坐标位置
		lng=bundle.getString("lng");//别人传递进来的商家坐标位置 
		
		tvShopname.setText(shopname);
		tvShopaddress.setText(address);
		tvShoptel.setText(phone);
	}
	/**
	 * Handles three message kinds: COUPON starts a request, SUCCESS appends the parsed page, and
	 * ERROR only removes the loading row.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if(msg.what == Util.COUPON){			
					if(NetworkConnectionUtil.isConnected(ShopActivity.this))
					{
						CallBack callback = new CallBack();
						HttpBase connect = new HttpBase(ShopActivity.this, callback);
						// The path is userID_cityID_shop_page. For example, user 5, city 1, shop
						// 42 and page 2 give "/coupon/5_1_42_2".
						String uc=UserInfo.UserID(ShopActivity.this)+ "_"+CurrentCity.CityID(ShopActivity.this);

						connect.execute("/coupon/"+uc+"_"+getCurrentShop()+"_" + nowpage);

					}else{
						// With no connection, only a toast is shown and the loading row stays in
						// place.
						Toast.makeText(ShopActivity.this, "网络还没有连接哦，亲！", Toast.LENGTH_SHORT).show();
					}

			}else
			if (msg.what == Util.SUCCESS) {

				// Appends rather than replaces, so pages accumulate. Refresh clears the list first
				// so that page 1 starts from empty.
				couponList.addAll(couponListTemp);
				couponListAdapter.notifyDataSetChanged();

				hideProgress();
			}else
			if (msg.what == Util.ERROR) {
				
				hideProgress();

			}
			
		}

	};
	/**
	 * Notifies the adapter after clearing, so the rows disappear before the new page 1 arrives.
	 */
	private void listClear(){	//商家信息页点击刷新图标时需要调用的方法
		if (couponList!= null) {
			couponList.clear();			//商家团购列表
		}
		if (couponListTemp!= null) {
			couponListTemp.clear();	//商家团购临时列表
		}
		couponListAdapter.notifyDataSetChanged();

	}
	private void initView(){
		
		//商家信息列表的初始化
		setContentView(R.layout.shop_view);

		inflater = LayoutInflater.from(this);
		loadingLayout = inflater.inflate(R.layout.more_row, null);
		// Two separate header views: the first holds the shop details and the collect, map and
		// phone buttons.
		headLayout = inflater.inflate(R.layout.shop_head_view, null);
		headLayout2 = inflater.inflate(R.layout.shop_head_view2, null);

		ibCollect = (ImageButton) headLayout.findViewById(R.id.ib_collect);//收藏店家图标
		ibMap = (ImageButton) headLayout.findViewById(R.id.ib_address);//商家地址图标
		ibPhone = (ImageButton) headLayout.findViewById(R.id.ib_tel);//商家电话图标

		ibCollect.setOnClickListener(ClickListener);
		ibMap.setOnClickListener(ClickListener);
		ibPhone.setOnClickListener(ClickListener);
		
		tvShopname = (TextView)headLayout.findViewById(R.id.tv_name);
		tvShopaddress = (TextView)headLayout.findViewById(R.id.tv_address);
		tvShoptel = (TextView)headLayout.findViewById(R.id.tv_tel);

		listView = getListView();
		
		listView.addHeaderView(headLayout);
		listView.addHeaderView(headLayout2);

		listView.setDividerHeight(1);
		// The loading row is shown from the start, because initData requests page 1 immediately.
		listView.addFooterView(loadingLayout);

		registerForContextMenu(listView);
		couponList = new ArrayList<TempCoupon>();
		couponListAdapter = new ImageAndTextListAdapter(this,couponList,listView);	//团购列表
		listView.setAdapter(couponListAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		//团购商品列表刷新按钮
		ibRefresh = (ImageButton) findViewById(R.id.refresh_btn);
		ibRefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// nowpage is static, so it must be reset here. Otherwise refresh would continue
				// from the page a previous visit reached.
				nowpage = 1;
				listClear();
				showProgress();//列表刷新
				getData();

			}
		});
		
		ibReturn = (ImageButton) findViewById(R.id.return_btn);
		ibReturn.setVisibility(View.VISIBLE);

		//返回按钮
		ibReturn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// Reset before finishing, so the next ShopActivity opened starts at page 1.
				nowpage = 1;
				finish();
			}
		});
		tvcurrentCity = (TextView) findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));
	}
	class CallBack implements HttpConnectionCallback {

		/**
		 * Any response other than a JSON array or the literal "null" triggers another fetch, but
		 * only while trytimes stays below 2. The counter goes back to 0 once a JSON array reaches
		 * the parsing thread, or once the tries run out: then the loading row goes and the page
		 * that failed counts as not loaded.
		 */
		public void execute(String response) {
			
			// A null response is ignored, so the loading row stays and trytimes is unchanged.
			if (response != null) {		
				if(response.equals("error"))
				{
					trytimes++;
					if(trytimes<2)
					getData();
					else
						stopTrying();
				}
				else if (Util.isJSONArray(response)) {
					updateCouponInfoList(response);
				} else if (response.equals("null")) {//null
					// "null" means the page is empty. nowpage is not rolled back, so each later
					// scroll to the end asks for the following page.
					hideProgress();
				}
				 else {
					trytimes++;
					if(trytimes<2)
						getData();	
					else
						stopTrying();
				}
			}

		}

	}
	/**
	 * Built again by each initCacheCouponView call, for the coupon last opened from a stored
	 * image.
	 */
	private Dialog dialog = null;
	private ImageView iv = null;
	private Button btnCollect = null;
	private Button btnShare = null;
	

	
	/**
	 * Builds a screen-high dialog showing the coupon image stored in Database under couponid, with
	 * collect, share and return buttons.
	 */
	private void initCacheCouponView(final String couponid,final String title){	//图片会支持缓存的初始化图片对应的对话框
		
		dialog = new Dialog(ShopActivity.this, R.style.dialog);
		LayoutInflater inflater =LayoutInflater.from(ShopActivity.this);
		View view = inflater.inflate(R.layout.coupon_view,null);
		showpro = view.findViewById(R.id.pro_002);
		showpro.setVisibility(View.GONE);
		
		btnCollect = (Button) view.findViewById(R.id.collect_coupon_btn);		//收藏cuoupon_view的图标按钮
		btnShare = (Button) view.findViewById(R.id.share_coupon_btn);//分享cuoupon_view的图标按钮

		TextView tvcity = (TextView) view.findViewById(R.id.title_region_text);
		tvcity.setText(CurrentCity.CityName(this));		//显示当前区域
		
		iv = (ImageView) view.findViewById(R.id.iv_coupon_001);		//点击的图片，以大图的形式放出来	
		
		Database db = new Database(ShopActivity.this);
		Bitmap img= db.getImage(couponid);
		iv.setImageBitmap(img);
		db.close();
		
		btnCollect.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
				
				new AlertDialog.Builder(ShopActivity.this).setTitle(R.string.prompt).
				
				setMessage(R.string.tip_add_to_coupon).setCancelable(false).setPositiveButton(R.string.confirm,					// 收藏成功时要处理的数据
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// couponid must be numeric. isCollect keeps the same coupon from being
							// collected twice, and exceptions are only logged.
							int currentID=Integer.parseInt(couponid);
							try {
								
								Database db = new Database(ShopActivity.this);
								
								if (db.isCollect(currentID)) {
									Toast.makeText(ShopActivity.this, R.string.tip_add_to_coupon2, Toast.LENGTH_LONG).show();
								}else {
								    db.collect(currentID);
								}
								db.close();
							} catch (Exception e) {
								Log.d("HotCouponActivity", e.toString(),e);
							}
							
					}
				})
				.setNegativeButton(R.string.cancel,		//点“取消”时的处理
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							// 这里先设置iv为null
							iv = null;
							dialog.cancel();
						}
				}).show();
			}
		});
		
		final UMSnsService.DataSendCallbackListener sendCallBack = new UMSnsService.DataSendCallbackListener() {
			public void onDataSendFailedWithException(UMSNSException e,UMSnsService.SHARE_TO share_to) {}

			// UPDATED shows the dialog again after a successful share, since the share button
			// dismisses it. REPEATED is only logged, and failures are ignored.
			public void onDataSendFinished(UMSnsService.RETURN_STATUS rt,UMSnsService.SHARE_TO share_to) {
				switch(rt) {
				case UPDATED:
					Log.i("Log","Success!");
					dialog.show();
					break;
				case REPEATED:
					Log.i("Log","Repeated!");
					break;
				default:
					break;
				}
			}
		};
		
		btnShare.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				Database db = new Database(ShopActivity.this);
				// Loads a fresh copy of the image from the database. It is compressed to PNG bytes
				// for sharing, and PNG ignores the quality value of 100.
				Bitmap bmp = db.getImage(couponid);
				db.close();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] picture = stream.toByteArray();

				// Once the bytes are taken, the bitmap is recycled to release its pixels.
				if (null!=bmp&&!bmp.isRecycled())
				{
					bmp.recycle();
				}

				UMSnsService.share(ShopActivity.this, picture,title, sendCallBack);
				dialog.dismiss();
				
			}
		});
		
	
		ImageButton retBtn = (ImageButton) view.findViewById(R.id.return_btn);
		retBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 这里先设置iv为null
				iv = null;

				dialog.dismiss();			
				couponListAdapter.notifyDataSetChanged();	//调用方法刷新list

			}
		});
		
		dialog.setContentView(view);
		
		//设置显示位置及大小
		 int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;// 新位置X坐标
		lp.y = -screenHeight;// 新位置Y坐标
		lp.height = screenHeight;
		window.setAttributes(lp);
		
		//调用setOnDismissListener方法设定Dialog的Dismiss监听，当Dialog被Cancel时会调用onDismiss方法，在这里设置刷新列表的代码
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				
				couponListAdapter.notifyDataSetChanged();	//调用方法刷新list
				
			}
		});
		//调用setOnCancelListener方法设定Dialog的Cancel监听，当Dialog被Cancel时会调用onCancel方法，在这里设置刷新列表的代码
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				couponListAdapter.notifyDataSetChanged();	//调用方法刷新list
				
			}
		});
		
		dialog.show();
	}
	//list里每一项被点击是触发的事件
	public void onItemClick(AdapterView<?> parent, View view, int po,
			long id) {

		// Taps on the "more" footer row and the second header row are skipped by view id.
		if(view.getId() != R.id.more_self && view.getId() != R.id.shop_head2 ){
		
			// Converts the list position to a couponList index: with two headers, list position 2
			// is coupon 0.
			int position=po-listView.getHeaderViewsCount();
		String couponid;
			String pic =couponList.get(position).getPic();
			couponid = couponList.get(position).getID();
			String title =couponList.get(position).getTitle();
			String bTime =couponList.get(position).getStarttime();
			String eTime =couponList.get(position).getEndtime();

			// Coupons with no picture get a text-only detail dialog.
			if (pic.equals(Util.IMAGENULL)) {		//当图片是null的时候弹出dialog
				
				String content =couponList.get(position).getContent();
				ViewUtil.initCouponDetailDialog(this, shopid, shopname, couponid, title,
						content, bTime, eTime).show();
			} else {

				Database db = new Database(this);
				// When the database has no image for this coupon, the dialog is built from the pic
				// value through ViewUtil. Otherwise the stored image is shown by
				// initCacheCouponView.
				if (db.isImageNull(couponid)) {		//当数据库中相应的图片为null时,重新联网拉取

					// 说明有图片

					ViewCache v = (ViewCache) view.getTag();
					ImageView image = v.getImageView();
					image.setDrawingCacheEnabled(true);

					ViewUtil.initCouponDialog(this, pic, couponid, title,
							bTime, eTime).show();
				} else {			//读取数据库的图片资源

					initCacheCouponView(couponid,title);			//初始化用图片缓存的到大图对话框
				}
			}
		}
	}
	
	// listview滑动时执行相应的方法
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// With two headers, ten coupons and the footer visible from position 3 through 12,
		// lastItem = 3 + 10 − 1 − 2 = 10, equal to a count of ten.
		lastItem = firstVisibleItem + visibleItemCount - 1-listView.getHeaderViewsCount();	//当最底部最后一个条目显示的时候，加载下一供应信息
	}

	// 如果滑动到底部/
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// The loading row is added on every scroll-state change, but a page is requested only when
		// scrolling stops at the end of the list.
		showProgress();
		if ((lastItem == couponListAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			nowpage += 1;
			getData();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// Back resets the static page counter like the return button, finishes, and returns true
		// to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			nowpage=1;
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	public void onResume() {
	    super.onResume();
	    // MobclickAgent's onResume and onPause are called in pairs, matching the activity's own
	    // resume and pause.
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

}
