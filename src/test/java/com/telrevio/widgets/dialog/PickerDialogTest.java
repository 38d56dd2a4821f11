/*
 * Robolectric tests for the height, weight, target, sedentary and date/time picker dialogs. Each
 * test opens a dialog on a bare Activity, turns one wheel with synthetic touch events from drag(),
 * and presses the dialog's OK button. It then checks the string, and for the time dialog also the
 * Date, that the confirm listener received. The anonymous listeners write into the result and
 * confirmedDate fields, and the assertions read them back. drag() must run after show(), because
 * it measures the wheel's laid-out item height.
 */
package com.telrevio.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.moldel.UserConfig;
import com.telrevio.view.HeightviewView;
import com.telrevio.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** The wheel pickers of the profile and band settings: turning a wheel and confirming reports the value picked. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {

	private Activity activity;
	/**
	 * Anonymous listeners can't assign captured locals, so they write here instead. JUnit 4 makes
	 * a new test instance per method, so values never leak from one test into the next.
	 */
	private final String[] result = new String[2];
	/**
	 * Only the time-dialog test reads this field; it checks the Date itself as well as its
	 * formatted string.
	 */
	private Date confirmedDate;

	@Before
	public void setUp() throws Exception {
		// Runs before every test so that state held in singletons, such as UserConfig's
		// English-unit flag that the feet test turns on, starts fresh.
		TestSupport.resetSingletons();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Drags the wheel by whole items (positive: finger up, later values) and lets go slowly. */
	private static void drag(View wheel, int items) {
		// Runs pending main-thread work so the dialog is laid out; without it the item height read
		// below could still be 0, and the drag would not move the wheel.
		shadowOf(Looper.getMainLooper()).idle();
		// Treats every item as the same height as the first child. For example, with 40 px items
		// and items = 2, the finger travels 80 px.
		int itemHeight = ((WheelView) wheel).getChildAt(0).getHeight();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving the finger up by items * itemHeight brings later values to the centre; a negative
		// count moves it down.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - items * itemHeight, 0));
		// The 500 ms gaps keep the release velocity low, so the wheel settles on the item under
		// the finger instead of flinging further.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - items * itemHeight, 0));
	}

	@Test
	public void heightWheelReportsTheHeightTurnedTo() {
		HeightDialog dialog = new HeightDialog(activity);
		dialog.setOnHeightConfirmListener(new HeightDialog.OnHeightConfirmListener() {
			public void OnConfirm(String height) {
				result[0] = height;
			}
		});
		dialog.show();
		// picker_one opens on 170; two items later the listener is expected to receive 172.
		drag(dialog.findViewById(R.id.picker_one), 2);
		dialog.findViewById(R.id.ok_btn).performClick();
		assertEquals("172", result[0]);
	}

	@Test
	public void profileWheelsListEachValueOnce() {
		HeightDialog height = new HeightDialog(activity);
		height.show();
		WeightDialog weight = new WeightDialog(activity);
		weight.show();
		SprotTargetDialog target = new SprotTargetDialog(activity);
		// All three dialogs are shown on the same activity at once, before their views are looked
		// up.
		target.show();
		// one wheel each (setType after the layout's inflation built none again): 90..229 cm, 20..204 kg, 1000..60000
		assertEquals(1, ((ViewGroup) height.findViewById(R.id.anything_pecker)).getChildCount());
		// 229 - 90 + 1 = 140 entries.
		assertEquals(140, ((WheelView) height.findViewById(R.id.picker_one)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) weight.findViewById(R.id.anything_pecker)).getChildCount());
		// 204 - 20 + 1 = 185 entries.
		assertEquals(185, ((WheelView) weight.findViewById(R.id.picker_two)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) target.findViewById(R.id.target_picker)).getChildCount());
		// 60 entries cover 1000..60000 only in steps of 1000: (60000 - 1000) / 1000 + 1 = 60.
		assertEquals(60, ((WheelView) target.findViewById(R.id.picker_two)).getAdapter().getCount());
	}

	@Test
	public void heightWheelInFeetOpensOnTheDefaultAndKeepsTheTurnedHeight() {
		UserConfig.getInstance(activity).setEnglishUnit(true);
		HeightDialog dialog = new HeightDialog(activity);
		dialog.setOnHeightConfirmListener(new HeightDialog.OnHeightConfirmListener() {
			public void OnConfirm(String height) {
				result[0] = height;
			}
		});
		dialog.show();
		// Confirms without turning the wheel, so the listener gets the opening value converted to
		// feet.
		dialog.findViewById(R.id.ok_btn).performClick();
		assertEquals("5.60", result[0]); // the default 170 cm

		// Reopens the same dialog instance after a confirm; the two-item drag must then land on
		// 5.70.
		dialog.show();
		drag(dialog.findViewById(R.id.picker_one), 2);
		HeightviewView picker = (HeightviewView) dialog.findViewById(R.id.anything_pecker);
		// Calling setType again after the drag must keep the turned height, not reset it to the
		// default. The value is read from the picker directly rather than through OK.
		picker.setType(HeightviewView.TypeHeight.HEGHT);
		assertEquals("5.70", picker.getResultHeight());
	}

	@Test
	public void sedentaryPeriodIsReportedAsHours() {
		SedentaryDialog dialog = new SedentaryDialog(activity);
		dialog.setOnSedentaryConfirmListener(new SedentaryDialog.OnSedentaryConfirmListener() {
			public void OnConfirm(String start, String end) {
				result[0] = start;
				result[1] = end;
			}
		});
		dialog.show();
		SedentaryPickerView picker = (SedentaryPickerView) dialog.findViewById(R.id.sedentary_picker);
		// Turns the third child wheel back by one item (negative count, so the finger moves down).
		drag(picker.getChildAt(2), -1);
		dialog.findViewById(R.id.ok_btn_sedentary).performClick();
		// Both ends are reported as HH:mm strings.
		assertEquals("09:00", result[0]);
		assertEquals("17:00", result[1]);
	}

	@Test
	public void timeDialogOpensOnTheGivenTimeAndReportsTheChosenOne() {
		// Only the hour and minute are set, so the date part is today; the assertions ignore it.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 5);
		DatetimeDialog dialog = new DatetimeDialog(activity, cal.getTime(), DatetimePickerView.Type.TIME);
		dialog.setOnConfirmListener(new DatetimeDialog.OnConfirmListener() {
			public void OnConfirm(Date date, String dateStr) {
				confirmedDate = date;
				result[0] = dateStr;
			}
		});
		dialog.show();
		DatetimePickerView picker = (DatetimePickerView) dialog.findViewById(R.id.widgets_datetime_picker);
		// The hour wheel goes round: one past 23 is 0.
		drag(picker.getChildAt(0), 1);
		dialog.findViewById(R.id.widgets_datetime_ok).performClick();
		// One item past 23 on the hour wheel gives hour 0, and the minute 05 is unchanged.
		assertEquals("00:05", result[0]);
		cal.setTime(confirmedDate);
		// Checks that the Date passed to the listener, not just the string, carries the wrapped
		// hour.
		assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void dateDialogKeepsTheDayWithinTheMonthTurnedTo() {
		// Opens on the last day of a 31-day month so that moving the month wheel forces the day to
		// be clamped.
		DatetimeDialog dialog = new DatetimeDialog(activity, new GregorianCalendar(2000, Calendar.JANUARY, 31).getTime(),
				DatetimePickerView.Type.DATE);
		dialog.setOnConfirmListener(new DatetimeDialog.OnConfirmListener() {
			public void OnConfirm(Date date, String dateStr) {
				result[0] = dateStr;
			}
		});
		dialog.show();
		DatetimePickerView picker = (DatetimePickerView) dialog.findViewById(R.id.widgets_datetime_picker);
		// The second child wheel is moved one item forward, January to February. 2000 is divisible
		// by 400, so it is a leap year and day 31 becomes 29, not 28.
		drag(picker.getChildAt(1), 1);
		dialog.findViewById(R.id.widgets_datetime_ok).performClick();
		assertEquals("2000-02-29", result[0]);
	}
}
