/*
 * Shows shops in a list that fetches pages over HTTP and appends them as they arrive. After
 * initView binds the list and adapter, initData posts the bar type to the handler, which starts an
 * asynchronous POST. CallBack passes the reply to updateShopInfoList, whose worker thread parses
 * it into shopListTemp and posts message 2 so the handler appends the rows. For the search bar,
 * stopping a scroll at the footer raises the page number and fetches again.
 */
package com.alrelix.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alrelix.R;
import com.alrelix.adapter.ShopListViewAdapter;
import com.alrelix.model.TempShop;
import com.alrelix.net.HttpConnectionCallback;
import com.alrelix.net.HttpConnectionUtil;
import com.alrelix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ShopListView extends LinearLayout implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	/**
	 * Position of the last visible row, updated on every scroll. It counts the footer row, which
	 * sits one past the adapter's rows.
	 */
	private int lastItem = 0;
	private List<TempShop> shopList;
	private List<TempShop> shopListTemp;
	private ListView listView;
	private ShopListViewAdapter shopItemAdapter;
	private int barType;

	private View loadingLayout;
	LayoutInflater inflater;

	public ShopListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.list_view, this, true);

		this.inflater = LayoutInflater.from(context);

	}

	/**
	 * Must run before initData, since the handler uses the list and adapter created here. Calling
	 * it again swaps in a fresh footer and empty lists.
	 */
	public void initView(Activity activity) {

		listView = (ListView) findViewById(R.id.list);

		if (loadingLayout != null) {
			listView.removeFooterView(loadingLayout);
		}

		loadingLayout = inflater.inflate(R.layout.more_row, null);
		listView.addFooterView(loadingLayout);

		activity.registerForContextMenu(listView);

		shopList = new ArrayList<TempShop>();
		shopListTemp = new ArrayList<TempShop>();
		// a new list starts from the first page
		nowpage = 1;
		shopItemAdapter = new ShopListViewAdapter(activity, shopList);
		listView.setAdapter(shopItemAdapter);

		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

	}

	public void initData(int type) {

		barType = type;

		handler.sendEmptyMessage(barType);

	}

	/**
	 * This is static, so all instances share one page counter and it outlives each view; initView
	 * sets it back to 1 for a new list.
	 */
	private static int nowpage = 1;

	private void getData(int type) {

		handler.sendEmptyMessage(type);

	}

	/**
	 * Created without a Looper, this handler runs on the thread that built the view. Parsed
	 * results therefore reach the adapter only through message 2.
	 */
	private Handler handler = new Handler() {

		//消息处理
		@Override
		public void handleMessage(Message msg) {

			if (msg.what <= 0) {
				String res = msg.getData().getString("result");
			} else if (msg.what == Util.SEARCH_BAR) {

				HttpConnectionUtil u = new HttpConnectionUtil();
				CallBack callback = new CallBack();
				// The current page number is appended to the search URL, and scrolling raises it
				// before each further fetch.
				u.asyncConnect(Util.url + "/shops/1310638039_1_0_0__" + nowpage,
						HttpConnectionUtil.HttpMethod.POST, callback);

			} else if (msg.what == 2) {

				// 新动态数组中的数据添加进shopList
				shopList.addAll(shopListTemp);

				// 魔法般的自动刷新
				shopItemAdapter.notifyDataSetChanged();

				if (barType == Util.HOT_BAR) {

					if (shopList.isEmpty()) {

					}

				}

			} else if (msg.what == Util.HOT_BAR) {

				listView.setOnScrollListener(null);

				HttpConnectionUtil u = new HttpConnectionUtil();
				CallBack callback = new CallBack();
				// 进行连接
				u.asyncConnect(Util.url + "/recommend/1310638039_1",
						HttpConnectionUtil.HttpMethod.POST, callback);
			}

		}
	};

	private String array;

	private void updateShopInfoList(String result) {

		// 把得到的json字符串赋值给array
		array = result;

		// 新开一个线程解析json数据
		new Thread(new Runnable() {
			public void run() {
				// 把json字符串解析成list
				shopListTemp = Util.getShopInfo(array);
				// 告诉Handler，可以更新界面了
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// For example, first visible position 5 with 6 visible rows gives lastItem 10. With an
		// adapter count of 10, that is the footer's position.
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	/**
	 * Paging fires only once scrolling stops with the footer as the last visible row; lastItem
	 * then equals getCount because the footer follows the adapter's rows.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 根据listView的滚动状态判断
		if ((lastItem) == shopItemAdapter.getCount()
				&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {

			// 判断滚动到底部 并且处于停止状态

			nowpage++;
			getData(barType);

		}

	}

	class CallBack implements HttpConnectionCallback {

		/**
		 * A null reply is ignored, and a reply of "error" queues another request for the current
		 * bar type.
		 */
		public void execute(String response) {

			// 判断返回的内容
			if (response != null) {
				if (response.equals("error")) {

					getData(barType);
				}
				// 把json数据放到list中
				updateShopInfoList(response);
			}

		}

	}

}
