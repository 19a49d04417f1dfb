/*
 * Shows one shop's coupons as a paged list and opens a detail dialog for a tapped coupon. Each
 * page load goes through the handler's HOTCOUPON message, which reads the page from the local
 * Database when cached and otherwise requests it through HttpBase. CallBack then either parses a
 * JSON array on a worker thread, which posts SUCCESS or ERROR back to the handler, or marks the
 * list empty or ended, or retries. Scrolling to the footer row at rest advances the static page
 * counter and loads again, and refresh starts over from page 1. Detail dialogs let the user
 * collect a coupon into the Database or share its image through UMSnsService.
 */
package com.alrelix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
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

import com.alrelix.db.Database;
import com.alrelix.image.ImageAndTextListAdapter;
import com.alrelix.image.ViewCache;
import com.alrelix.model.TempCoupon;
import com.alrelix.net.GetImage;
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

/**
 * The activity is its own item-click and scroll listener; initView registers it on the list.
 */
public class HotCouponActivity extends ListActivity implements  
AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	private static final String TAG = "HotCouponActivity";
    
    private TextView tvNullCoupon;
    
    private TextView tvcurrentCity; 
	private LayoutInflater inflater;
	private ListView listView;
	
	/**
	 * Set only when a page after the first comes back as "null". It stops scroll-triggered loads
	 * until refresh clears it.
	 */
	private boolean  isEndFlag = false;
	
	/**
	 * Footer row shown while a page loads. It is added and removed by footer count, so it never
	 * appears twice.
	 */
	private View loadingLayout;
	/**
	 * Static, so every instance of this screen shares one page counter. onStart and onRestart
	 * reset it to 1 while the list is empty, so a new screen does not resume another instance's
	 * page, and a returning screen goes on from the pages it holds.
	 */
	private static int nowpage = 1;
	/**
	 * Position of the last visible row, recomputed on every scroll. It is compared with the
	 * adapter count to detect the end of the list.
	 */
	private int lastItem = 0;	
	/**
	 * Numeric shop id parsed from the intent. It keys the cache lookup and is part of the request
	 * path.
	 */
	private int currentShop = 0;
	/**
	 * Counts failed responses for the current page. CallBack resets it once the limit is reached.
	 */
	private int trytimes = 0;
	/**
	 * Raw JSON handed to the parser thread through this field rather than as an argument.
	 */
	private String  array;
	/**
	 * The rows the adapter shows. Pages are appended to it only inside the handler, on the UI
	 * thread.
	 */
	private List<TempCoupon> couponList;
	/**
	 * Holds the latest page, filled either by the parser thread or by a cache read, before the
	 * handler appends it to couponList.
	 */
	private List<TempCoupon> couponListTemp;
	ImageAndTextListAdapter couponListAdapter;
	
	/**
	 * PNG bytes of the coupon image being shared, or null when no image is shown.
	 */
	private byte[] shareImg;
	
	private ImageButton ibRefresh,ibReturn;
	
	
	private int getCurrentShop(){
		return currentShop;
	}
	
	private void setCurrentShop(int shop){
		currentShop = shop;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first, because the HOTCOUPON message that initData posts touches
		// couponList, the adapter and the footer.
		super.onCreate(savedInstanceState);
		initView();
		initData();

	}
	
	private void showProgress(){
		Log.d("HotCouponActivity", "HotCouponActivity showProgress method was invoked");
		if(listView.getFooterViewsCount() == 0){
			Log.d("HotCouponActivity", "listView.getFooterViewsCount() == 0");
			listView.addFooterView(loadingLayout);
		}
	}
	
	private void hideProgress(){
		if(listView.getFooterViewsCount() != 0){
			listView.removeFooterView(loadingLayout);
		}
	}
	
	/**
	 * Parses the response off the UI thread. Only a message crosses back, and the handler does the
	 * append, so the list is never changed from the worker thread.
	 */
	private void updateCouponInfoList(String array){
		this.array = array;
		new Thread(new Runnable() {
			@Override
			public void run() {
				couponListTemp = Util.getCouponInfo(HotCouponActivity.this.array,
						getCurrentShop(),HotCouponActivity.this);		
				// A null parse result becomes ERROR, which removes the footer and appends nothing.
				if(couponListTemp == null){
					handler.sendEmptyMessage(Util.ERROR);
				}else{
					handler.sendEmptyMessage(Util.SUCCESS);
				}				
			}
		}).start();
	}
	
	
	/**
	 * Runs on the UI thread. HOTCOUPON loads page nowpage, SUCCESS appends the parsed page, and
	 * ERROR only hides the footer.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == Util.HOTCOUPON){
				Database db = new Database(HotCouponActivity.this);
				// The cache lookup passes nowpage-1, so page 1 asks for index 0.
				if(db.haveCache(String.valueOf(getCurrentShop()), nowpage-1,5)){
					Log.i("havecache", "yes");
					couponListTemp = db.queryCache(String.valueOf(getCurrentShop()), nowpage-1,5);
					couponList.addAll(couponListTemp);
					couponListAdapter.notifyDataSetChanged();
					
					hideProgress();
					db.close();
				}else{
					Log.i("havecache", "no");
		    		if(NetworkConnectionUtil.isConnected(HotCouponActivity.this)){
		    			CallBack callback = new CallBack();
						HttpBase connect = new HttpBase(HotCouponActivity.this, callback);
						// For user 7, city 3, shop 12 and page 2, the request path becomes
						// "/coupon/7_3_12_2".
						String uc = UserInfo.UserID(HotCouponActivity.this)+"_"
								   +CurrentCity.CityID(HotCouponActivity.this);
						connect.execute("/coupon/"+uc+"_"+
															  getCurrentShop()+"_"+nowpage);
		
					}else{
						// Offline: the footer goes and a toast tells the user the network is not
						// connected.
						hideProgress();
						Toast.makeText(HotCouponActivity.this, "网络还没有连接哦，亲！", Toast.LENGTH_SHORT).show();
					}
				}
			}else if(msg.what == Util.SUCCESS){
				couponList.addAll(couponListTemp);
				couponListAdapter.notifyDataSetChanged();
				hideProgress();
			}else if(msg.what == Util.ERROR){
				hideProgress();
			}
		}
	};
	
	/**
	 * Handles the HttpBase response body. A JSON array is parsed, the literal "null" means this
	 * page has no coupons, and anything else counts as a failure.
	 */
	class CallBack implements HttpConnectionCallback{

		@Override
		public void execute(String response) {
			if (response != null) {
				if (Util.isJSONArray(response)) {
					updateCouponInfoList(response);						
				} else if (response.equals("null")) {
					hideProgress();
					// An empty first page shows the no-coupon text. An empty later page ends
					// paging, with a toast naming the shop.
					if(1 == nowpage){
						tvNullCoupon.setVisibility(View.VISIBLE);
					}else{
						isEndFlag = true;
						Toast.makeText(HotCouponActivity.this, shopname + getResources().getString(R.string.no_coupon), Toast.LENGTH_SHORT).show();
					}
				}else{
					// Once the tries run out the loading row goes, the page that failed counts as
					// not loaded and the next request has its tries again.
					trytimes++;
					// Failures count 1 and 2, and each retries the same page through getData. The
					// third failed response gives up, so a page gets three responses at most.
					if(trytimes < 3){
						getData();
					}else{
						trytimes = 0;
						nowpage--;
						hideProgress();
						Toast.makeText(HotCouponActivity.this,
								getResources().getString(R.string.network_connection_error), Toast.LENGTH_SHORT)
								.show();
					}
					
				}
			}
		}		
	}
	
	/**
	 * Shows the footer, then queues the load. The request uses whatever nowpage holds when the
	 * handler runs.
	 */
	private void getData(){
		showProgress();
		handler.sendEmptyMessage(Util.HOTCOUPON);
	}
	/**
	 * Kept as the raw string from the intent and passed to the text-only detail dialog.
	 */
	String shopid="";
	String shopname ="";
	
	private void setShopname(String name){
		shopname=name;
	}
	private String getShopname(){
		return shopname;
	}
	/**
	 * The intent extras must hold a numeric "shopid". Otherwise parseInt throws and the screen
	 * fails to start. No showProgress is needed here, because initView already added the footer.
	 */
	private void initData(){
		Log.i("initData", "initData");
		
		Bundle bundle = this.getIntent().getExtras();
		shopid = bundle.getString("shopid");
		int id = Integer.parseInt(shopid);
		shopname = bundle.getString("shopname");
		setShopname(shopname);
		setCurrentShop(id);
		
		handler.sendEmptyMessage(Util.HOTCOUPON);
		
	}
	
	private void listClear(){
    	if(couponList != null)couponList.clear();
    	if(couponListTemp != null)couponListTemp.clear();
    	// Makes the adapter redraw with no rows before page 1 is requested again.
    	couponListAdapter.notifyDataSetChanged();
	}
	
    private View.OnClickListener titleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.return_btn:
                    HotCouponActivity.this.finish();
                    break;
                // Refresh clears the end flag and the rows and asks for page 1 again. The extra
                // showProgress is harmless because of the footer-count check.
                case R.id.refresh_btn:
                    nowpage = 1;
                    isEndFlag = false;
                	listClear();
        			showProgress();
        			getData();
                    break;
            }
        }
    };	
	/**
	 * The footer is added before setAdapter, which older Android versions require for footer rows.
	 */
	private void initView(){
		setContentView(R.layout.coupon_list);	
		inflater = LayoutInflater.from(this);		
		listView = getListView();
		listView.setDividerHeight(1);//设置分割线的大小
		// loadingLayout is still null when the screen is first created.
		if(loadingLayout != null){
			listView.removeFooterView(loadingLayout);
		}
		loadingLayout = inflater.inflate(R.layout.more_row, null);
		listView.addFooterView(loadingLayout);
		registerForContextMenu(listView);
		couponList = new ArrayList<TempCoupon>();
		couponListTemp = new ArrayList<TempCoupon>();
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		ibRefresh = (ImageButton) findViewById(R.id.refresh_btn);
        ibReturn = (ImageButton) findViewById(R.id.return_btn);
        ibReturn.setVisibility(View.VISIBLE);
        ibRefresh.setOnClickListener(titleListener);
        ibReturn.setOnClickListener(titleListener);
	    couponListAdapter = new ImageAndTextListAdapter(this,couponList,listView);
	    listView.setAdapter(couponListAdapter);
		tvcurrentCity = (TextView)findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));
	    tvNullCoupon = (TextView)findViewById(R.id.tv_null_coupon_001);
	    tvNullCoupon.setVisibility(View.GONE);
	}
	

	/**
	 * Shared by both detail dialogs. Opening a new dialog overwrites them, and the return and
	 * cancel buttons null iv.
	 */
	private Dialog dialog = null;
	private ImageView iv = null;
	private Button btnCollect = null;
	private Button btnShare = null;
	View showpro;
	/**
	 * Detail dialog for a coupon whose image is not stored in the Database. It starts from the
	 * list row's current drawable, and when Util.loadingImage reports the row image as still
	 * loading, it hides collect, shows the spinner and lets GetImage fill iv using the row's tag.
	 */
	private void initCouponView(ImageView image,final String couponid,String shopid,final String title,String starttime,String endtime,String imgurl){
		dialog = new Dialog(this,R.style.dialog);		
		View view = LayoutInflater.from(this).inflate(R.layout.coupon_view,null);
		showpro = view.findViewById(R.id.pro_002);
		showpro.setVisibility(View.GONE);
		btnCollect = (Button)view.findViewById(R.id.collect_coupon_btn);
		btnShare = (Button)view.findViewById(R.id.share_coupon_btn);
		TextView tvcity = (TextView)view.findViewById(R.id.title_region_text);
		tvcity.setText(CurrentCity.CityName(this));
		// Read before iv is touched. The row image must carry a tag, or toString throws.
		String tag = image.getTag().toString();
		iv = (ImageView)view.findViewById(R.id.iv_coupon_001);	
		iv.setBackgroundDrawable(image.getDrawable());
		if(Util.loadingImage(image)){
			showpro.setVisibility(View.VISIBLE);	
			btnCollect.setVisibility(View.GONE);
			iv.setBackgroundDrawable(null);
			
			iv.setTag(tag);
			new GetImage(showpro,btnCollect).execute(iv);
		}
		
		// Asks for confirmation first. An already collected coupon only gets a toast, and any
		// database error is logged rather than shown.
		btnCollect.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HotCouponActivity.this)
				.setTitle(R.string.prompt)
				.setMessage(R.string.tip_add_to_coupon)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								int currentID = Integer.parseInt(couponid);
								try {
									Database db = new Database(HotCouponActivity.this);
									if (db.isCollect(currentID)){
										Toast.makeText(HotCouponActivity.this,R.string.tip_add_to_coupon2, Toast.LENGTH_LONG).show();	
									} else {
										db.collect(currentID);
									}
									db.close();
								} catch (Exception ex) {
									Log.d(TAG, ex.toString(), ex);
								}
							}																			   
				})
				.setNegativeButton(R.string.cancel, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								iv = null;
								dialog.cancel();
							}
				}).show();
			}			
		});	
		
		btnShare.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i("snsclick", "snsclick");
				// the image the dialog shows, or none while it is still loading
				Bitmap shown = Util.drawableToBitmap(view.findViewById(R.id.iv_coupon_001).getBackground());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG at quality 100. The bytes are null when there is no bitmap or compress
				// fails, and share is still called.
				shareImg = shown != null && shown.compress(Bitmap.CompressFormat.PNG, 100, baos) ? baos.toByteArray() : null;
				UMSnsService.share(HotCouponActivity.this,shareImg,title,null);
			}		
		});
		
        ImageButton retBtn = (ImageButton) view.findViewById(R.id.return_btn);
        retBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				iv = null;
				dialog.dismiss();
				couponListAdapter.notifyDataSetChanged();
			}	
        });
		// The dialog window takes the full display height, with y offset by minus that height.
		dialog.setContentView(view);
		WindowManager manager = getWindowManager();
		Display d = manager.getDefaultDisplay();
		int height = d.getHeight();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -height;
		lp.height = height;
		window.setAttributes(lp);
		
		// Dismiss and cancel both redraw the list, so row images refresh after the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				couponListAdapter.notifyDataSetChanged();			
			}			
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				couponListAdapter.notifyDataSetChanged();
			}		
		});
		dialog.show();	
	}  
	
	/**
	 * 显示已经下载到本地的券的详细信息并分享
	 */
	private void initCacheCouponView(final String couponid,final String title){
		// Same layout as initCouponView, but the image comes from the Database instead of the list
		// row.
		dialog = new Dialog(this,R.style.dialog);		
		LayoutInflater inflater = LayoutInflater.from(this);		
		View view = inflater.inflate(R.layout.coupon_view,null);
		showpro = view.findViewById(R.id.pro_002);
		showpro.setVisibility(View.GONE);
		btnCollect = (Button)view.findViewById(R.id.collect_coupon_btn);
		btnShare = (Button)view.findViewById(R.id.share_coupon_btn);
		TextView tvcity = (TextView)view.findViewById(R.id.title_region_text);
		tvcity.setText(CurrentCity.CityName(this));
		iv = (ImageView)view.findViewById(R.id.iv_coupon_001);	
		
		Database db = new Database(this);
		Bitmap img = db.getImage(couponid);
		iv.setImageBitmap(img);
		db.close();	
		
		btnCollect.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HotCouponActivity.this)
				.setTitle(R.string.prompt)
				.setMessage(R.string.tip_add_to_coupon)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								int currentID = Integer.parseInt(couponid);
								try {
									Database db = new Database(HotCouponActivity.this);
									if (db.isCollect(currentID)){
										Toast.makeText(HotCouponActivity.this,R.string.tip_add_to_coupon2, Toast.LENGTH_LONG).show();	
									} else {
										db.collect(currentID);
									}
									db.close();
								} catch (Exception ex) {
									Log.d(TAG, ex.toString(), ex);
								}
							}																			   
				})
				.setNegativeButton(R.string.cancel, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								iv = null;
								dialog.cancel();
							}
				}).show();
			}			
		});
		
		
		// After a successful send (UPDATED) the detail dialog is shown again, since the share
		// click dismissed it. A repeated send or a failure leaves it closed.
		final UMSnsService.DataSendCallbackListener listener = new UMSnsService.DataSendCallbackListener() {
            @Override
            public void onDataSendFinished(final UMSnsService.RETURN_STATUS returnStatus, final UMSnsService.SHARE_TO platform) {
                switch (returnStatus) {
                    case UPDATED:
                    	Log.i("Log", "Success!");
                    	dialog.show();
                        break;
                    case REPEATED:
                    	Log.i("Log", "Repeated!");
                        break;
                }
            }
            @Override
            public void onDataSendFailedWithException(final UMSNSException exception, final UMSnsService.SHARE_TO platform) {
                
            }
        };
		btnShare.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reloads the bitmap from the Database for every share. The PNG bytes are taken
				// before recycle, because a recycled bitmap can no longer be compressed.
				Database db = new Database(HotCouponActivity.this);
				Bitmap bmp = db.getImage(couponid);
				db.close();
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		        byte[] value = baos.toByteArray();
		        if (bmp != null && !bmp.isRecycled()) {
		            bmp.recycle();
		        }			
				UMSnsService.share(HotCouponActivity.this,value,title,listener);
				dialog.dismiss();
			}		
		});
		
        ImageButton retBtn = (ImageButton) view.findViewById(R.id.return_btn);
        retBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				iv = null;
				dialog.dismiss();
				couponListAdapter.notifyDataSetChanged();
			}	
        });
		dialog.setContentView(view);
		WindowManager manager = getWindowManager();
		Display d = manager.getDefaultDisplay();
		int height = d.getHeight();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -height;
		lp.height = height;
		window.setAttributes(lp);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				couponListAdapter.notifyDataSetChanged();			
			}			
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				couponListAdapter.notifyDataSetChanged();
			}		
		});
		dialog.show();	
	} 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on the footer row are ignored. Other positions index couponList directly, since the
		// list has no header rows.
		if(view.getId() != R.id.more_self){
			String pic = couponList.get(position).getPic();
			String couponid = couponList.get(position).getID();
			String title = couponList.get(position).getTitle();
			String bTime = couponList.get(position).getStarttime();
			String eTime = couponList.get(position).getEndtime();
			// A coupon without a picture gets the text detail dialog. Otherwise, isImageNull
			// decides between the row-image dialog and the stored-image dialog.
			if(pic.equals(Util.IMAGENULL)){
				String content = couponList.get(position).getContent();
				ViewUtil.initCouponDetailDialog(this, shopid, getShopname(), couponid, title, content, bTime, eTime).show();
			}else{
				Database db = new Database(HotCouponActivity.this);
				if(db.isImageNull(couponid)){
					ImageView image = ((ViewCache)view.getTag()).getImageView();
					image.setDrawingCacheEnabled(true);
					initCouponView(image, couponid, shopid, title, bTime, eTime, Util.imageurl + pic);

				}else{
					initCacheCouponView(couponid, title);
				}
			}	
		}	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With rows 3 to 10 visible (8 rows), lastItem is 3+8-1 = 10. After 10 coupon rows, that
		// is the footer's position.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// While paging has not ended, any scroll state change shows the footer. A load starts only
		// when the footer position is reached and scrolling has stopped.
		if(!isEndFlag){
			showProgress();
			if(lastItem == couponListAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// The page is advanced before getData, so the request asks for the next page.
				nowpage++;
				getData();
			}	
		}
		
	}
	
    @Override
    protected void onRestart(){
    	// Runs before super, so the reset is in place before onStart runs its own check.
    	if(couponList.isEmpty()){
    		nowpage = 1;
    	}
    	super.onRestart();
    	
    }
    
	@Override
	protected void onStart(){
		if(couponList.isEmpty()){
			nowpage = 1;
		}
		super.onStart();
	}
	
    @Override
    public void onResume() {
      super.onResume();
      // Reports the resume to MobclickAgent, paired with the onPause report below.
      MobclickAgent.onResume(this); 
    }
    @Override
    public void onPause() {

      super.onPause();
      MobclickAgent.onPause(this);
}
	
}
