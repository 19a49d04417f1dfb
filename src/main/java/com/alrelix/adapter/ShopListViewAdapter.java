/*
 * Binds a list of TempShop records to list rows, each showing shop name, address and amount.
 * getView inflates a row only when no recycled view is offered, caches its three text views in a
 * ViewHolder stored as the view's tag, and fills them from the item at that position.
 */
package com.alrelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrelix.R;
import com.alrelix.model.TempShop;

import java.util.List;

public class ShopListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<TempShop> shopItemInfoList;

	private class ViewHolder {
		TextView shopname;
		TextView address;
		TextView amount;
	}

	public ShopListViewAdapter(Context context, List<TempShop> shopItemInfoList) {

		this.shopItemInfoList = shopItemInfoList;

		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return shopItemInfoList.size();
	}

	@Override
	public Object getItem(int position) {

		return shopItemInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are just positions, so an item's id changes when items are inserted or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			// Inflating with a null parent means the row layout's own root layout parameters are
			// not applied.
			convertView = layoutInflater.inflate(R.layout.shop_list_raw, null);
			holder = new ViewHolder();
			holder.shopname = (TextView) convertView
					.findViewById(R.id.tv_shopname);

			holder.address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);

			convertView.setTag(holder);
		}

		else {
			// Reused rows take their holder from the tag, so no findViewById runs on them.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.shopname.setText(shopItemInfoList.get(position).getShopName());
		holder.address.setText(shopItemInfoList.get(position).getAddress());
		// The amount follows a fixed label prefix in the same text view.
		holder.amount.setText("优惠券总数：" + shopItemInfoList.get(position).getAmount());
		return convertView;
	}

}
