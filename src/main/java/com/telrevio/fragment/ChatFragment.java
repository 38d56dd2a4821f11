/*
 * Hosts a title bar with two tabs that swap a child fragment inside this fragment's
 * chat_child_fragment container. The left title shows a MessageFragment and the right title a
 * ContactlistFragment, and each click replaces whatever child is there. The right button opens
 * AddContactActivity, and the left button sends a show-menu broadcast through the activity.
 * titleView can only be used after ViewUtils.inject in onCreateView, which is why initView runs
 * there and not in onCreate.
 */
package com.telrevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevio.R;
import com.telrevio.activity.AddContactActivity;
import com.telrevio.view.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChatFragment extends BaseFragment {
    private Context context;
    private View v;
    private boolean viewFlag = true;
    private static final String TAG = "ChatFragment";
    /**
     * The child most recently put into the container; each tab click creates a fresh instance
     * rather than reusing this one.
     */
    Fragment fragment;
    private boolean typeFlag = true ;
    @ViewInject(R.id.chat_title_bar)
    private TitleBarView titleView;
    
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity() ;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // With a null parent the layout's root layout params are not resolved against the
        // container passed in.
        v = inflater.inflate(R.layout.fragment_chat, null);
        // Fills the @ViewInject fields such as titleView from v; initView must come after this
        // call or titleView would still be null.
        ViewUtils.inject(this, v);
        initView(v) ;
        
        return v;
       
    }

    private void initView(View v)
    {
        
        titleView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
        titleView.getTitleLeft().performClick();
        titleView.setBtnRight(R.drawable.add);
        titleView.setBtnLeftOnclickListener(onClickListener);
        if (typeFlag)
        {
            titleView.setTitleLeft(R.string.chat_message);
            titleView.setTitleRight(R.string.chat_friends);
        }
        else 
        {
            titleView.setTitleLeft(R.string.chat_message);
            titleView.setTitleRight(R.string.chat_friends);
        }
        titleView.setBtnRightOnclickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getActivity(),
                        AddContactActivity.class));
                
            }
        });
        titleView.getTitleLeft().performClick();
        titleView.getTitleLeft().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Disabling the tapped title and enabling the other keeps the active tab from
                // being chosen again until the user switches.
                titleView.getTitleLeft().setEnabled(false) ;
                titleView.getTitleRight().setEnabled(true) ;
                FragmentManager fM = getChildFragmentManager() ;
                FragmentTransaction ft = fM.beginTransaction() ;
                fragment = new MessageFragment();
                // Both tabs replace into the same container with the same tag, so only one child
                // is attached at a time.
                ft.replace(R.id.chat_child_fragment, fragment, TAG) ;
                ft.commit();
                viewFlag = true;
            }
        });
        
        // This is the first click after the left listener is attached, so it commits the initial
        // MessageFragment and leaves the left title disabled.
        titleView.getTitleLeft().performClick();
        titleView.getTitleRight().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                titleView.getTitleLeft().setEnabled(true) ;
                titleView.getTitleRight().setEnabled(false) ;
                FragmentManager fM = getChildFragmentManager() ;
                FragmentTransaction ft = fM.beginTransaction() ;
                fragment = new ContactlistFragment();
                ft.replace(R.id.chat_child_fragment, fragment, TAG) ;
                ft.commit();
            }
        });
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            getActivity().sendBroadcast(new Intent("com.kunket.ACTION_SHOW_MENU"));
        }
    };
}
