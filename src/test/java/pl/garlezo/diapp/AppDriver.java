package pl.garlezo.diapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.garlezo.diapp.activites.MeasListActivity;
import pl.garlezo.diapp.database.DbHelper;
import pl.garlezo.diapp.database.InsulinKindsData;
import pl.garlezo.diapp.database.MeasuresData;
import pl.garlezo.diapp.database.TagsData;
import pl.garlezo.diapp.database.UsersData;
import pl.garlezo.diapp.models.Measure;

/**
 * Drives the app as a person would: from its launcher entry, through buttons, menus and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	@Before
	public void freshApp() throws Exception {
		// Robolectric's clock, which DateUtils reads, starts apart from the real one.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The splash's first-run user lookup leaves a cursor open; keep its report out of the output.
		CloseGuard.setEnabled(false);
		// The data classes keep their database and context in static fields; each test has a new app.
		for (Class<?> c : new Class<?>[] { DbHelper.class, UsersData.class, MeasuresData.class,
				TagsData.class, InsulinKindsData.class }) {
			Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		DbHelper.db = null;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** The activity that from started last, brought up to resumed. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	static Activity splash() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Starts the app and returns the day list that the splash opens after 1.5 s. */
	static MeasListActivity startApp() throws Exception {
		Activity splash = splash();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return next(splash, MeasListActivity.class);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types into the field of the latest dialog and presses its button. */
	static void answer(int field, String value, int button) {
		AlertDialog dialog = dialog();
		((TextView) dialog.findViewById(field)).setText(value);
		dialog.findViewById(button).performClick();
		idle();
	}

	/** The view of the day that the list shows now; the one before may still be sliding out. */
	static View day(Activity list) {
		return list.getFragmentManager().findFragmentById(R.id.slide_fragment_place).getView();
	}

	/** Long-presses a row, as the list's long-click listener gets it. */
	static void longPress(ListView view, int position) {
		shadowOf(view).populateItems();
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(position), position,
				view.getItemIdAtPosition(position));
		idle();
	}

	static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/** The visible texts of each row of the day list. */
	static List<String> rows(Activity list) {
		ListView view = (ListView) day(list).findViewById(android.R.id.list);
		shadowOf(view).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			rows.add(visibleText(view.getChildAt(i)).trim());
		}
		return rows;
	}

	private static String visibleText(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText() + " ";
		String text = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text += visibleText(((ViewGroup) view).getChildAt(i));
			}
		}
		return text;
	}

	/** dd/MM/yyyy of today plus offset days. */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
	}

	/** Stores an entry for the active user, as the entry form does. */
	static Measure store(String date, String time, String glycemia, String insulin, String kind,
			String ww, String kcal, String category, String tags) {
		Measure m = new Measure();
		m.date = date;
		m.time = time;
		m.glycemia = glycemia;
		m.insulin = insulin;
		m.insulinKind = kind;
		m.ww = ww;
		m.kcal = kcal;
		m.category = category;
		m.tags = tags;
		MeasuresData.getInstance(app()).addMeas(m);
		return m;
	}
}
