/*
 * Shows one day's measurement entries in a sliding list fragment, along with daily summary values,
 * and moves between days. The day is kept in the Calendar field c and as the string showDate.
 * setDay shifts c by one day or resets it to now and returns a zero-padded day/month/year string.
 * setSlideFragment hands that string to a fresh list fragment and labels the date button. Days
 * change through the previous/next actions, the list fragment's callback, or a date picked in the
 * calendar screen, and moving past today is refused. On first run a default user is created and
 * stored in shared preferences.
 */
package pl.garlezo.diapp.activites;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.database.UsersData;
import pl.garlezo.diapp.fragments.MeasListFragment;
import pl.garlezo.diapp.models.User;

public class MeasListActivity extends FragmentActivity implements View.OnClickListener, MeasListFragment.OnEditMeasSelectedListener
{
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private MenuItem itemNext;
    private Button buttonDate;
    private Button buttonAdd;
    private FrameLayout layoutFragment;
    private UsersData usersTable;

    /**
     * Last values read from c by setDay; Month is zero-based as Calendar returns it.
     */
    public int Day;
    public int Month;
    public int Year;
    /**
     * The day currently shown, passed as the "date" argument to each list fragment and to the edit
     * screen through its extras.
     */
    private String showDate;
    private boolean isToday;
    /**
     * Computed once in onCreate and compared with showDate to stop forward moves beyond this day.
     */
    private String today;

    /**
     * Stays null until setDay(0) or setCalendarDate runs; setDay(±1) needs it already set.
     */
    public Calendar c;

    private Menu menuBar;

    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("MeasListActivity", "onCreate");

        super.onCreate(savedInstanceState);

	    if (getResources().getBoolean(R.bool.portrait_only))
	    {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }

        setContentView(R.layout.activity_meas_list);

        buttonDate = (Button)findViewById(R.id.meas_list_button_date);
        buttonDate.setOnClickListener(this);

        buttonAdd = (Button)findViewById(R.id.meas_list_button_add_meas);
        buttonAdd.setOnClickListener(this);

	    showDate = getIntent().getStringExtra("date");
        // setDay(0) sets c to now. When a date extra exists, setCalendarDate then overwrites c, so
        // later previous/next steps start from the shown day.
        today = setDay(0);

        if (showDate != null)
        {
	        setCalendarDate(showDate);
	        setSlideFragment(new MeasListFragment(), 0, showDate, true);
        }
        else
        {
            setSlideFragment(new MeasListFragment(), 0,  today, true);
            showDate = today;
        }

        // Runs before the legend is built, so on first run the unit it has just stored is already
        // readable below.
        registration();

