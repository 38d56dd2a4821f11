/*
 * Shows the map settings screen with two preference toggles, speech and stop, and a back button
 * that closes the activity. Both toggles get change listeners that take no action.
 */
package com.telrevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.telrevio.R;
import com.telrevio.view.CheckPrefView;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MapSetActivity extends BaseActivity {


    private CheckPrefView speech, stop;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_set);
        mContext = this;

        speech = (CheckPrefView) findViewById(R.id.map_set_speech);
        stop = (CheckPrefView) findViewById(R.id.map_set_stop);

        speech.setOnCheckedChangeListener(speechChangeListener);
        stop.setOnCheckedChangeListener(stopChangeListener);
        setTitleText(R.string.action_settings);
    }

    /**
     * This is bound to the back button through the xUtils OnClick annotation, not wired in
     * onCreate.
     */
    @OnClick(R.id.button_back_menu)
    public void backTomenu(View view) {
        finish();
    }


    /**
     * Switching the speech toggle changes nothing in this activity.
     */
    private CompoundButton.OnCheckedChangeListener speechChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // No action on toggle
        }
    };

    /**
     * Switching the stop toggle likewise triggers nothing here.
     */
    private CompoundButton.OnCheckedChangeListener stopChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // No action on toggle
        }
    };
}
