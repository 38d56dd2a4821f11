/*
 * Switches among four trend charts in one container from four tab views; each chart fragment is
 * created on its first selection and then only hidden or shown, and the steps tab is chosen when
 * the view is built. Each click hides every existing chart, marks only the clicked tab selected
 * and shows the chosen chart, all in one transaction.
 */
package com.telrevio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevio.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * The sport trend page opened from the health tab's history title: steps, calories, distance and
 * sport time, one tab each, the chosen trend shown in tend_child_fragment.
 */
public class TendFragment extends BaseFragment implements OnClickListener {
	@ViewInject(R.id.tend_steps)
	private TextView tendSteps;
	@ViewInject(R.id.tend_calories)
	private TextView tendCalories;
	@ViewInject(R.id.tend_distance)
	private TextView tendDistance;
	@ViewInject(R.id.tend_time)
	private TextView tendTime;

	private StepsFragment stepsFragment;
	private CaloriesFragment caloriesFragment;
	private DistanceFragment distanceFragment;
	private ClockFragment clockFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tend, null);
		ViewUtils.inject(this, v);
		tendSteps.setOnClickListener(this);
		tendCalories.setOnClickListener(this);
		tendDistance.setOnClickListener(this);
		tendTime.setOnClickListener(this);
		tendSteps.performClick();
		return v;
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// Charts not yet created are null in this array and skipped, so hiding works before all
		// four exist.
		Fragment[] all = { stepsFragment, caloriesFragment, distanceFragment, clockFragment };
		for (Fragment f : all) {
			if (f != null) {
				transaction.hide(f);
			}
		}
		// Exactly one tab ends selected.
		tendSteps.setSelected(v == tendSteps);
		tendCalories.setSelected(v == tendCalories);
		tendDistance.setSelected(v == tendDistance);
		tendTime.setSelected(v == tendTime);
		Fragment shown;
		// Any view other than the first three maps to the sport time chart.
		if (v == tendSteps) {
			if (stepsFragment == null) {
				stepsFragment = new StepsFragment();
				transaction.add(R.id.tend_child_fragment, stepsFragment);
			}
			shown = stepsFragment;
		} else if (v == tendCalories) {
			if (caloriesFragment == null) {
				caloriesFragment = new CaloriesFragment();
				transaction.add(R.id.tend_child_fragment, caloriesFragment);
			}
			shown = caloriesFragment;
		} else if (v == tendDistance) {
			if (distanceFragment == null) {
				distanceFragment = new DistanceFragment();
				transaction.add(R.id.tend_child_fragment, distanceFragment);
			}
			shown = distanceFragment;
		} else {
			if (clockFragment == null) {
				clockFragment = new ClockFragment();
				transaction.add(R.id.tend_child_fragment, clockFragment);
			}
			shown = clockFragment;
		}
		// show also runs on a fragment just added in this transaction; since the hide loop ran
		// first, the chosen chart ends visible whether it is new or reused.
		transaction.show(shown);
		transaction.commit();
	}
}
