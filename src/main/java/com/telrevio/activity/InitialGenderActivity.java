/*
 * Collects the first profile of an account (gender, height, weight and step target) through
 * dialogs. Each confirmed choice updates person or target and redraws the four rows. Done stores
 * the profile and target in UserConfig, broadcasts the target change, then signs in with the
 * stored email and password. Only a successful login goes on to
 * PeronerCenter_activity.saveAndSend, and only a successful profile send opens the main screen and
 * closes this one. On other results the user stays here and can press Done again.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.telrevio.R;
import com.telrevio.common.UI;
import com.telrevio.moldel.Login;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;
import com.telrevio.view.SelectinfoView;
import com.telrevio.widgets.dialog.GenderDialog;
import com.telrevio.widgets.dialog.HeightDialog;
import com.telrevio.widgets.dialog.SprotTargetDialog;
import com.telrevio.widgets.dialog.WeightDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The first profile of a new account (after registering, or when the server holds none):
 * gender, height, weight and step target. Done keeps it in UserConfig, signs in to get the
 * account's uid, sends it with edtProfile and opens the main screen.
 */
public class InitialGenderActivity extends BaseActivity {
	@ViewInject(R.id.initial_gender)
	private SelectinfoView genderView;
	@ViewInject(R.id.initial_height)
	private SelectinfoView heightView;
	@ViewInject(R.id.initial_weight)
	private SelectinfoView weightView;
	@ViewInject(R.id.initial_target)
	private SelectinfoView targetView;

	private Context mContext;
	private PersonInfo person;
	private String target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_gender);
		ViewUtils.inject(this);
		mContext = this;
		setTitleText(R.string.screens_initial_title);
		// The back button is hidden, so this screen is left only through Done.
		backTo.setVisibility(View.INVISIBLE);
		// Starts from the profile stored on the device, so reopening the screen shows earlier
		// choices.
		person = PeronerCenter_activity.readPerson(this);
		// With no stored target, the step target starts at 10000.
		target = getUserConfig().getTaget_step() == null ? "10000" : getUserConfig().getTaget_step();
		genderView.setLaberText(getString(R.string.screens_gender));
		heightView.setLaberText(getString(R.string.activity_personcenter_height));
		weightView.setLaberText(getString(R.string.activity_personcenter_weight));
		targetView.setLaberText(getString(R.string.title_steps_target));
		show();
	}

	private void show() {
		// The PeronerCenter_activity helpers turn stored values into display text. The flag picks
		// height (true) or weight (false).
		genderView.setMessageText(PeronerCenter_activity.genderText(this, person.getGender()));
		heightView.setMessageText(PeronerCenter_activity.shown(this, person.getHeight(), true));
		weightView.setMessageText(PeronerCenter_activity.shown(this, person.getWeight(), false));
		targetView.setMessageText(target);
	}

	@OnClick(R.id.initial_gender)
	public void toGender(View v) {
		GenderDialog dialog = new GenderDialog(this);
		dialog.setOnGenderConfirmListener(new GenderDialog.OnGenderConfirmListener() {
			@Override
			public void OnConfirm(boolean isBoy) {
				person.setGender(isBoy ? "male" : "female");
				show();
			}
		});
		dialog.show();
	}

	@OnClick(R.id.initial_height)
	public void toHeight(View v) {
		HeightDialog dialog = new HeightDialog(this);
		dialog.setOnHeightConfirmListener(new HeightDialog.OnHeightConfirmListener() {
			@Override
			public void OnConfirm(String height) {
				// The dialog's text is turned into its stored form before it goes into person.
				person.setHeight(PeronerCenter_activity.stored(mContext, height, true));
				show();
			}
		});
		dialog.show();
	}

	@OnClick(R.id.initial_weight)
	public void toWeight(View v) {
		WeightDialog dialog = new WeightDialog(this);
		dialog.setOnWeightConfirmListener(new WeightDialog.OnWeightConfirmListener() {
			@Override
			public void OnWeightConfirm(String weight) {
				person.setWeight(PeronerCenter_activity.stored(mContext, weight, false));
				show();
			}
		});
		dialog.show();
	}

	@OnClick(R.id.initial_target)
	public void toTarget(View v) {
		SprotTargetDialog dialog = new SprotTargetDialog(this);
		dialog.setOnTargetConfirmListener(new SprotTargetDialog.OnTargetConfirmListener() {
			@Override
			public void OnTargetConfirm(String steps) {
				target = steps;
				show();
			}
		});
		dialog.show();
	}

	@OnClick(R.id.initial_done)
	public void toDone(View v) {
		// UserConfig is written before any network call, so the choices are kept even if the
		// sign-in fails.
		getUserConfig().setUserInfo(person.toJson());
		getUserConfig().setGender(person.getGender());
		getUserConfig().setTaget_step(target);
		getUserConfig().setSpalish(false);
		saveUserConfig();
		// The broadcast tells listeners that the step target changed.
		sendBroadcast(new Intent("com.kunket.ACTION_TARGET_STEPS"));

		Login login = new Login();
		login.setEmail(getUserConfig().getUserName());
		login.setPassword(getUserConfig().getPassword());
		// The login body is the Login JSON, Base64-encoded and sent as the "login" call.
		String logInfoB64e = Base64.encode(login.toJson().getBytes());
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(this,
				R.string.message_login_loading, R.string.message_login_success, true,
				loginListener);
		task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam("login",
				Utils.getRequestMap("login", logInfoB64e)));
	}

	private QueryNetworkDataAsyncTask.OnTaskEndedListener loginListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
			// Result codes: 0 is success, -3 is a network error, and any other value shows a login
			// error.
			if (result == 0) {
				// logged in, as Login_activity marks it: the next start goes to the main screen
				getUserConfig().setFirst(true);
				// profileListener decides whether the screen moves on.
				PeronerCenter_activity.saveAndSend(mContext, person, profileListener);
			} else if (result == -3) {
				Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private QueryNetworkDataAsyncTask.OnTaskEndedListener profileListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
			// A result that is neither 0 nor -3 shows nothing and leaves the user on this screen.
			if (result == 0) {
				UI.startMain(InitialGenderActivity.this);
				finish();
			} else if (result == -3) {
				Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
