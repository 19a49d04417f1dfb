/*
 * Shows a paged list of shops for the current city, loaded in one of three modes: browsing by
 * region and sort, keyword search, or nearby by stored GPS coordinates. Every request goes through
 * the handler, where a message picks the mode. The handler builds a path from TempSearch, the user
 * and city IDs and the static page counter, then hands it to HttpBase with a callback for that
 * mode. A JSON reply is parsed on a worker thread into shopListTemp and appended to shopList back
 * on the handler; other replies retry through the shared trytimes counter. The list footer serves
 * as both the loading indicator and the scroll trigger for the next page.
 */
package com.alrelix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelix.adapter.ShopListViewAdapter;
import com.alrelix.location.LatitudeandLongitude;
import com.alrelix.location.LocateHelper;
import com.alrelix.model.TempSearch;
import com.alrelix.model.TempShop;
import com.alrelix.net.HttpBase;
import com.alrelix.net.HttpConnectionCallback;
import com.alrelix.sharedpreferences.CurrentCity;
import com.alrelix.sharedpreferences.GPS;
import com.alrelix.sharedpreferences.UserInfo;
import com.alrelix.util.NetworkConnectionUtil;
import com.alrelix.util.Util;
import com.alrelix.view.CategoryListView;
import com.alrelix.view.RegionListView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ListActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "SearchActivity";

	/**
	 * Static, so the page number is shared by every instance of this screen. listClear resets it
	 * to 1, scrolling to the footer increments it before the request, and stopTrying takes it back
	 * after a failed page.
	 */
	private static int nowpage = 1;
	private View loadingLayout;

	/**
	 * shopList backs the adapter and only grows on the handler thread; shopListTemp holds the
	 * latest parsed page, replaced by the worker thread in updateShopInfoList before SUCCESS
	 * appends it.
	 */
	private List<TempShop> shopList, shopListTemp;
	private ShopListViewAdapter shopItemAdapter;

	private ListView listView;
	/**
	 * Holds region, sort and keyword; a keyword equal to "_" is how the code tells browsing from
	 * searching.
	 */
	TempSearch tempsearch;

	private String array;
	private String nearByString;

	private TextView btn_Region, btn_Sort;
	private ImageButton ibRefresh, ibSearch;

	public static final int CATEGORY_REQUEST_CODE = 23;
	// LayoutInflater
	private LayoutInflater inflater;

	LatitudeandLongitude latalon = null;

	private void setArray(String array) {
		this.array = array;
	}

	private String getArray() {
		return array;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getData();
	}

	/**
	 * Resets to page 1 and empties both lists, then notifies the adapter so the ListView is
	 * redrawn from the emptied data.
	 */
	private void listClear() {
		nowpage = 1;
		if (shopList != null) {
			shopList.clear();
		}
		if (shopListTemp != null) {
			shopListTemp.clear();
		}
		shopItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Each of the three loaders shows the footer and posts its mode to the handler, so the request
	 * is built later on the main looper rather than inside the caller.
	 */
	private void getData() {
		showProgress();
		handler.sendEmptyMessage(Util.SEARCH_BAR);
	}

	private void getNearbyData() {
		showProgress();
		handler.sendEmptyMessage(Util.NEARBY);
	}

	private void getSearchData() {
		showProgress();
		handler.sendEmptyMessage(Util.SEARCH);
	}

	private void initView() {
		setContentView(R.layout.tail_bar_search_coupon);
		// 获取 LayoutInflater
		inflater = LayoutInflater.from(this);

		// 获取当前城市ＩＤ
		currentCity();
		tempsearch = new TempSearch();
		listView = this.getListView();
		listView.setDividerHeight(1);
		if (loadingLayout != null) {
			listView.removeFooterView(loadingLayout);
		}
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show; it sits at adapter position shopList.size(), which the end check in
		// onScrollStateChanged relies on.
		loadingLayout = inflater.inflate(R.layout.more_row, null);
		listView.addFooterView(loadingLayout);
		registerForContextMenu(listView);
		shopList = new ArrayList<TempShop>();
		shopListTemp = new ArrayList<TempShop>();
		shopItemAdapter = new ShopListViewAdapter(this, shopList);
		listView.setAdapter(shopItemAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// 获取头部按钮
		btn_Region = (TextView) findViewById(R.id.btn_region);
		btn_Region.setOnClickListener(ShowRegionListener);

		btn_Sort = (TextView) findViewById(R.id.btn_sort);
		btn_Sort.setOnClickListener(ShowSortListener);

		ibRefresh = (ImageButton) findViewById(R.id.refresh_btn_002);
		ibRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nowpage = 1;
				listClear();
				showProgress();
				boolean isnear = false;
				// The region button text doubles as mode state: the literal checked here marks
				// nearby mode, and a keyword of "_" marks plain browsing; the same three-way
				// choice is repeated in onActivityResult and onScrollStateChanged.
				if (btn_Region.getText().toString().equals("附近")) {
					isnear = true;
				}
				if (tempsearch.getKeyword().equals("_") && !isnear) {
					getData();
				} else {
					if (isnear) {
						getNearbyData();
					} else {
						getSearchData();
					}
				}
			}
		});
		ibSearch = (ImageButton) findViewById(R.id.search_btn_002);
		ibSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, SearchActivity2.class);
				startActivityForResult(intent, 0);
			}
		});

		tvcurrentCity = (TextView) findViewById(R.id.title_region_text);
		tvcurrentCity.setText(CurrentCity.CityName(this));

		locationlayout =  (LinearLayout) findViewById(R.id.location_layout_01);
		locationlayout.setVisibility(View.GONE);
	}

	private TextView tvcurrentCity;
	private LinearLayout locationlayout;

	/**
	 * Branches on the result code alone, so a child screen's result is recognised only by that
	 * code, whatever request code started it. Each branch updates TempSearch and the header
	 * buttons, clears the list and reloads page 1 in the matching mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Bundle只能携带基本类型和字符串，如果希望传递别的需要序列化或者Parcel。
		switch (resultCode) {
		case RegionListView.REGIONOK:
			// These branches read extras without a null check, so a child finishing with one of
			// these codes must supply them.
			Bundle bundle = data.getExtras();
			String c_region_id = bundle.getString("c_region_id");
			String c_region = bundle.getString("c_region");
			btn_Region.setText(c_region);

			tempsearch.setRegion(c_region_id);
			// 获取排序标准
			tempsearch.setSort(Util.getSort(btn_Sort.getText().toString()));

			listClear();
			getData();
			break;
		case RegionListView.NEARBYOK:
			btn_Region.setText(R.string.str_nearby);
			// 获取排序标准
			tempsearch.setSort(Util.getSort(btn_Sort.getText().toString()));

			listClear();
			// Nearby mode first refreshes the stored coordinates via LOCATION, which then posts
			// NEARBY.
			handler.sendEmptyMessage(Util.LOCATION);
			break;
		case SearchActivity2.SEARCHOK:
			String enter_text = data.getExtras().getString("enter_text");
			tempsearch.setKeyword(enter_text);

			listClear();
			nowpage = 1;
			getSearchData();
			break;
		case CATEGORY_REQUEST_CODE:
			Bundle sortBundle = data.getExtras();
			String categoryName = sortBundle.getString("categoryName");
			int sortId = sortBundle.getInt("sortId");

			btn_Sort.setText(categoryName);

			tempsearch.setSort(sortId);

			listClear();
			boolean isnear = false;
			if (btn_Region.getText().toString().equals("附近")) {
				isnear = true;
			}
			// Nearby is checked first, so a stored keyword is ignored while the region shows
			// nearby; the refresh and scroll handlers reach the same outcome with the tests in
			// another order.
			if (isnear) {
				Log.i(TAG, "getNearbyData");
				getNearbyData();
			} else if (tempsearch.getKeyword().equals("_")) {
				getData();
			} else {
				getSearchData();
			}
			break;
		}
	}

	private View.OnClickListener ShowRegionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Re-reads the city ID so RegionListView gets the current city rather than the one
			// read in onCreate.
			currentCity();

			Intent intent = new Intent();
			intent.setClass(SearchActivity.this, RegionListView.class);
			Bundle bundle = new Bundle();

			bundle.putInt("cityid", city);
			intent.putExtras(bundle);

			// 从Activity A 启动一个intent为 intent
			startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener ShowSortListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SearchActivity.this, CategoryListView.class);

			// 从Activity A 启动一个intent为 intent
			startActivityForResult(intent, CATEGORY_REQUEST_CODE);
		}
	};

	public int city;

	private void currentCity() {
		// Integer.valueOf throws NumberFormatException if the stored city ID is not a decimal
		// integer, which would fail onCreate.
		city = Integer.valueOf(CurrentCity.CityID(this));
	}

	/**
	 * Adapter position of the last visible row, footer included, updated on every scroll.
	 */
	private int lastItem = 0;
	// 通过try的次数
	private int trytimes = 0;

	/**
	 * The footer's presence is the loading indicator; the count check keeps it from being added
	 * twice, and hideProgress mirrors it.
	 */
	private void showProgress() {
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingLayout);
		}
	}

	private void hideProgress() {
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(loadingLayout);
		}
	}

	/**
	 * Ends a request whose tries ran out: the footer goes, the page that failed counts as not
	 * loaded, and the next request has its tries again.
	 */
	private void stopTrying() {
		trytimes = 0;
		nowpage--;
		hideProgress();
	}

	/**
	 * Handles replies to region-browse requests. The reply "error" and any other reply that is not
	 * JSON count as a failed try and may retry; once the tries run out, stopTrying ends the request.
	 * "null" means no more data and only hides the footer.
	 */
	class CallBack implements HttpConnectionCallback {

		@Override
		public void execute(String result) {
			if (result != null) {
				// Up to three tries for "error": the first failure makes trytimes 1 and reloads,
				// the second makes it 2 and reloads, the third reaches 3 and stops. trytimes is
				// shared by all three callbacks and reset only by stopTrying and a parsed reply.
				if (result.equals("error")) {
					trytimes++;
					if (trytimes < 3) {
						getData();
					} else {
						stopTrying();
					}
				} else if (Util.isJSONObject(result)) {
					updateShopInfoList(result);
				} else if (result.equals("null")) {
					hideProgress();
				} else {
					// Other non-JSON replies allow only two tries: the first makes trytimes 1 and
					// reloads, the second stops.
					trytimes++;
					if (trytimes < 2) {
						getData();
					} else {
						stopTrying();
					}
				}
			}
		}
	}

	/**
	 * Handles keyword-search replies like CallBack, but both "error" and other non-JSON replies
	 * get two tries before stopTrying; a retry resends the same page with the current keyword.
	 */
	class SearchCallBack implements HttpConnectionCallback {

		@Override
		public void execute(String result) {
			if (result != null) {
				if (result.equals("error")) {
					trytimes++;
					if (trytimes < 2) {
						getSearchData();
					} else {
						stopTrying();
					}
				} else if (Util.isJSONObject(result)) {
					updateShopInfoList(result);
				} else if (result.equals("null")) {
					hideProgress();
				} else {
					trytimes++;
					if (trytimes < 2) {
						getSearchData();
					} else {
						stopTrying();
					}
				}
			}
		}
	}

	/**
	 * Handles replies to nearby requests the same way.
	 */
	class NearbyCallBack implements HttpConnectionCallback {

		@Override
		public void execute(String result) {
			if (result != null) {
				if (result.equals("error")) {
					trytimes++;
					if (trytimes < 2) {
						getNearbyData();
					} else {
						stopTrying();
					}
				} else if (Util.isJSONObject(result)) {
					updateShopInfoList(result);
				} else if (result.equals("null")) {
					hideProgress();
				} else {
					trytimes++;
					if (trytimes < 2) {
						getNearbyData();
					} else {
						stopTrying();
					}
				}
			}
		}
	}

	LocateHelper loca;

	private boolean isNearBy;

	/**
	 * Created as a field on the main thread, so every branch runs there, including SUCCESS, which
	 * touches shopList and the adapter; the worker thread in updateShopInfoList only posts to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == Util.SEARCH_BAR) {
				if (NetworkConnectionUtil.isConnected(SearchActivity.this)) {
					CallBack callback = new CallBack();
					HttpBase connect = new HttpBase(SearchActivity.this,
							callback);

					String uc = UserInfo.UserID(SearchActivity.this) + "_"
							+ CurrentCity.CityID(SearchActivity.this);
					// Browse path, with the keyword slot left empty: user 7, city 12, region 3,
					// sort 2 and page 1 give /shops/7_12_3_2__1.
					String path = "/shops/" + uc + "_"
							+ tempsearch.getRegion() + "_"
							+ tempsearch.getSort() + "__" + nowpage;
					connect.execute(path);
				} else {
					// Offline, the request is dropped with a toast and the footer stays shown;
					// trytimes and nowpage are left as they are.
					Toast.makeText(SearchActivity.this, "网络还没有连接哦，亲！",
							Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == Util.LOCATION) {
				isNearBy = true;
				showProgress();
				listClear();

				// A new Handler made on this looper with delay 0 runs the lookup after the current
				// message, still on the main thread. The finally block posts NEARBY whether or not
				// the lookup worked, so a failed lookup searches with whatever coordinates GPS
				// already stored.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							loca = new LocateHelper(SearchActivity.this);

							// Index 0 is latitude and index 1 longitude; a short array or a
							// non-numeric value throws and lands in the catch.
							String[] latAndLongitude = loca
									.getLongitudeAndLatitude(SearchActivity.this);
							double latitude = Double
									.parseDouble(latAndLongitude[0]); // 维度
							double longitude = Double
									.parseDouble(latAndLongitude[1]); // 精度
							Log.d(TAG, "latitude:" + latitude + "\t;longitude:"
									+ longitude);
							GPS gps = new GPS(SearchActivity.this);
							gps.setGPS(String.valueOf(latitude),
									String.valueOf(longitude));

						} catch (Exception e) {
							Toast.makeText(SearchActivity.this, "网络连接错误",
									Toast.LENGTH_SHORT).show();
						} finally {
							handler.sendEmptyMessage(Util.NEARBY);
						}
					}
				}, 0);

			} else if (msg.what == Util.NEARBY) {

				if (NetworkConnectionUtil.isConnected(SearchActivity.this)) {
					showProgress();
					NearbyCallBack callback = new NearbyCallBack();
					HttpBase connect = new HttpBase(SearchActivity.this,
							callback);

					GPS gps = new GPS(SearchActivity.this);

					UserInfo sharedpref = new UserInfo(SearchActivity.this);
					String uid = sharedpref.getUserID();

					// Nearby path: user ID, stored latitude and longitude, sort and page, so 7,
					// 31.2, 121.5, 2 and 1 give /location/7_31.2_121.5_2_1.
					String path = "/location/" + uid + "_"
							+ gps.getLatitude() + "_" + gps.getLongitude()
							+ "_" + tempsearch.getSort() + "_" + nowpage;
					connect.execute(path);
				} else {
					Toast.makeText(SearchActivity.this, "网络还没有连接哦，亲！",
							Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == Util.SEARCH) {
				if (NetworkConnectionUtil.isConnected(SearchActivity.this)) {
					showProgress();
					SearchCallBack callback = new SearchCallBack();
					HttpBase connect = new HttpBase(SearchActivity.this,
							callback);

					String uc = UserInfo.UserID(SearchActivity.this) + "_"
							+ CurrentCity.CityID(SearchActivity.this);
					// Differs from the browse path only by the keyword between sort and page:
					// keyword coffee gives /shops/7_12_3_2_coffee_1.
					String path = "/shops/" + uc + "_"
							+ tempsearch.getRegion() + "_"
							+ tempsearch.getSort() + "_"
							+ tempsearch.getKeyword() + "_" + nowpage;
					connect.execute(path);
				} else {
					Toast.makeText(SearchActivity.this, "网络还没有连接哦，亲！",
							Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == Util.SUCCESS) {
				// Appends the page parsed by the worker thread, then removes the footer; the next
				// scroll re-adds it before checking for the end.
				shopList.addAll(shopListTemp);
				shopItemAdapter.notifyDataSetChanged();
				hideProgress();
			} else if (msg.what == Util.ERROR) {
				// A parse failure only hides the footer; nowpage keeps its incremented value.
				hideProgress();
			}
		}
	};

	/**
	 * Stores the reply and parses it off the main thread; Util.getShopInfo returning null counts
	 * as ERROR, anything else as a page for SUCCESS. trytimes is reset here because the server did
	 * answer with JSON.
	 */
	private void updateShopInfoList(String result) {
		setArray(result);
		nearByString = result;
		new Thread(new Runnable() {
			public void run() {
				trytimes = 0;
				shopListTemp = Util.getShopInfo(getArray());
				if (shopListTemp == null) {
					handler.sendEmptyMessage(Util.ERROR);
				} else {
					handler.sendEmptyMessage(Util.SUCCESS);
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean result;

		// Back asks for confirmation instead of leaving; confirming finishes the screen, which
		// onDestroy turns into a process exit.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.prompt)
					.setMessage(R.string.quit_msg)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SearchActivity.this.finish();
								}
							}).show();
			result = true;
		} else {
			result = super.onKeyDown(keycode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Ends the whole process when this screen finishes, not just the activity; a configuration
		// change recreates the screen.
		if (isFinishing()) {
			System.exit(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows other than the load-more footer open ShopActivity; the position maps straight into
		// shopList because the list has no header views.
		if (view.getId() != R.id.more_self) {
			String shopid = shopList.get(position).getID();
			String shopname = shopList.get(position).getShopName();
			String address = shopList.get(position).getAddress();
			String amount = shopList.get(position).getAmount();
			String content = shopList.get(position).getContent();
			String phone = shopList.get(position).getPhone();
			String lat = shopList.get(position).getLat();
			String lng = shopList.get(position).getLng();
			Intent intent = new Intent();
			intent.setClass(SearchActivity.this, ShopActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("shopid", shopid);
			bundle.putString("shopname", shopname);
			bundle.putString("address", address);
			bundle.putString("amount", amount);
			bundle.putString("content", content);
			bundle.putString("phone", phone);
			bundle.putString("lat", lat);
			bundle.putString("lng", lng);

			intent.putExtras(bundle);

			startActivity(intent);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// First visible 4 with 7 visible gives 10, which with 10 shops is the footer's position.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is re-added on any scroll state change, so it is back before the end check
		// below.
		showProgress();

		// Loads the next page only when the footer is the last visible row and scrolling has
		// stopped; nowpage rises before the request, and stopTrying lowers it again if every try
		// fails.
		if (lastItem == shopItemAdapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			boolean isnear;
			if (btn_Region.getText().toString().equals("附近")) {
				isnear = true;
				Log.i(TAG, String.valueOf(isnear));
			} else {
				isnear = false;
			}

			nowpage++;
			if (tempsearch.getKeyword().equals("_") && !isnear) {
				Log.i(TAG, "getData");
				getData();
			} else if (isnear) {
				Log.i(TAG, "getNearbyData");
				getNearbyData();
			} else {
				Log.i(TAG, "getSearchData");
				getSearchData();
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Re-reads the city name each time the screen comes back to the front, not only at
		// creation.
		tvcurrentCity.setText(CurrentCity.CityName(this));
		
		// Analytics session calls, paired with the one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
}
