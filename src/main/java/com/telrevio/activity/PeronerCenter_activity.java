/*
 * Loads the profile once into person on create, fills the labelled rows from it, and opens a
 * dialog or another screen for each row tap. Every confirmed edit of nickname, gender, birthday,
 * height, weight or step target updates person, or UserConfig for the target, and goes through
 * changed(). That redraws all rows and then calls saveAndSend, so storage and server get the whole
 * profile each time. Height and weight are kept in centimetres and kilograms and converted only
 * for display and input. Photo and binding replies arrive in onActivityResult, and the photo is
 * uploaded apart from the profile.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.moldel.EdtProfile;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.Savemembericon;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.view.RoundImageView;
import com.telrevio.view.SelectImageInfoView;
import com.telrevio.view.SelectinfoView;
import com.telrevio.widgets.dialog.CameraDialog;
import com.telrevio.widgets.dialog.DatetimeDialog;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.telrevio.widgets.dialog.GenderDialog;
import com.telrevio.widgets.dialog.HeightDialog;
import com.telrevio.widgets.dialog.SprotTargetDialog;
import com.telrevio.widgets.dialog.WeightDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 个人中心: shows the profile kept in UserConfig (photo, nickname, gender, birthday, height,
 * weight, step target, bound e-mail and phone); each change is saved there and sent to the server
 * (edtProfile, the photo through savemembericon), and the menu is told of a new photo or nickname.
 */
