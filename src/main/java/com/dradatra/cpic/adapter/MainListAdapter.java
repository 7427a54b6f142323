package com.dradatra.cpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatra.cpic.R;

import java.util.HashMap;
import java.util.List;

/**
 * 首页菜单列表适配器，每项含图标（"itemimage"）和名称（"itemtext"）的资源id
 */
public class MainListAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> aList;

	private Context context;

	public MainListAdapter(List<HashMap<String, Object>> aList, Context context) {
		this.aList = aList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return aList.size();
	}

	@Override
	public Object getItem(int position) {
		return aList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hcxw_main_listview_item, parent, false);
		}
		HashMap<String, Object> map = aList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.hcxw_main_listview_item_image);
		TextView text = (TextView) convertView.findViewById(R.id.hcxw_main_listview_item_text);
		image.setImageResource((Integer) map.get("itemimage"));
		text.setText((Integer) map.get("itemtext"));
		return convertView;
	}
}
