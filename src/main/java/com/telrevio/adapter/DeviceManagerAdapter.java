/*
 * Binds each map to a band_menu_item row, reusing convertView when the list recycles one. Text and
 * icon are set on every bind. An isClick of true dims both, with the off colour and 40% alpha;
 * otherwise they get the normal colour and full opacity. The adapter holds the caller's list, so
 * changes show after notifyDataSetChanged.
 */
package com.telrevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevio.R;

import java.util.List;
import java.util.Map;

/**
 * The side menu's rows, each a map of "info" (text), "img" (drawable id), "isDisplayRed" (red dot,
 * e.g. a new version) and "isClick" (the row does nothing in phone step mode: shown greyed).
 */
public class DeviceManagerAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public DeviceManagerAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.band_menu_item, parent, false);
		}
		Map<String, Object> item = list.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.band_menu_text);
		text.setText((String) item.get("info"));
		// Boolean.TRUE.equals treats a missing or null flag as false; both states are set
		// explicitly so a recycled row never keeps the previous row's look.
		boolean off = Boolean.TRUE.equals(item.get("isClick"));
		text.setTextColor(context.getResources().getColor(off ? R.color.band_item_text_off : R.color.band_item_text));
		ImageView img = (ImageView) convertView.findViewById(R.id.band_menu_img);
		// img is required: a missing value fails when it is unboxed to int.
		img.setImageResource((Integer) item.get("img"));
		img.setAlpha(off ? 0.4f : 1f);
		// INVISIBLE rather than GONE keeps the dot's space, so the row's layout does not shift.
		convertView.findViewById(R.id.band_menu_red).setVisibility(
				Boolean.TRUE.equals(item.get("isDisplayRed")) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