public class PeronerCenter_activity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult; the binding reply is recognised by its result code
	 * 120 rather than by REQUEST_BINDING.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_BINDING = 3;

	@ViewInject(R.id.person_photo)
	private RoundImageView personPhoto;
	@ViewInject(R.id.person_photo_select)
	private SelectImageInfoView photoSelect;
	@ViewInject(R.id.person_nickname)
	private SelectinfoView nicknameView;
	@ViewInject(R.id.person_gender)
	private SelectinfoView genderView;
	@ViewInject(R.id.person_birthday)
	private SelectinfoView birthdayView;
	@ViewInject(R.id.person_height)
	private SelectinfoView heightView;
	@ViewInject(R.id.person_weight)
	private SelectinfoView weightView;
	@ViewInject(R.id.person_target)
	private SelectinfoView targetView;
	@ViewInject(R.id.person_email)
	private SelectinfoView emailView;
	@ViewInject(R.id.person_phone)
	private SelectinfoView phoneView;

	/**
	 * Lets the dialog listeners' anonymous classes reach this activity for Toast and UserConfig
	 * calls.
	 */
	private Context mContext;
	/**
	 * The profile being edited; every dialog writes into it before changed() saves it.
	 */
	private PersonInfo person;
	/**
	 * Kept as a field so onDestroy can dismiss it if the screen closes while it is open.
	 */
	private DatetimeDialog birthdayDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		ViewUtils.inject(this);
		mContext = this;
		setTitleText(R.string.screens_person_center);
		// readPerson runs before showProfile so every row has a value, defaults included.
		person = readPerson(this);
		photoSelect.setLaberImageText(getString(R.string.screens_photo));
		nicknameView.setLaberText(getString(R.string.screens_nickname));
		genderView.setLaberText(getString(R.string.screens_gender));
		birthdayView.setLaberText(getString(R.string.screens_birthday));
		heightView.setLaberText(getString(R.string.activity_personcenter_height));
		weightView.setLaberText(getString(R.string.activity_personcenter_weight));
		targetView.setLaberText(getString(R.string.title_steps_target));
		emailView.setLaberText(getString(R.string.binding_eamil));
		phoneView.setLaberText(getString(R.string.binding_phone));
		showProfile();
	}

	/** The stored profile, with the first profile's defaults for what is not set yet. */
	static PersonInfo readPerson(Context context) {
		PersonInfo person = null;
		// The profile is stored as JSON; a missing or empty string, or JSON that parses to null,
		// gives a fresh PersonInfo that the defaults below then fill.
		String info = UserConfig.getInstance(context).getUserInfo();
		if (!TextUtils.isEmpty(info)) {
			person = new Gson().fromJson(info, PersonInfo.class);
		}
		if (person == null) {
			person = new PersonInfo();
		}
		// The nickname falls back first to the registration nickname, then to the user name.
		if (TextUtils.isEmpty(person.getNickName())) {
			String nick = UserConfig.getInstance(context).getRegNickName();
			person.setNickName(TextUtils.isEmpty(nick) ? UserConfig.getInstance(context)
					.getUserName() : nick);
		}
		if (TextUtils.isEmpty(person.getGender())) {
			person.setGender(UserConfig.getInstance(context).getGender());
		}
		// The defaults of 170 cm, 60 kg and 1990-01-01 keep the later Float.parseFloat and date
		// parsing from ever getting an empty value.
		if (TextUtils.isEmpty(person.getHeight())) {
			person.setHeight("170");
		}
		if (TextUtils.isEmpty(person.getWeight())) {
			person.setWeight("60");
		}
		if (TextUtils.isEmpty(person.getBirthday())) {
			person.setBirthday("1990-01-01");
		}
		return person;
	}

	/** A height (feet) or weight (pounds) picked in English units as kept: whole centimetres or kilograms. */
	static String stored(Context context, String value, boolean height) {
		// Example in English units: a height of 5.5 ft gives round(5.5 × 30.48 = 167.64) = 168 cm,
		// and a weight of 150 lb gives round(150 × 0.4536 = 68.04) = 68 kg. In metric units the
		// picked text is kept unchanged.
		return UserConfig.getInstance(context).isEnglishUnit() ? String.valueOf(Math.round(Float.parseFloat(value)
				* (height ? 30.48f : 0.4536f))) : value;
	}

	/** A kept height or weight as shown: in English units in feet (to the picker's 0.05) or pounds. */
	static String shown(Context context, String value, boolean height) {
		if (!UserConfig.getInstance(context).isEnglishUnit()) {
			return value;
		}
		// Height: 168 cm / 30.48 = 5.512 ft, times 20 = 110.24, rounded to 110, divided by 20
		// gives 5.50, printed with two decimals under Locale.US so the separator is a dot. Weight:
		// 68 / 0.4536 = 149.9, rounded to 150 lb. A picked 5.5 ft or 150 lb thus comes back
		// unchanged after stored and shown.
		return height ? String.format(Locale.US, "%.2f", Math.round(Float.parseFloat(value) / 30.48f * 20) / 20f)
				: String.valueOf(Math.round(Float.parseFloat(value) / 0.4536f));
	}

	/** The gender as shown: male or female. */
	static String genderText(Context context, String gender) {
		// Any value other than exactly "female", null included, shows as male.
		return context.getString("female".equals(gender) ? R.string.screens_female
				: R.string.screens_male);
	}

	/**
	 * Keeps the profile in UserConfig and sends it to the server; listener may be null.
	 */
	static void saveAndSend(Context context, PersonInfo person,
			QueryNetworkDataAsyncTask.OnTaskEndedListener listener) {
		UserConfig config = UserConfig.getInstance(context);
		// Local storage is written and saved before the request starts, so the change stays on the
		// phone even if the upload fails. Gender is also copied into its own UserConfig field,
		// which readPerson uses as its fallback.
		config.setUserInfo(person.toJson());
		config.setGender(person.getGender());
		config.save(context);

		EdtProfile profile = new EdtProfile();
		profile.setUid(config.getNewUID());
		profile.setPassword(config.getPassword());
		profile.setNickname(person.getNickName());
		profile.setIcon(config.getPhotoURL());
		// Height and weight must parse as numbers here, or Float.parseFloat throws before anything
		// is sent.
		profile.setHeight(Float.parseFloat(person.getHeight()));
		profile.setWeight(Float.parseFloat(person.getWeight()));
		profile.setBirthday(person.getBirthday());
		profile.setGender(person.getGender());
		// These three settings are sent with the same fixed values on every profile save.
		profile.setMeetset("5");
		profile.setClockset("8:00");
		profile.setSecretset("0");
		profile.setBdaddress(config.getDerviceAddress());
		// The profile JSON is Base64-encoded and sent as the edtProfile request; the task shows
		// the loading and success strings and gets listener, which may be null.
		String edPersonstr = Base64.encode(profile.toJson().getBytes());
		HashMap<String, Object> requestParams = Utils.getRequestMap("edtProfile", edPersonstr);
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context,
				R.string.person_loading, R.string.person_loading_success, false, listener);
		task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam("edtProfile",
				requestParams));
	}

	private void showProfile() {
		// Without a stored photo the layout's own image stays.
		Bitmap bm = Util.stringtoBitmap(getUserConfig().getBitmap());
		if (bm != null) {
			personPhoto.setImageBitmap(bm);
		}
		nicknameView.setMessageText(person.getNickName());
		genderView.setMessageText(genderText(this, person.getGender()));
		birthdayView.setMessageText(person.getBirthday());
		heightView.setMessageText(shown(this, person.getHeight(), true));
		weightView.setMessageText(shown(this, person.getWeight(), false));
		// A target that was never set shows as 10000 without being stored.
		targetView.setMessageText(getUserConfig().getTaget_step() == null ? "10000"
				: getUserConfig().getTaget_step());
		// An empty e-mail or phone shows the no_binding text, which toBinding then passes on as
		// the current content.
		emailView.setMessageText(TextUtils.isEmpty(getUserConfig().getEmail())
				? getString(R.string.no_binding) : getUserConfig().getEmail());
		phoneView.setMessageText(TextUtils.isEmpty(getUserConfig().getPhone())
				? getString(R.string.no_binding) : getUserConfig().getPhone());
	}

	private void changed() {
		// Redraws first, then saves and sends, so the screen shows the edit while the upload runs;
		// no listener is passed, so nothing here reacts to the server's answer.
		showProfile();
		saveAndSend(this, person, null);
	}

	@OnClick(R.id.person_nickname)
	public void toNickname(View v) {
		final EditText input = new EditText(this);
		input.setSingleLine(true);
		input.setText(person.getNickName());
		new android.app.AlertDialog.Builder(this).setTitle(R.string.screens_nickname)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String nick = input.getText().toString().trim();
						// The nickname is trimmed; a blank one only shows a toast and leaves
						// person unchanged, and the dialog still closes.
						if (TextUtils.isEmpty(nick)) {
							Toast.makeText(mContext, R.string.screens_nickname_null,
									Toast.LENGTH_SHORT).show();
							return;
						}
						person.setNickName(nick);
						changed();
						// The broadcast carries the new nickname so the menu can show it; it goes
						// out after the local save.
						Intent intent = new Intent("com.kunket.ACTION_PERSONCENTER_USER_NICKNAME");
						intent.putExtra("nickName", nick);
						sendBroadcast(intent);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@OnClick(R.id.person_gender)
	public void toGender(View v) {
		GenderDialog dialog = new GenderDialog(this);
		dialog.setOnGenderConfirmListener(new GenderDialog.OnGenderConfirmListener() {
			@Override
			public void OnConfirm(boolean isBoy) {
				// Gender is stored as the English words male or female, the values genderText
				// reads.
				person.setGender(isBoy ? "male" : "female");
				changed();
			}
		});
		dialog.show();
	}

	@OnClick(R.id.person_birthday)
	public void toBirthday(View v) {
		// One formatter both parses the current birthday to seed the picker and formats the chosen
		// date, so the stored form stays yyyy-MM-dd.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date birthday = null;
		try {
			birthday = format.parse(person.getBirthday());
		} catch (ParseException e) {
			// an unreadable birthday starts the picker at today
		}
		birthdayDialog = new DatetimeDialog(this, birthday, DatetimePickerView.Type.DATE);
		birthdayDialog.setOnConfirmListener(new DatetimeDialog.OnConfirmListener() {
			@Override
			public void OnConfirm(Date date, String dateStr) {
				person.setBirthday(format.format(date));
				changed();
			}
		});
		birthdayDialog.show();
	}

	@OnClick(R.id.person_height)
	public void toHeight(View v) {
		HeightDialog dialog = new HeightDialog(this);
		dialog.setOnHeightConfirmListener(new HeightDialog.OnHeightConfirmListener() {
			@Override
			public void OnConfirm(String height) {
				// The picked value is converted to centimetres before it is kept; see stored.
				person.setHeight(stored(mContext, height, true));
				changed();
			}
		});
		dialog.show();
	}

	@OnClick(R.id.person_weight)
	public void toWeight(View v) {
		WeightDialog dialog = new WeightDialog(this);
		dialog.setOnWeightConfirmListener(new WeightDialog.OnWeightConfirmListener() {
			@Override
			public void OnWeightConfirm(String weight) {
				person.setWeight(stored(mContext, weight, false));
				changed();
			}
		});
		dialog.show();
	}

	@OnClick(R.id.person_target)
	public void toTarget(View v) {
		SprotTargetDialog dialog = new SprotTargetDialog(this);
		dialog.setOnTargetConfirmListener(new SprotTargetDialog.OnTargetConfirmListener() {
			@Override
			public void OnTargetConfirm(String target) {
				// The step target is kept in UserConfig, not in person; the broadcast with flag 1
				// goes out before changed() redraws the rows and resends the profile.
				getUserConfig().setTaget_step(target);
				getUserConfig().save(mContext);
				Intent intent = new Intent("com.kunket.ACTION_TARGET_STEPS");
				intent.putExtra("flag", 1);
				sendBroadcast(intent);
				changed();
			}
		});
		dialog.show();
	}

	@OnClick(R.id.person_email)
	public void toEmail(View v) {
		// Type 1 means e-mail and 2 phone; the shown text, possibly the no_binding label, is the
		// starting content.
		toBinding(1, emailView.getMessageText());
	}

	@OnClick(R.id.person_phone)
	public void toPhone(View v) {
		toBinding(2, phoneView.getMessageText());
	}

	private void toBinding(int type, String content) {
		Intent intent = new Intent(this, BindingEmailActivity.class);
		intent.putExtra("Type", type);
		intent.putExtra("content", content);
		startActivityForResult(intent, REQUEST_BINDING);
	}

	@OnClick(R.id.person_photo_select)
	public void toPhoto(View v) {
		CameraDialog dialog = new CameraDialog(this);
		dialog.setOnCameraConfirmListener(new CameraDialog.OnCameraConfirmListener() {
			@Override
			public void OnConfirm(boolean isCamera) {
				// The camera intent names no output file, so its result carries only the small
				// bitmap in the data extra.
				if (isCamera) {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
							REQUEST_CAMERA);
				} else {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 120 marks a binding reply whatever the request code. A reply whose content
		// is the no_binding text stores nothing but still redraws; bindingtype defaults to 1,
		// e-mail.
		if (resultCode == 120 && data != null) {
			String content = data.getStringExtra("bindingcontent");
			if (!getString(R.string.no_binding).equals(content)) {
				if (data.getIntExtra("bindingtype", 1) == 1) {
					getUserConfig().setEmail(content);
				} else {
					getUserConfig().setPhone(content);
				}
				saveUserConfig();
			}
			showProfile();
		} else if (resultCode == RESULT_OK && data != null) {
			Bitmap bm = null;
			// A picked image is decoded from its content URI; a read or decode failure is logged
			// and leaves bm null, so nothing changes.
			if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
				bm = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
				try {
					InputStream in = getContentResolver().openInputStream(data.getData());
					bm = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bm != null) {
				setPhoto(bm);
			}
		}
	}

	/**
	 * Scales the photo down to at most 200 px, keeps it, shows it here and in the menu and
	 * uploads it.
	 */
	private void setPhoto(Bitmap bm) {
		// Scales so the longer side becomes 200 px with integer arithmetic: an 800 × 600 photo
		// becomes 800·200/800 = 200 by 600·200/800 = 150. Photos already within 200 px are kept as
		// they are.
		int max = Math.max(bm.getWidth(), bm.getHeight());
		if (max > 200) {
			bm = Bitmap.createScaledBitmap(bm, bm.getWidth() * 200 / max,
					bm.getHeight() * 200 / max, true);
		}
		// The same encoded string is stored, broadcast to the menu as userphoto and sent as the
		// icon, in that order.
		String strBitmap = Util.bitmaptoString(bm);
		getUserConfig().setBitmap(strBitmap);
		saveUserConfig();
		personPhoto.setImageBitmap(bm);
		Intent intent = new Intent("com.kunket.ACTION_PERSONCENTER_USER_PHOTO");
		intent.putExtra("userphoto", strBitmap);
		sendBroadcast(intent);

		Savemembericon member = new Savemembericon();
		member.setUid(getUserConfig().getNewUID());
		member.setPassword(getUserConfig().getPassword());
		member.setIcon(strBitmap);
		String memberB64e = Base64.encode(member.toJson().getBytes());
		// The photo goes as its own savemembericon request, not through saveAndSend, and nothing
		// waits for its answer.
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(this,
				R.string.person_loading, R.string.person_loading_success, false, null);
		task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam("edtProfileUserphoto",
				Utils.getRequestMap("savemembericon", memberB64e)));
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the birthday dialog keeps it from outliving the activity's window.
		if (birthdayDialog != null) {
			birthdayDialog.dismiss();
		}
		super.onDestroy();
	}
}
