/*
 * Feeds a list of LMenuItem into a ListView, one row per item, with the position used as the id.
 * getView builds each row from scratch, picking the user or normal layout by item type and filling
 * the icon and title from whichever source the item sets.
 */
package com.brivilio.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivilio.zuowen.R;

import java.util.List;

/***
 * 菜单,ListView适配器
 *
 */
public class LMenuAdapter extends BaseAdapter {
	class ViewHolder {
		TextView textView;
		ImageView imageView;
	}
	
	private Context mContext;
	private List<LMenuItem> mItems;

	public LMenuAdapter(Context context, List<LMenuItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LMenuItem item = mItems.get(position);
		
		// A type of 1 selects the user layout and any other value the normal one; a new view is
		// inflated on every call.
		View thisView = LayoutInflater.from(mContext).inflate((item.type==1) ? R.layout.menu_item_user : R.layout.menu_item_normal, null);

		ViewHolder holder = new ViewHolder();
		holder.textView = (TextView) thisView.findViewById(R.id.menu_item_title);
		holder.imageView = (ImageView) thisView.findViewById(R.id.menu_item_icon);

		// A URI icon takes precedence over a resource id, and a resIcon of 0 means no icon, which
		// leaves the layout's default image.
		if (item.uriIcon != null) {
			holder.imageView.setImageURI(item.uriIcon);
		} else if (item.resIcon > 0) {
			holder.imageView.setImageResource(item.resIcon);
		}

		// A title string likewise takes precedence over resTitle, and a resTitle of 0 means no
		// title is set.
		if(item.title != null) {
			holder.textView.setText(item.title);
		} else if(item.resTitle > 0) {
			holder.textView.setText(item.resTitle);
		}

		return thisView;
	}

}
