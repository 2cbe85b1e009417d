package pl.garlezo.diapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

import pl.garlezo.diapp.activites.MeasListActivity;

/**
 * The app's start in its host here (README): Robolectric launches the launcher activity, lets the
 * splash run out and prints what the day list then shows. Run it with
 * mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppDriver {

	@Test
	public void start() throws Exception {
		Activity splash = splash();
		System.out.println("[" + splash.getClass().getSimpleName() + "] "
				+ text(splash, R.id.splash_screen_hello_textView).replace('\n', ' '));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		MeasListActivity list = next(splash, MeasListActivity.class);
		System.out.println("[" + list.getClass().getSimpleName() + "] " + list.getTitle() + ": "
				+ text(list, R.id.meas_list_button_date));
		System.out.println(text(list, R.id.avg_blood_sugar_legend) + ": "
				+ text(list, R.id.entries_index_blood_sugar_avg) + ", insulin: "
				+ text(list, R.id.entries_index_medication_sum) + ", WW: "
				+ text(list, R.id.entries_index_food_sum_ww));
		for (String row : rows(list)) {
			System.out.println("  " + row);
		}
		if (rows(list).isEmpty()) {
			System.out.println("  " + text(day(list), android.R.id.empty));
		}
	}
}
