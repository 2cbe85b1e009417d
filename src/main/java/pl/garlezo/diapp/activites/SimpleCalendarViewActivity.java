package pl.garlezo.diapp.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CalendarView;

import java.util.Locale;

import pl.garlezo.diapp.R;

/**
 * Lets the user pick a day up to today and returns it to MeasListActivity as the "result" extra,
 * in the zero-padded dd/MM/yyyy form that entries are stored under.
 */
public class SimpleCalendarViewActivity extends Activity implements CalendarView.OnDateChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_calendar_view);
		CalendarView calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setMaxDate(System.currentTimeMillis());
		calendar.setOnDateChangeListener(this);
	}

	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
		// Calendar months count from 0.
		Intent result = new Intent();
		result.putExtra("result", String.format(Locale.US, "%02d/%02d/%d", dayOfMonth, month + 1, year));
		setResult(RESULT_OK, result);
		finish();
	}
}
