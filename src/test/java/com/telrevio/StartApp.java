package com.telrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.bluebooth.DfuBootloader;
import com.telrevio.common.RecorderService;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.telrevio.receiver.NotificationMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The app's start in its host (Robolectric): `mvn -q test -Pstart`. Starts the stub server, builds the application and
 * the manifest's launcher activity as the system does, and keeps the activities it starts as a back stack: the top one
 * takes the taps; when it finishes, the one under it comes back with the result it set. Intents for other apps (album,
 * camera) are answered as the system's picker would, services the app starts or binds are created and run, dialogs and
 * pop-up windows are shown after their screen. Each screen's visible texts are printed and a PNG of it is saved under
 * target/screens/. The taps given in -Dtaps (view id names or shown texts, comma separated; default: the new user's way
 * through the guide) are made in order on the top screen, each followed by a picture; a view on a later page of a pager
 * is reached by paging, as a person swipes. The outside world's input comes from the command line: the band's figures
 * (-Dband), the server's versions (-Dapp, -Dfirmware, -Dlab) and steps among the taps (band:, gps:, notify:, call:,
 * wait:), as the README says. The system's settings screens for the app's notification access and its accessibility
 * service are answered as the person there does (turned on, then back); long: presses a view long, =text types into
 * the shown text field. The run ends with what the stub server holds of the user and the QQ health reports it took.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	private static final File DIR = new File("target/screens");

	/** The started activities, the top one last, and the intents (with request codes) that started them. */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private static final List<IntentForResult> requests = new ArrayList<IntentForResult>();
	private static int screen;
	private static int tapped;

	@Test
	public void start() throws Exception {
		// The stub server is up before anything in the app runs, so the first requests find it.
		server = StubServerRunner.start();
		// frames come only as time passes (see advance), so that the screens' endless view animations end no wait
		ShadowChoreographer.setPaused(true);
		// the host phone has Bluetooth LE, switched on, and a back camera (CameraInfo's facing is the back one)
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// alarms go off as their time comes
		ShadowAlarmManager.setAutoSchedule(true);
		// a service that the app binds is created and bound, handing its binder to the connection, as the system does
		System.setProperty("robolectric.bindRealServices", "true");
		// -Dband: the wristband stand-in is in range ("on", or its figures: steps:5234,sleep:on,model:I5+) and answers
		// the app's scans and writes, printing each write
		band = System.getProperty("band") != null ? BandStandIn.switchOn(System.getProperty("band")) : null;
		// the app's ring as the app makes it, once the host's player knows the song's length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		ZeronerApplication.mPlayer = MediaPlayer.create(app, R.raw.song);
		// an app built for API 22 has the permissions it asks for from its install
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// the server's versions: -Dapp=VERSION[:notes, '$' between lines], -Dfirmware=MODEL:VERSION, -Dlab=ACCOUNT
		if (System.getProperty("app") != null) {
			// A limit of 2 keeps any later colons in the notes, so "2.1:a:b$c" gives version "2.1"
			// and notes "a:b$c". The payload is the bytes of "app 2.1".
			String[] version = System.getProperty("app").split(":", 2);
			server.putApp(version[0], version.length > 1 ? version[1] : "", ("app " + version[0]).getBytes());
		}
		if (System.getProperty("firmware") != null) {
			// This needs MODEL:VERSION with an integer version. Without the colon or the number,
			// the run throws here.
			String[] firmware = System.getProperty("firmware").split(":", 2);
			server.putFirmware(firmware[0], Integer.parseInt(firmware[1]), DfuBootloader.firmware(Integer.parseInt(firmware[1])));
		}
		// The lab account is offered to the server each round until putLab accepts it; then it is
		// cleared.
		lab = System.getProperty("lab");
		List<String> taps = new ArrayList<String>();
		// a gps step keeps its commas: gps:LAT,LON;LAT,LON...
		Matcher step = Pattern.compile("gps:[-0-9.,;]*[0-9]|[^,]+").matcher(System.getProperty("taps", "guide_three_gos"));
		while (step.find()) {
			taps.add(step.group());
		}
		DIR.mkdirs();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// the phone's other apps with a launcher entry, an SMS app among them
		for (String[] other : new String[][] { { "com.android.mms", "Messages" }, { "com.tencent.mobileqq", "QQ" },
				{ "com.tencent.mm", "WeChat" }, { "com.android.calendar", "Calendar" } }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = other[0];
			// Each entry is the package plus ".Main", listed as a launcher activity under its
			// label.
			info.activityInfo.name = other[0] + ".Main";
			info.nonLocalizedLabel = other[1];
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		}
		// A request code of -1 means no one waits for a result; results are only delivered for
		// codes of 0 or more.
		open(new IntentForResult(launch, -1));
		// The run ends when the stack is empty, after 40 screens, or after 20 rounds of 500 ms in
		// a row with no start, finish or step taken.
		for (int quiet = 0; !stack.isEmpty() && screen <= 40 && quiet < 20; quiet++) {
			advance(500);
			toast();
			services();
			if (lab != null && server.putLab(lab, true)) {
				lab = null;
			}
			// a screen under the top one that finished is gone
			for (int i = stack.size() - 2; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					stack.remove(i).destroy();
					requests.remove(i);
				}
			}
			Activity top = stack.get(stack.size() - 1).get();
			// A start is handled before a finish. If an activity starts another and finishes, the
			// new one opens, and the finished one is swept next round without handing on a result.
			IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			if (started != null) {
				quiet = 0;
				open(started);
			} else if (top.isFinishing()) {
				quiet = 0;
				back();
			} else if (!taps.isEmpty() && step(top, taps.get(0))) {
				taps.remove(0);
				quiet = 0;
				advance(500);
				// Pictures after taps are numbered -1, -2… within a screen, and the count restarts
				// on each new screen.
				show(top, "-" + (++tapped));
			}
		}
		// the screen as the run leaves it, after what came without a tap, and what the server holds of its user
		if (!stack.isEmpty()) {
			show(stack.get(stack.size() - 1).get(), "-last");
		}
		for (String kind : new String[] { "sport", "sleep", "tracks" }) {
			System.out.println("[server] " + kind + ": " + server.records(kind, UserConfig.getInstance(app).getNewUID()));
		}
		// and the QQ health reports it took (steps and sleep of a user logged in with QQ)
		System.out.println("[server] reports: " + server.reports());
	}

	/**
	 * Starts the activity of this intent on top of the stack, or, where it is meant for another app, answers it as
	 * that app would.
	 */
	private static void open(IntentForResult request) throws Exception {
		ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request.intent, 0);
		// With no explicit component, the intent goes to another app when nothing resolves it or
		// it resolves to another package. An explicit component is always taken for one of the
		// app's own activities.
		if (request.intent.getComponent() == null && (resolved == null
				|| !resolved.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName()))) {
			// a system settings screen for the app's access: the person there turns it on and comes back
			String access = access(request.intent);
			if (access != null) {
				System.out.println("[other app] " + request.intent + ": allowed, " + access);
				ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
				// The screen goes through pause, stop and restart as if covered by the settings
				// screen. It then gets RESULT_CANCELED with no data, as those screens return.
				top.pause().stop().restart();
				if (request.requestCode >= 0) {
					shadowOf(top.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
				}
				top.resume();
				advance(300);
				show(top.get(), "-" + (++tapped));
				return;
			}
			Intent answer = answer(request.intent);
			System.out.println("[other app] " + request.intent + (answer == null ? ": cancelled" : ": " + answer));
			// A request code of 0 or more marks startActivityForResult; only those get an answer.
			if (request.requestCode >= 0) {
				shadowOf(stack.get(stack.size() - 1).get()).receiveResult(request.intent,
						answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
			}
			advance(300);
			show(stack.get(stack.size() - 1).get(), "-" + (++tapped));
			return;
		}
		String name = request.intent.getComponent() != null ? request.intent.getComponent().getClassName()
				: resolved.activityInfo.name;
		// Class.forName throws if the component names a class the app doesn't have.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		// This is the system's order: the old screen pauses, the new one resumes, then the old one
		// stops.
		ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (under != null) {
			under.pause();
		}
		ActivityController<? extends Activity> created = Robolectric.buildActivity(type, request.intent).create().start()
				.postCreate(null).resume();
		// a service that the screen starts is up after the screen's launch (create, start, resume: its receivers are
		// there) and before its first layout, as the system orders them
		services();
		// visible() attaches the window, so the decor view has a size before the surface and the
		// picture.
		stack.add(created.visible());
		requests.add(request);
		if (under != null) {
			under.stop();
		}
		surface(stack.get(stack.size() - 1).get().getWindow().getDecorView());
		screen++;
		tapped = 0;
		advance(300);
		show(stack.get(stack.size() - 1).get(), "");
	}

	/** The top activity finished: the one under it comes back and gets the result that the finished one set. */
	private static void back() throws Exception {
		// Finishing screens directly under the done one are dropped with it and get no result.
		ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
		IntentForResult request = requests.remove(requests.size() - 1);
		// The result is delivered between restart and resume, as onActivityResult comes before
		// onResume on the system.
		done.pause();
		while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
			stack.remove(stack.size() - 1).destroy();
			requests.remove(requests.size() - 1);
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
			under.restart();
			if (request.requestCode >= 0) {
				shadowOf(under.get()).receiveResult(request.intent, shadowOf(done.get()).getResultCode(),
						shadowOf(done.get()).getResultIntent());
			}
			under.resume();
		}
		// The finished screen is only stopped and destroyed after the one under it has resumed.
		done.stop().destroy();
		// An empty stack leaves nothing to show, and the main loop then ends.
		if (!stack.isEmpty()) {
			screen++;
			tapped = 0;
			advance(300);
			show(stack.get(stack.size() - 1).get(), "");
		}
	}

	/**
	 * What another app gives back, as the system's picker would: the album (ACTION_PICK, GET_CONTENT) a content Uri of
	 * a small picture made here, the camera (ACTION_IMAGE_CAPTURE) that picture as the "data" extra; null (cancelled)
	 * from any other.
	 */
	private static Intent answer(Intent request) throws Exception {
		// One 96×96 picture, blue with a yellow circle, serves both the camera and the album.
		Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.rgb(40, 120, 200));
		Paint paint = new Paint();
		paint.setColor(Color.YELLOW);
		canvas.drawCircle(48, 40, 24, paint);
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
			// The camera's answer is the bitmap itself in "data", the thumbnail form with no
			// output Uri.
			return new Intent().putExtra("data", picture);
		}
		if (!Intent.ACTION_PICK.equals(request.getAction()) && !Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
			return null;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		// Each open of this Uri gets a fresh stream over the same PNG bytes, so the app can read
		// it more than once.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(bytes));
		return new Intent().setData(uri);
	}

	/**
	 * The system's settings screen for the app's notification access or its accessibility service, as the person there
	 * leaves it: the app's NotificationMonitor, or its RecorderService, added to the setting's list (accessibility
	 * switched on); what the setting now reads, or null for any other intent.
	 */
	private static String access(Intent request) {
		Class<?> service = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(request.getAction()) ? NotificationMonitor.class
				: Settings.ACTION_ACCESSIBILITY_SETTINGS.equals(request.getAction()) ? RecorderService.class : null;
		if (service == null) {
			return null;
		}
		Application app = RuntimeEnvironment.getApplication();
		String name = setting(service);
		String on = Settings.Secure.getString(app.getContentResolver(), name);
		// The component is appended with ':' only when it isn't already on, so repeated visits
		// don't list it twice.
		if (!on(service)) {
			on = (on == null || on.isEmpty() ? "" : on + ":") + new ComponentName(app, service).flattenToString();
			Settings.Secure.putString(app.getContentResolver(), name, on);
		}
		if (service == RecorderService.class) {
			// Accessibility counts as on only with both the listing and this switch, as on()
			// checks.
			Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		}
		return name + "=" + on;
	}

	/** The system setting that lists the app's services of this kind that are turned on. */
	private static String setting(Class<?> service) {
		// The notification listener key is written out as the string the system reads.
		return service == RecorderService.class ? Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES : "enabled_notification_listeners";
	}

	/** Whether the system's settings have this service of the app turned on (the system hands it events then). */
	private static boolean on(Class<?> service) {
		Application app = RuntimeEnvironment.getApplication();
		String list = Settings.Secure.getString(app.getContentResolver(), setting(service));
		// Entries are compared whole after splitting on ':', so another component whose name
		// contains this one doesn't count.
		return list != null && Arrays.asList(list.split(":")).contains(new ComponentName(app, service).flattenToString())
				&& (service != RecorderService.class
						|| Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1);
	}

	private static final Map<ComponentName, Service> services = new HashMap<ComponentName, Service>();
	private static int startId;

	/**
	 * Creates each service that the app started (or takes the one it bound) and hands it the start, as the system
	 * does; a service that stopped is destroyed.
	 */
	private static void services() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Stops are handled before starts, so a service stopped and started again gets a fresh
		// instance.
		for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null;) {
			Service service = services.remove(stop.getComponent());
			if (service != null) {
				service.onDestroy();
			}
		}
		// A copy is iterated because entries are removed inside the loop.
		for (Map.Entry<ComponentName, Service> e : new ArrayList<Map.Entry<ComponentName, Service>>(services.entrySet())) {
			if (shadowOf(e.getValue()).isStoppedBySelf()) {
				services.remove(e.getKey()).onDestroy();
			}
		}
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
			// A running service gets another onStartCommand without a new onCreate. A bound
			// instance is reused, so a bind and a start share one service.
			Service service = services.get(start.getComponent());
			if (service == null) {
				service = bound(start.getComponent());
			}
			if (service == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(start.getComponent().getClassName());
				service = Robolectric.buildService(type, start).create().get();
			}
			services.put(start.getComponent(), service);
			System.out.println("[service] " + start.getComponent().getShortClassName() + " started");
			// startId rises across all services, from 1.
			service.onStartCommand(start, 0, ++startId);
		}
	}

	/** The instance of this service that Robolectric made for a bind (robolectric.bindRealServices), if any. */
	private static Service bound(ComponentName component) throws Exception {
		// The private fields are read by name; if one is absent, getDeclaredField throws
		// NoSuchFieldException.
		Object real = field(ShadowInstrumentation.class, "realBoundServices").get(
				org.robolectric.shadow.api.Shadow.extract(ShadowInstrumentation.getInstrumentation()));
		// The record is null for a component that was never bound.
		Object record = ((Map<?, ?>) field(real.getClass(), "records").get(real)).get(component);
		return record == null ? null : (Service) field(record.getClass(), "service").get(record);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** A surface view gets its surface, as the system makes it when the view shows (a camera preview needs it). */
	private static void surface(View root) {
		// Only the first SurfaceView in depth-first order gets its surface.
		SurfaceView view = find(root, SurfaceView.class);
		if (view != null) {
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(view.getHolder());
			}
		}
	}

	private static BandStandIn band;

	private static CharSequence lastToast;

	/** Prints a toast when a new one shows. */
	private static void toast() {
		// Texts are compared by identity, so a new toast prints even with the same words as the
		// last, as long as its text is another object.
		if (ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != lastToast) {
			lastToast = ShadowToast.getTextOfLatestToast();
			System.out.println("[toast] " + lastToast);
		}
	}

	/**
	 * Makes one step of -Dtaps on the top screen; false if it can't be made yet. A special step is written
	 * "prefix:argument" (e.g. band:find) and is dispatched here by its prefix; any other step is a tap.
	 */
	private static boolean step(Activity activity, String step) throws Exception {
		// A limit of 2 keeps a second colon in the argument, as in notify:PKG:TEXT. A step with no
		// colon, or an unknown prefix, is tapped whole.
		String[] special = step.split(":", 2);
		Application app = RuntimeEnvironment.getApplication();
		switch (special.length == 2 ? special[0] : "") {
		case "band": // band:find asks the phone to ring, band:shutter presses the selfie shutter, band:zero: zero point
			System.out.println("[step] " + step);
			band.press("find".equals(special[1]) ? 2 : "zero".equals(special[1]) ? 5 : 1);
			advance(1000);
			// Prints "nothing" when the conversation has no message yet.
			if ("zero".equals(special[1])) { // the greeting sent to the chosen friend, as the chat service took it
				String friend = UserConfig.getInstance(app).getFriendnameId();
				EMMessage sent = EMChatManager.getInstance().getConversation(friend).getLastMessage();
				System.out.println("[chat] to " + friend + ": " + (sent == null ? "nothing" : sent.getBody().getMessage()));
				return true;
			}
			// When the pictures folder doesn't exist, list() is null and "null" prints.
			System.out.println("find".equals(special[1]) ? "[phone] ringing: " + ZeronerApplication.mPlayer.isPlaying()
					: "[phone] pictures: " + Arrays.toString(new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), "Zeroner").list()));
			return true;
		case "gps": // gps:LAT,LON;LAT,LON...: a run along the points at 3 m/s, with a fix each second as a GPS gives
			System.out.println("[step] " + step);
			double[] from = null;
			// The first point gives a single fix, since its distance is 0. Each later leg takes
			// round(d/3) seconds and at least 1, with points spaced evenly: a 30 m leg gives 10
			// fixes, 1 s apart.
			for (String point : special[1].split(";")) {
				double[] to = { Double.parseDouble(point.split(",")[0]), Double.parseDouble(point.split(",")[1]) };
				float[] metres = new float[1];
				if (from != null) {
					Location.distanceBetween(from[0], from[1], to[0], to[1], metres);
				}
				for (int i = 1, seconds = Math.max(1, Math.round(metres[0] / 3)); i <= seconds; i++) {
					Location fix = new Location(LocationManager.GPS_PROVIDER);
					fix.setLatitude(from == null ? to[0] : from[0] + (to[0] - from[0]) * i / seconds);
					fix.setLongitude(from == null ? to[1] : from[1] + (to[1] - from[1]) * i / seconds);
					fix.setAccuracy(5);
					// Both clocks have moved on by then, because advance parks real time as well
					// as moving the host clock.
					fix.setTime(System.currentTimeMillis());
					fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
					shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
					advance(1000);
				}
				from = to;
			}
			return true;
		case "notify": // notify:PACKAGE:TEXT, posted by that app (the earlier ones read), reaching the app's services
			// that the person turned on in the system's settings
			System.out.println("[step] " + step);
			String[] note = special[1].split(":", 2);
			Notification notification = new Notification.Builder(app, "c").setContentText(note[1]).build();
			notification.tickerText = note[1];
			// Both services are made on the first notify step and reused after.
			if (monitor == null) {
				monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
				recorder = Robolectric.buildService(RecorderService.class).create().get();
			}
			if (on(NotificationMonitor.class)) {
				// Cancelling first leaves this notification as the only active one, so it is at
				// index 0.
				monitor.cancelAllNotifications();
				shadowOf(monitor).addActiveNotification(note[0], 1, notification);
				monitor.onNotificationPosted(monitor.getActiveNotifications()[0]);
			}
			AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
			event.setPackageName(note[0]);
			event.getText().add(note[1]);
			if (on(RecorderService.class)) {
				recorder.onAccessibilityEvent(event);
			}
			advance(300);
			return true;
		case "call": // call:NUMBER rings the phone
			System.out.println("[step] " + step);
			// The broadcast only reaches receivers as the looper runs, hence the advance after it.
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
					.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, special[1]));
			advance(300);
			return true;
		case "wait": // wait:SECONDS lets the time pass, as a person waits
			// Only whole seconds are accepted; anything else throws NumberFormatException.
			advance(Long.parseLong(special[1]) * 1000);
			return true;
		case "long": // long:TEXT (or id name) presses that view long
			return tap(activity, special[1], true);
		default:
			return tap(activity, step, false);
		}
	}

	private static StubServer server;
	private static String lab;
	private static NotificationMonitor monitor;
	private static RecorderService recorder;

	/**
	 * Taps the shown view of that id name, or else the shown text that reads so, looking in the screen's dialog and
	 * pop-up windows first and paging through pagers until it is shown; false if the screen has none. A tap written
	 * "id=text" types the text into that field instead; "$sms" in it stands for the code that the SMS stand-in sent to
	 * the phone number typed last, as a person reads it; "=text" types it into the shown text field of the top window
	 * (one with no id). A view that isn't enabled takes no tap: the step is not taken. A long press (longPress) goes to
	 * the list's OnItemLongClickListener for a row, else to the view's long click.
	 */
	private static boolean tap(Activity activity, String step, boolean longPress) {
		// Without '=', the whole step is the id name. An unknown name gives id 0, and the step is
		// then matched as shown text.
		String idName = step.split("=", 2)[0];
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View root = activity.getWindow().getDecorView();
		// At most 10 pages are tried. The pager is left on the page it reached.
		for (int page = 0; page < 10; page++) {
			List<View> windows = windows(activity);
			// The screen goes at index 0 and the windows are searched from the last, so a window
			// above shadows the screen.
			windows.add(0, root);
			View view = null;
			for (int w = windows.size() - 1; view == null && w >= 0; w--) {
				view = step.startsWith("=") ? field(windows.get(w)) : shown(windows.get(w), id, step);
			}
			if (view != null) {
				View target = clickable(view);
				boolean row = target instanceof AdapterView && target != view;
				// Typing needs a known id or a leading '='. "word=x" with no such id is tapped as
				// the text "word=x".
				if (step.contains("=") && (id != 0 || step.startsWith("="))) {
					System.out.println("[tap] " + step);
					String text = step.split("=", 2)[1];
					// Any all-digit text counts as the phone number, and the last one typed is
					// what $sms uses.
					if (text.matches("[0-9]+")) {
						lastNumber = text;
					}
					((TextView) view).setText(text.replace("$sms", String.valueOf(SMSSDK.getSentCode("86", lastNumber))));
				} else if (longPress) {
					AdapterView.OnItemLongClickListener listener = row ? ((AdapterView<?>) target).getOnItemLongClickListener() : null;
					// A long press needs an enabled target, plus a listener for a row or
					// long-clickable for a plain view.
					if (!target.isEnabled() || !(row ? listener != null : target.isLongClickable())) {
						System.out.println("[long] " + step + ": not taken, the view is not enabled or takes no long press");
					} else if (row) {
						System.out.println("[long] " + step);
						AdapterView<?> list = (AdapterView<?>) target;
						// The child index is the position minus the first visible position, since
						// only visible rows are children.
						int position = list.getPositionForView(view);
						listener.onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position,
								list.getItemIdAtPosition(position));
					} else {
						System.out.println("[long] " + step);
						target.performLongClick();
					}
				} else if (!target.isEnabled() || !(target.isClickable() || row)) {
					System.out.println("[tap] " + step + ": not taken, the view is not enabled or takes no taps");
				} else if (row) {
					System.out.println("[tap] " + step);
					AdapterView<?> list = (AdapterView<?>) target;
					int position = list.getPositionForView(view);
					list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
							list.getItemIdAtPosition(position));
				} else {
					System.out.println("[tap] " + step);
					target.performClick();
				}
				// Returns true once a view is found, taken or not, so the step leaves the list
				// either way.
				return true;
			}
			ViewPager pager = find(root, ViewPager.class);
			// Returns false with no pager, no adapter, or on the last page.
			if (pager == null || pager.getAdapter() == null || pager.getCurrentItem() + 1 >= pager.getAdapter().getCount()) {
				return false;
			}
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			advance(300);
		}
		return false;
	}

	private static String lastNumber;

	/** The shown view of this id, or (id 0) the shown text view that reads this text, as a person finds what to tap. */
	private static View shown(View view, int id, String text) {
		if (!view.isShown()) {
			return null;
		}
		// Text must match exactly; the first match in depth-first order wins.
		if (id != 0 ? view.getId() == id : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown text field in this window, if any. */
	private static View field(View view) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof EditText) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = field(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * What takes a touch on this view: the list it stands in (as a row), else the nearest view that takes taps or long
	 * presses.
	 */
	private static View clickable(View view) {
		// The walk checks the parent before the view's own clickability, so a view directly in a
		// list is taken as a row. A clickable view deeper inside a row is found first and takes
		// the tap itself. The walk stops below the root, whose parent is not a View.
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof AdapterView) {
				return (View) child.getParent();
			}
			if (child.isClickable() || child.isLongClickable()) {
				return child;
			}
		}
		// When nothing takes touches, the view itself comes back, and the tap then reports "not
		// taken".
		return view;
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The dialog and pop-up windows shown over this activity's screen, bottom first: those that came after its screen,
	 * and those it showed as it first resumed, before its screen came (as the system orders them, over it).
	 */
	private static List<View> windows(Activity activity) {
		List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
		// at is -1 when the decor isn't listed, and every shown window then counts.
		int at = all.indexOf(activity.getWindow().getDecorView());
		List<View> shown = new ArrayList<View>();
		for (int i = 0; i < all.size(); i++) {
			Context owner = all.get(i).getContext();
			// Dialogs hold wrapped contexts, so the chain is unwrapped down to the activity.
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// Windows after the screen count whoever owns them; those before it count only when
			// this activity owns them.
			if ((i > at || i < at && owner == activity) && all.get(i).isShown()) {
				shown.add(all.get(i));
			}
		}
		return shown;
	}

	/**
	 * Lets the time pass frame by frame, as on a display: posted work and view animations run as they fall due. The
	 * wall clock goes on as much, for the app's own threads (the band's writes, the track's times).
	 */
	private static void advance(long millis) {
		// Time moves in 16 ms frames, rounded up, so 500 ms takes 32 frames, or 512 ms. The band
		// advertises every 400 ms, including the first frame of each call.
		for (long passed = 0; passed < millis; passed += 16) {
			LockSupport.parkNanos(16000000);
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			ShadowLooper.idleMainLooper();
			if (band != null && passed % 400 == 0) {
				band.advertise();
			}
		}
	}

	/** Prints the screen's visible texts and those of its dialog and pop-up windows, and saves its picture with them. */
	private static void show(Activity activity, String suffix) throws Exception {
		// The picture is named after the screen count, the class and the suffix, for example
		// "3-MainActivity-2.png".
		File png = new File(DIR, screen + "-" + activity.getClass().getSimpleName() + suffix + ".png");
		System.out.println("=== " + activity.getClass().getSimpleName() + " (" + png.getPath() + ")");
		View root = activity.getWindow().getDecorView();
		texts(root);
		// createBitmap throws on a zero size, so an unlaid-out screen still gets a 1×1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (View window : windows(activity)) {
			System.out.println("--- window");
			texts(window);
			// placed by its layout's gravity and offsets, over the screen dimmed where the window asks for it
			WindowManager.LayoutParams layout = (WindowManager.LayoutParams) window.getLayoutParams();
			if ((layout.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				// dimAmount runs from 0 to 1 and alpha from 0 to 255, so 0.6 gives 153.
				canvas.drawColor(Color.argb((int) (layout.dimAmount * 255), 0, 0, 0));
			}
			Rect at = new Rect();
			Gravity.apply(layout.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()), layout.x, layout.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			window.draw(canvas);
			canvas.restore();
		}
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void texts(View view) {
		if (!view.isShown()) {
			return;
		}
		// Empty texts are skipped, and a hidden view's whole subtree is skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
