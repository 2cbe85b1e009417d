/*
 * Shows a greeting with the active user's name, then after SPLASH_TIME_OUT milliseconds opens
 * MeasListActivity and closes itself. The user id comes from the same shared preferences the other
 * screens use. Any exception while looking the user up falls back to the alternate greeting.
 */
package pl.garlezo.diapp.activites;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.database.UsersData;
import pl.garlezo.diapp.models.User;

public class SplashScreenActivity extends Activity {

	/* SPLASH_TIME_OUT - jak d³ugo ma byæ wyœwietlany ekran powitalny*/
	private static int SPLASH_TIME_OUT = 1500;
	private UsersData usersTable;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		setContentView(R.layout.activity_splash_screen);

		usersTable = UsersData.getInstance(this);
		
		TextView t = (TextView) findViewById(R.id.splash_screen_hello_textView);
		try {
			int currentUserId = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
					.getInt("user_id", 0);
			user = usersTable.getUser(currentUserId);
			// A user still carrying the default new-user name is greeted with the alternate name
			// instead.
			if(user.name.equals(getString(R.string.new_app_user))){
				t.append("\n" + getString(R.string.splash_alt_name));
			} else {
				t.append("\n" + user.name);
			}
		} catch (Exception e) {
			// Also reached when user is null, because reading user.name then throws.
			t.append("\n" + getString(R.string.splash_alt_name));
		}


		/* Po czasie SPLASH_TIME_OUT uruchamiamy MeasListActivity i zamykamy ekran powitalny. */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(SplashScreenActivity.this, MeasListActivity.class);
				startActivity(i);	
				// Finishing removes the splash from the back stack, so Back from the list does not
				// return here.
				finish();
			}
		}, SPLASH_TIME_OUT);
	}
}
