/*
 * Shows the fragment_found layout, inflated with no parent view, and has no other behaviour or
 * state.
 */
package com.telrevio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevio.R;

public class FoundFragment extends Fragment{

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_found, null);
		return view;
	}
}