        TextView avgBloodSugarLegend = (TextView)findViewById(R.id.avg_blood_sugar_legend);
        // An empty unit is used when no "user_unit" preference is stored.
        String u = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("user_unit", "");
        avgBloodSugarLegend.setText(getString(R.string.avg_blood_sugar) + " " + u);
    }

    @Override
    protected void onDestroy() {
        Log.d("MeasListActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuBar = menu;
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_meas_list_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch(item.getItemId()) {
            case R.id.action_previous:
                showDate = setDay(-1);
                setSlideFragment(new MeasListFragment(), -1, showDate, true);
                break;
            case R.id.action_next:

                // Next is refused when the shown day string equals today's string.
                if(!showDate.equals(today)) {

                    showDate = setDay(1);
                    setSlideFragment(new MeasListFragment(), 1, showDate, true);
                }
                else
                {
                    Toast.makeText(this, R.string.info_no_day_after_today, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.action_settings:

	            // Settings and about both finish this activity; those screens start a new list
	            // when they leave.
	            Intent intent = new Intent(this, SettingsActivity.class);
	            startActivity(intent);
	            finish();

                break;
	        case R.id.action_about_app:
		        Intent intent2 = new Intent(this, AboutAppActivity.class);
		        startActivity(intent2);
		        finish();
		        break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v)
    {

        switch(v.getId())
        {
            case R.id.meas_list_button_date:
	            openCalendar();
                break;

            case R.id.meas_list_button_add_meas:

	            // No id extra is passed, so AddMeasActivity opens in add mode.
	            Intent intent = new Intent(this, AddMeasActivity.class);
	            startActivity(intent);
	            finish();

                break;

        }
    }

    /**
     * An argument of 1 or -1 moves c by that many days; any other value resets c to the current
     * time.
     */
    private String setDay(int newDay){

        if (newDay == 1 || newDay == -1)
        {
            c.add(Calendar.DATE, newDay);
        }
        else
        {
            c = Calendar.getInstance();
        }

        Year = c.get(Calendar.YEAR);
        Month = c.get(Calendar.MONTH);
        Day = c.get(Calendar.DATE);

        String date = "";
        // Day and month are padded to two digits and Month gets 1 added. For example, Day 5 and
        // Month 2 give "05/03/" followed by the year, and Day 12 with Month 10 gives "12/11/"
        // followed by the year.
        if(Month <9 && Day<10) date = "0" + Day + "/0" + (Month + 1) + "/" + Year;
        else if(Month <9) date = Day + "/0" + (Month + 1) + "/" + Year;
        else if(Day<10) date = "0" + Day + "/" + (Month + 1) + "/" + Year;
        else date = Day + "/" + (Month + 1) + "/" + Year;

        return date;
    }

    private void setCalendarDate(String date)
    {
        // c is reset to now first, so an empty string or a parse failure leaves it at the current
        // time.
        c = Calendar.getInstance();
        if(!date.isEmpty())
        {
            try
            {
                Date oldDate = new SimpleDateFormat("d/M/yyyy").parse(date);
                c.setTime(oldDate);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void setSlideFragment(Fragment fr, int dest, String date, boolean animation)
    {
        final Bundle args = new Bundle();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction  fragmentTransaction = fm.beginTransaction();

        args.putString("date", date);

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date cDate = null;
        try
        {
            // Turns the shown day string into a Date so its distance from today can be tested.
            cDate = formatter.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        long cDate_millis = cDate.getTime();

        // A shown time of today reads "today". If adding one day makes it today, the label reads
        // "yesterday". Otherwise the weekday and date are shown without the year.
        if(DateUtils.isToday(cDate_millis))
        {
            buttonDate.setText(getString(R.string.today));
        }
        else if(DateUtils.isToday(cDate_millis + DateUtils.DAY_IN_MILLIS))
        {
            buttonDate.setText(getString(R.string.yesterday));
        }
        else
        {
            SimpleDateFormat formatter2 = new SimpleDateFormat("EEEE, d MMMM");
            int g = (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
            String dateString = DateUtils.formatDateTime(this, cDate_millis, g);
            // Upper-cases the first character, since the formatted weekday may start in lower case
            // in some locales.
            dateString = dateString.substring(0,1).toUpperCase() + dateString.substring(1);

            buttonDate.setText(dateString);
        }

        fr.setArguments(args);

        // dest picks the slide: 1 enters from the right, -1 enters from the left, and 0 sets only
        // an exit animation with no enter animation.
        if(animation)
        {
            if(dest == 0) fragmentTransaction.setCustomAnimations(0, R.anim.anim_left_out);
            else if(dest == 1) fragmentTransaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_left_out);
            else if(dest == -1) fragmentTransaction.setCustomAnimations(R.anim.anim_left_in, R.anim.anim_right_out);
        }
        // The transaction is not added to the back stack, so back never returns to an earlier day.
        fragmentTransaction.replace(R.id.slide_fragment_place, fr);
        fragmentTransaction.commit();
    }

    @Override
    public void onEditMeasSelected(int id, int direction) {

        // An id of -1 means the fragment asks for a day change in the given direction. Any other
        // id opens that entry for editing. For example, direction 1 while today is shown only
        // shows the toast.
        if(id == -1)
        {
            if(showDate.equals(today) && direction == 1)
            {
                Toast.makeText(this, R.string.info_no_day_after_today, Toast.LENGTH_SHORT).show();
            }
            else
            {
                showDate = setDay(direction);

                setSlideFragment(new MeasListFragment(), direction, showDate, true);
            }
        }
        else
        {
            Intent intent = new Intent(this, AddMeasActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            finish();
        }
    }

    // SPRAWDZ POCZATKOWA REJESTRACJE PROFILU UZYTKOWNIKA
    private void registration()
    {
        // The flag defaults to true when the key is absent, so a fresh install creates the default
        // user once.
        boolean firstrun = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("firstrun", true);
        if (firstrun)
        {
            usersTable = UsersData.getInstance(this);
            // The user returned by addUser supplies the id, name and unit saved below, and
            // firstrun is cleared in the same commit.
            User u = usersTable.addUser(new User(this.getString(R.string.new_app_user), getString(R.string.mg)));
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
    		    	.edit().putInt("user_id", u.id)
                    .putString("user_name", u.name)
                    .putString("user_unit", u.unit)
			        .putBoolean("firstrun", false)
			        .commit();
        }
    }

    private void openCalendar()
    {
	    Intent intent = new Intent(this, SimpleCalendarViewActivity.class);
	    // Request code 1 is the value onActivityResult checks for.
	    startActivityForResult(intent, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // requestCode 1 matches openCalendar(). The calendar jump is shown without animation.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            // setCalendarDate moves c to the picked day, so later previous/next steps count from
            // it.
            showDate = data.getStringExtra("result");

            setCalendarDate(showDate);
            setSlideFragment(new MeasListFragment(), 1, showDate, false);

        }
    }

	private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed()
    {
	    // The first press arms the flag and shows a hint. A second press within 2000 ms runs the
	    // default back behaviour, and after that delay the flag is cleared again.
	    if (doubleBackToExitPressedOnce)
	    {
		    super.onBackPressed();
	    }
	    else
	    {
		    this.doubleBackToExitPressedOnce = true;

		    Toast.makeText(this, R.string.on_exit, Toast.LENGTH_SHORT).show();

		    // czekaj na drugi wywolanie metody onBackPressed
		    new Handler().postDelayed(new Runnable() {

			    @Override
			    public void run() {
				    doubleBackToExitPressedOnce=false;
			    }
		    }, 2000);
	    }
    }

    // METODY DLA MEASLISTA DO NAPISYWANIA WARTOSCI NA SREDNI CUKIER I INNE
    public void setAvgBloodSugar(String value)
    {
        // Each setter looks up its view on every call and replaces the text of one summary field.
        TextView avg_blood_sugar_textView = (TextView)findViewById(R.id.entries_index_blood_sugar_avg);
        avg_blood_sugar_textView.setText(value);
    }
    public void setSumInsulin(String value)
    {
        TextView sum_insulin_textView = (TextView)findViewById(R.id.entries_index_medication_sum);
        sum_insulin_textView.setText(value);
    }
    public void setSumFood(String value)
    {
        TextView sum_food_textView = (TextView)findViewById(R.id.entries_index_food_sum_ww);
        sum_food_textView.setText(value);
    }
}
