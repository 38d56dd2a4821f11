/*
 * Hosts three child fragments in one container and switches among them from the tab views. Each
 * fragment is created on its first selection and afterwards only hidden or shown, so its state
 * survives tab changes. The performClick in onCreateView makes Health the first tab shown.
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
 * The main screen's content: the Health, Chat and Found tabs at the bottom, each tab's fragment
 * created once and then shown or hidden in content_child_fragment.
 */
public class ContentFragment extends BaseFragment implements OnClickListener {
	@ViewInject(R.id.tab_health)
	private TextView tabHealth;
	@ViewInject(R.id.tab_chat)
	private TextView tabChat;
	@ViewInject(R.id.tab_found)
	private TextView tabFound;

	private HealthFragment healthFragment;
	private ChatFragment chatFragment;
	private FoundFragment foundFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_content, null);
		ViewUtils.inject(this, v);
		tabHealth.setOnClickListener(this);
		tabChat.setOnClickListener(this);
		tabFound.setOnClickListener(this);
		tabHealth.performClick();
		return v;
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// Every existing child is hidden first, so after commit only the chosen one is visible.
		if (healthFragment != null) {
			transaction.hide(healthFragment);
		}
		if (chatFragment != null) {
			transaction.hide(chatFragment);
		}
		if (foundFragment != null) {
			transaction.hide(foundFragment);
		}
		// Selected state drives the tab look; exactly one tab ends selected.
		tabHealth.setSelected(v == tabHealth);
		tabChat.setSelected(v == tabChat);
		tabFound.setSelected(v == tabFound);
		if (v == tabHealth) {
			if (healthFragment == null) {
				healthFragment = new HealthFragment();
				// A new fragment is added rather than shown, because add leaves it visible.
				transaction.add(R.id.content_child_fragment, healthFragment);
			} else {
				transaction.show(healthFragment);
			}
		} else if (v == tabChat) {
			if (chatFragment == null) {
				chatFragment = new ChatFragment();
				transaction.add(R.id.content_child_fragment, chatFragment);
			} else {
				transaction.show(chatFragment);
			}
		} else {
			if (foundFragment == null) {
				foundFragment = new FoundFragment();
				transaction.add(R.id.content_child_fragment, foundFragment);
			} else {
				transaction.show(foundFragment);
			}
		}
		transaction.commit();
	}
}
