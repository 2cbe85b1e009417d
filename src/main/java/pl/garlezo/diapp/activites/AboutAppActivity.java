/*
 * Shows a static about screen, locked to portrait when the portrait_only resource flag is set.
 * Both the action bar's up button and the back key start the measurement list and finish this
 * screen, so it does not stay under the list.
 */
package pl.garlezo.diapp.activites;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import pl.garlezo.diapp.R;

public class AboutAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    if (getResources().getBoolean(R.bool.portrait_only))
	    {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }

        setContentView(R.layout.activity_about_app);

	    getActionBar().setDisplayHomeAsUpEnabled(true);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;

		switch (item.getItemId())
		{
			case android.R.id.home:
				// The up arrow gets the same result as back below: it starts a fresh list screen
				// instead of navigating up the task.
				Intent intent = new Intent(this, MeasListActivity.class);
				startActivity(intent);
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(this, MeasListActivity.class);
		startActivity(intent);
		finish();
	}


}
