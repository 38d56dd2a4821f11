package com.telrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.telrevio.bluebooth.BandStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host (Robolectric): `mvn -q test -Pstart`. Starts the stub server, builds the application and
 * the manifest's launcher activity as the system does, then follows each activity that a screen starts. Each screen's
 * visible texts are printed and a PNG of it is saved under target/screens/. Where a screen waits for a person, the
 * taps given in -Dtaps (view id names or shown texts, comma separated; default: the new user's way through the guide)
 * are made in order, each followed by a picture; a view on a later page of a pager is reached by paging, as a person
 * swipes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServerRunner.start();
		// frames come only as time passes (see advance), so that the screens' endless view animations end no wait
		ShadowChoreographer.setPaused(true);
		// -Dband=on: the wristband stand-in is in range and answers the app's scans and writes
		band = "on".equals(System.getProperty("band")) ? BandStandIn.switchOn() : null;
		List<String> taps = new ArrayList<String>(Arrays.asList(System.getProperty("taps", "guide_three_gos").split(",")));
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int screen = 1; intent != null && screen <= 12; screen++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			advance(300);
			show(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
			intent = null;
			for (int quiet = 0, tapped = 0; quiet < 20 && intent == null; quiet++) {
				advance(500);
				toast();
				intent = shadowOf(activity).getNextStartedActivity();
				if (intent == null && !taps.isEmpty() && tap(activity, taps.get(0))) {
					taps.remove(0);
					quiet = 0;
					advance(500);
					show(activity, new File(dir, screen + "-" + type.getSimpleName() + "-" + (++tapped) + ".png"));
				}
			}
		}
	}

	private static BandStandIn band;

	private static CharSequence lastToast;

	/** Prints a toast when a new one shows. */
	private static void toast() {
		if (ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != lastToast) {
			lastToast = ShadowToast.getTextOfLatestToast();
			System.out.println("[toast] " + lastToast);
		}
	}

	/**
	 * Taps the view of that id name, or else the shown text that reads so, paging through pagers until it is shown;
	 * false if the screen has none. A tap written "id=text" types the text into that field instead; "$sms" in it
	 * stands for the code that the SMS stand-in sent to the phone number typed last, as a person reads it.
	 */
	private static boolean tap(Activity activity, String step) {
		String idName = step.split("=", 2)[0];
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View root = activity.getWindow().getDecorView();
		for (int page = 0; page < 10; page++) {
			View view = id == 0 ? shown(root, step) : root.findViewById(id);
			if (view != null && view.isShown()) {
				System.out.println("[tap] " + step);
				if (id == 0) {
					click(view);
				} else if (step.contains("=")) {
					String text = step.split("=", 2)[1];
					if (text.matches("[0-9]+")) {
						lastNumber = text;
					}
					((TextView) view).setText(text.replace("$sms", String.valueOf(SMSSDK.getSentCode("86", lastNumber))));
				} else {
					view.performClick();
				}
				return true;
			}
			ViewPager pager = find(root, ViewPager.class);
			if (pager == null || pager.getAdapter() == null || pager.getCurrentItem() + 1 >= pager.getAdapter().getCount()) {
				return false;
			}
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			advance(300);
		}
		return false;
	}

	private static String lastNumber;

	/** The shown text view that reads this text, as a person finds what to tap. */
	private static View shown(View view, String text) {
		if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a text: its row where it stands in a list, else the nearest clickable view holding it. */
	private static void click(View view) {
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
			if (child.isClickable()) {
				child.performClick();
				return;
			}
		}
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

	/** Lets the time pass frame by frame, as on a display: posted work and view animations run as they fall due. */
	private static void advance(long millis) {
		for (long passed = 0; passed < millis; passed += 16) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			ShadowLooper.idleMainLooper();
			if (band != null && passed % 400 == 0) {
				band.advertise();
			}
		}
	}

	/** Draws the screen into a picture. */
	private static Bitmap frame(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Prints the screen's visible texts and saves its picture. */
	private static void show(Activity activity, File png) throws Exception {
		System.out.println("=== " + activity.getClass().getSimpleName() + " (" + png.getPath() + ")");
		texts(activity.getWindow().getDecorView());
		FileOutputStream out = new FileOutputStream(png);
		frame(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void texts(View view) {
		if (!view.isShown()) {
			return;
		}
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
