/*
 * Adapts a WristBand list to band_device_item rows, reusing convertView when the list recycles
 * one. The list is held by reference, so the caller adds found bands to it and calls
 * notifyDataSetChanged for them to appear; devs must not be null.
 */
package com.telrevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.moldel.WristBand;

import java.util.List;

/**
 * The bands found by the search on the device manager screen: name and address of each; a tap
 * binds it (DeviceManagerActivity's item listener).
 */
public class DeviceSearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<WristBand> devs;

	public DeviceSearchAdapter(Context context, List<WristBand> devs) {
		this.inflater = LayoutInflater.from(context);
		this.devs = devs;
	}

	@Override
	public int getCount() {
		return devs.size();
	}

	@Override
	public Object getItem(int position) {
		return devs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.band_device_item, parent, false);
		}
		// Both fields are set on every bind so a reused row shows this band, not the previous one.
		WristBand band = devs.get(position);
		((TextView) convertView.findViewById(R.id.band_device_name)).setText(band.getName());
		((TextView) convertView.findViewById(R.id.band_device_address)).setText(band.getAddress());
		return convertView;
	}
}
