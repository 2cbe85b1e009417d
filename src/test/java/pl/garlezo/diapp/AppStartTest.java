/*
 * Robolectric tests, built on the AppDriver helpers, that follow the app from the launcher splash
 * into the day list. They cover the list's day navigation, the calendar picker, the about screen
 * and leaving with Back. Entries are stored directly, and the app is then started again or moved
 * to another day, so the list reads them back. Dates come from day(offset) and weekday(offset), so
 * the assertions follow the real current date.
 */
package pl.garlezo.diapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import pl.garlezo.diapp.activites.AboutAppActivity;
import pl.garlezo.diapp.activites.MeasListActivity;
import pl.garlezo.diapp.activites.SimpleCalendarViewActivity;
import pl.garlezo.diapp.database.UsersData;
import pl.garlezo.diapp.models.User;

public class AppStartTest extends AppDriver {

	@Test
	public void startGreetsThenOpensTodayWithTheDefaultUser() throws Exception {
		// The splash must still be up at 1.4 s and finishing by 1.5 s, which pins its hand-over to
		// the list inside that 100 ms window.
		Activity splash = splash();
		assertEquals("Hello\nfriend", text(splash, R.id.splash_screen_hello_textView));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		MeasListActivity list = next(splash, MeasListActivity.class);

		// On a first run the list opens on today with a default user in mg/dl; the active user's
		// id is read back from the PREFERENCE shared preferences under user_id.
		assertEquals("Today", text(list, R.id.meas_list_button_date));
		assertEquals("No entries today", text(day(list), android.R.id.empty));
		assertEquals("Average glycemia mg/dl", text(list, R.id.avg_blood_sugar_legend));
		SharedPreferences prefs = app().getSharedPreferences("PREFERENCE", 0);
		User user = UsersData.getInstance(app()).getUser(prefs.getInt("user_id", 0));
		assertEquals("New user", user.name);
		assertEquals("mg/dl", user.unit);

		// The next start keeps that one user, still greeted by the alternative name.
		splash = splash();
		assertEquals("Hello\nfriend", text(splash, R.id.splash_screen_hello_textView));
		// A second full launch must not create another default user.
		startApp();
		assertEquals(1, UsersData.getInstance(app()).getAllUsers().size());
	}

	@Test
	public void dayListShowsTheDaysEntriesAndTotals() throws Exception {
		// Entries are stored after a first start, and the list is started again so it reads them;
		// the entry for yesterday must stay out of today's rows and totals.
		startApp();
		store(day(0), "12:30", "120", "4", "Novorapid", "2.5", "300", "After a meal", "sport, work");
		store(day(0), "07:05", "100", "6", "Lantus", "1", "", "Fasting", "");
		store(day(0), "09:15", "", "", "", "", "", "", "");
		store(day(-1), "08:00", "200", "10", "Lantus", "5", "", "", "");

		MeasListActivity list = startApp();
		// Rows come back sorted by time rather than insert order, and the blank 09:15 entry shows
		// only its time. Totals: glycemia average (120 + 100) / 2 = 110, which skips the blank
		// entry; insulin 4 + 6 = 10; WW 2.5 + 1 = 3.5.
		assertEquals(Arrays.asList("07:05 Fasting 100 6 Lantus 1 WW", "09:15",
				"12:30 After a meal sport, work 120 4 Novorapid 2.5 WW 300 kcal"), rows(list));
		assertEquals("110", text(list, R.id.entries_index_blood_sugar_avg));
		assertEquals("10", text(list, R.id.entries_index_medication_sum));
		assertEquals("3.5", text(list, R.id.entries_index_food_sum_ww));
		// A view made again for the same day counts it once.
		Fragment shown = list.getFragmentManager().findFragmentById(R.id.slide_fragment_place);
		// Detaching and attaching the fragment rebuilds its view; the sums must stay 10 and 3.5
		// instead of doubling to 20 and 7.
		list.getFragmentManager().beginTransaction().detach(shown).commitNow();
		list.getFragmentManager().beginTransaction().attach(shown).commitNow();
		idle();
		assertEquals("10", text(list, R.id.entries_index_medication_sum));
		assertEquals("3.5", text(list, R.id.entries_index_food_sum_ww));
	}

