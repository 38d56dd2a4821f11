/*
 * Backs a list of alarm clocks: each row shows a clock's date, its time as hour:minute with the
 * minute zero-padded, and a toggle for whether the clock is on. Flipping a toggle writes the new
 * open flag for that clock id through the clock DAO, raises ZeronerApplication.ALERT_FLAG and
 * sends a broadcast. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.telrevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.ClockEntity;

import java.util.List;

public class ClockAnymoreAdapter extends AbsListAdapter<ClockEntity> {

	public ClockAnymoreAdapter(Context context, List<ClockEntity> mList) {
		super(context, mList);
	}

	/**
	 * Field initializers run after super(context, mList) returns, so this sees whatever the
	 * superclass constructor stored in mContext. The DAO is looked up once per adapter.
	 */
	private ClockDAO clockDAO = (ClockDAO) DaoFactory.getInstance(mContext)
			.getDAO(DaoFactory.CLOCK_DATA);

	/**
	 * Holds a row's three child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		private TextView clockDate;
		private TextView clockTime;
		private ToggleButton isClockOpen;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.clockDate = (TextView) convertView
					.findViewById(R.id.clock_date_ring);
			viewHolder.clockTime = (TextView) convertView
					.findViewById(R.id.clock_time_ring);
			viewHolder.isClockOpen = (ToggleButton) convertView
					.findViewById(R.id.button_open_clock);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Hour 7 with minute 5 shows as 7:05, and minute 30 as 7:30. The hour is never padded, so
		// 7 stays 7.
		viewHolder.clockDate.setText(getItem(position).getClockDate());
		viewHolder.clockTime.setText(getItem(position).getHour() + ":"
				+ (getItem(position).getMintune() < 10 ? "0" + getItem(position).getMintune() : getItem(position).getMintune()));
		// Detach the listener of a recycled row so setChecked does not update another clock
		viewHolder.isClockOpen.setOnCheckedChangeListener(null);
		// Any non-zero stored flag shows as checked.
		viewHolder.isClockOpen.setChecked(getItem(position)
				.isClockOpenFlag() != 0);
		viewHolder.isClockOpen
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Reads the item at the captured position when the toggle flips, not when
						// the row was bound. Ids 1 to 6 store 1 for checked or 0 for unchecked.
						// Any other id writes nothing but still sets the alert flag and
						// broadcasts.
						int clockId = getItem(position).getClockId();
						if (isChecked) {
							if (clockId == 1) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));
							} else if (clockId == 2) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));

							} else if (clockId == 3) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));

							} else if (clockId == 4) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));

							} else if (clockId == 5) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));

							} else if (clockId == 6) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(1));

							}
						} else {
							if (clockId == 1) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));
							} else if (clockId == 2) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));

							} else if (clockId == 3) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));

							} else if (clockId == 4) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));

							} else if (clockId == 5) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));

							} else if (clockId == 6) {
								clockDAO.updateClockopenFlag(clockId,
										new ClockEntity(0));

							}
						}
						// The broadcast carries no extras, so it does not say which clock changed.
						ZeronerApplication.ALERT_FLAG = 1;
						Intent intent = new Intent(
								"com.kunket.ACTION_CLOCK_CLOCKID");
						mContext.sendBroadcast(intent);
					}
				});

		return convertView;
	}

}
