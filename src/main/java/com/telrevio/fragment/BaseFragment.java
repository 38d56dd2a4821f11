/*
 * Fragment base that gives subclasses an onBackPressed hook, empty by default.
 */
package com.telrevio.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
	
	public void onBackPressed(){
		
	}
}