	@Test
	public void previousNextAndFlingChangeTheDayButNeverPastToday() throws Exception {
		MeasListActivity list = startApp();
		store(day(-1), "08:00", "150", "", "", "", "", "", "");

		// Next from today is refused with a toast, and the date stays on today.
		menu(list, R.id.action_next);
		assertEquals("There is no day after today", toast());
		assertEquals("Today", text(list, R.id.meas_list_button_date));

		menu(list, R.id.action_previous);
		assertEquals("Yesterday", text(list, R.id.meas_list_button_date));
		// This entry was stored after the list started, yet it shows, so a day's rows are read
		// when that day is shown.
		assertEquals(Collections.singletonList("08:00 150"), rows(list));
		assertEquals("150", text(list, R.id.entries_index_blood_sugar_avg));

		// A swipe from x 100 to 400 moves one day back. Older days show their weekday name on the
		// button and the dd/MM/yyyy date in the empty text.
		fling(day(list).findViewById(android.R.id.list), 100, 400);
		assertTrue(text(list, R.id.meas_list_button_date).startsWith(weekday(-2)));
		assertEquals("No entries for " + day(-2), text(day(list), android.R.id.empty));

		// The opposite swipe, 400 to 100, moves one day forward and also works on the empty-text
		// view; from today it is refused, like the Next item.
		fling(day(list).findViewById(android.R.id.empty), 400, 100);
		assertEquals("Yesterday", text(list, R.id.meas_list_button_date));
		menu(list, R.id.action_next);
		assertEquals("Today", text(list, R.id.meas_list_button_date));
		fling(day(list).findViewById(android.R.id.empty), 400, 100);
		assertEquals("There is no day after today", toast());
		assertEquals("Today", text(list, R.id.meas_list_button_date));
	}

	@Test
	public void calendarReturnsThePickedDayToTheList() throws Exception {
		MeasListActivity list = startApp();
		store(day(-3), "10:00", "130", "", "", "", "", "", "");

		// The date button starts the calendar for a result, and the test launches the calendar
		// from that same intent. Its max date must lie within a minute of now, so no future day
		// can be picked.
		click(list, R.id.meas_list_button_date);
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		SimpleCalendarViewActivity calendar = launch(SimpleCalendarViewActivity.class, request.intent);
		CalendarView view = (CalendarView) calendar.findViewById(R.id.calendar);
		assertTrue(System.currentTimeMillis() - view.getMaxDate() < 60000);

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -3);
		// MONTH is zero-based and is passed as is; the calendar returns the day as zero-padded
		// dd/MM/yyyy, equal to day(-3).
		calendar.onSelectedDayChange(view, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		assertTrue(calendar.isFinishing());
		assertEquals(day(-3), shadowOf(calendar).getResultIntent().getStringExtra("result"));

		// Handing the result back to the list moves it to that day and loads that day's one entry.
		shadowOf(list).receiveResult(request.intent, shadowOf(calendar).getResultCode(),
				shadowOf(calendar).getResultIntent());
		idle();
		assertTrue(text(list, R.id.meas_list_button_date).startsWith(weekday(-3)));
		assertEquals(Collections.singletonList("10:00 130"), rows(list));
	}

	@Test
	public void aboutReturnsToTheListAndBackTwiceLeaves() throws Exception {
		MeasListActivity list = startApp();
		// Opening About finishes the list, so Back and the home item in About each start a new
		// list instead of returning to the old one.
		menu(list, R.id.action_about_app);
		assertTrue(list.isFinishing());
		AboutAppActivity about = next(list, AboutAppActivity.class);
		about.onBackPressed();
		list = next(about, MeasListActivity.class);
		menu(list, R.id.action_about_app);
		about = next(list, AboutAppActivity.class);
		menu(about, android.R.id.home);
		list = next(about, MeasListActivity.class);

		// The first Back only warns. After 2 s that warning has lapsed, so the next Back warns
		// again instead of leaving; a press right after a warning finishes the list.
		list.onBackPressed();
		assertEquals("Press Back again to leave", toast());
		assertFalse(list.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		list.onBackPressed();
		assertFalse(list.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	/**
	 * Full weekday name in the default locale, matched against the start of the date button for
	 * days older than yesterday.
	 */
	private static String weekday(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("EEEE").format(c.getTime());
	}

	/** A quick horizontal swipe across the view, from x to x. */
	private static void fling(View view, float fromX, float toX) {
		// All four events share one down time and cover 300 px in 40 ms, fast enough to count as a
		// fling. y stays at 100, so the movement is purely horizontal.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}
}
