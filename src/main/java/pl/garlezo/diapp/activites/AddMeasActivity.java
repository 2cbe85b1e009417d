/*
 * Runs the add/edit flow for one measurement entry: an "id" extra in the intent loads a stored
 * Measure for editing, and without it a new Measure with id -1 is built. A main form fragment and
 * four detail fragments (tags, glycemia, insulin, meal) take turns in one container. Each detail
 * fragment reports its values through a listener callback, which writes them into the shared
 * measure field and puts the form back. The measure's id decides both the title and the "option"
 * argument given to the form. Each exit path starts the measurement list and finishes this
 * activity.
 */
package pl.garlezo.diapp.activites;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.database.MeasuresData;
import pl.garlezo.diapp.database.UsersData;
import pl.garlezo.diapp.fragments.AddGlycemiaFragment;
import pl.garlezo.diapp.fragments.AddInsulinFragment;
import pl.garlezo.diapp.fragments.AddMealFragment;
import pl.garlezo.diapp.fragments.AddMeasFragment;
import pl.garlezo.diapp.fragments.AddTagsFragment;
import pl.garlezo.diapp.fragments.MeasListFragment;
import pl.garlezo.diapp.helpers.AskDialogHelper;
import pl.garlezo.diapp.models.Measure;

public class AddMeasActivity extends Activity
        implements AddMeasFragment.OnItemSelectedListener,
        MeasListFragment.OnEditMeasSelectedListener,
        AddTagsFragment.OnAddTagsSelectedListener,
        AddInsulinFragment.OnAddInsulinSelectedListener,
        AddGlycemiaFragment.OnAddGlycemiaSelectedListener,
        AddMealFragment.OnAddMealSelectedListener{

    /**
     * Obtained once in onCreate; used to load an entry by id and to delete it.
     */
    private MeasuresData measTable;
    /**
     * Holds the entry under edit while fragments are swapped; id -1 marks an entry that is not yet
     * stored.
     */
    public Measure measure;
    private Menu menuBar;
    private UsersData usersTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The -1 default means the caller passed no id, which selects add mode below.
        int id = getIntent().getIntExtra("id", -1);

        Log.d("MainActivity", "onCreate");

        super.onCreate(savedInstanceState);

	    if (getResources().getBoolean(R.bool.portrait_only))
	    {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }

        setContentView(R.layout.activity_main);

	    getActionBar().setDisplayHomeAsUpEnabled(true);

        measTable = MeasuresData.getInstance(this);

        setTitle(getResources().getString(R.string.title_activity_add_entry));

        // For a new entry the form is given option -1, which setBottomFragment skips, so the form
        // starts with no arguments at all.
        if(id == -1)
        {
            measure = new Measure();
            measure.id = -1;
            setBottomFragment(new AddMeasFragment(), -1);
            
        }
        else
        {
            setTitle(getResources().getString(R.string.title_activity_edit_entry));
            // Edit mode loads the stored entry and gives the form option 1.
            measure = measTable.getMeas(id); 
            setBottomFragment(new AddMeasFragment(), 1);
        }


    }

    @Override
    protected void onDestroy() {
        Log.d("AddMeasActivity", "onDestroy");
        super.onDestroy();
    }

    // HANDLER DLA USTAWIANIA FRAGMENTÓW
    private void setBottomFragment(Fragment fr, int argInt)
    {
        // Only non-negative options are stored as the "option" argument. -1 leaves the fragment
        // without arguments, while 0 (new entry coming back from a detail screen) and 1 (stored
        // entry) are passed on.
        if(argInt > -1)
        {
            Bundle args = new Bundle();
            args.putInt("option", argInt);
            fr.setArguments(args);
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction  fragmentTransaction = fm.beginTransaction();
        // replace removes whatever sits in fragment_place, so only one screen of the flow is
        // visible at a time.
        fragmentTransaction.replace(R.id.fragment_place, fr);
        fragmentTransaction.commit();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuBar = menu;
        getMenuInflater().inflate(R.menu.activity_add_meas_actions, menu);

        // Reads the same id extra as onCreate, so the delete action exists only when a stored
        // entry was opened.
        int id = getIntent().getIntExtra("id", -1);

        if(id == -1)
        {
            menu.removeItem(R.id.add_meas_action_delete);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override                                                                                           //EVENT LISTENERS
    public void onItemSelected(int argInt, final Measure meas) {

        // Codes 1-4 first take the form's current measure, so its values survive the swap, and
        // then open a detail fragment. Codes 5 and 6 leave for the list.
        switch(argInt)
        {
            case 1: // fragment tagow
                measure = meas;
                setBottomFragment(new AddTagsFragment(), -1);
                break;
            case 2: // pomiar cukru
                measure = meas;
                setBottomFragment(new AddGlycemiaFragment(), -1);
                break;
            case 3: // insulina
                measure = meas;
                setBottomFragment(new AddInsulinFragment(), -1);
                break;
            case 4: //jedzenie
                measure = meas;
                setBottomFragment(new AddMealFragment(), -1);
                break;
            case 5:
                //close intent
                Intent intent = new Intent(this, MeasListActivity.class);
                // Case 5 uses the activity's own measure and passes its date only when the entry
                // is stored.
                if(measure.id != -1)
                    intent.putExtra("date", measure.date);
                startActivity(intent);
                finish();
                break;
            case 6:
                //close intent
                Intent intent2 = new Intent(this, MeasListActivity.class);
                // Case 6 takes the date from the measure handed in, with no id check.
                intent2.putExtra("date", meas.date);
                startActivity(intent2);
                finish();
                break;
        }

    }

    @Override
    public void OnAddTagsSelected(String tags)
    {
        // All four detail callbacks follow this pattern: write the returned values, then rebuild
        // the form with option 0 for a new entry or 1 for a stored one, and restore the matching
        // title. For example, a new entry returning from tags gets option 0, so unlike its first
        // display the form now receives an argument.
        measure.tags = tags;

        if(measure.id == -1) {
            setBottomFragment(new AddMeasFragment(), 0);
            setTitle(getResources().getString(R.string.title_activity_add_entry));
        }
        else {
            setBottomFragment(new AddMeasFragment(), 1);
            setTitle(getResources().getString(R.string.title_activity_edit_entry));
        }

    }
    @Override
    public void OnAddInsulinSelected(String insulin, String insulinKind) {

        measure.insulin = insulin;
        measure.insulinKind = insulinKind;

        if(measure.id == -1) {
            setBottomFragment(new AddMeasFragment(), 0);
            setTitle(getResources().getString(R.string.title_activity_add_entry));
        }
        else {
            setBottomFragment(new AddMeasFragment(), 1);
            setTitle(getResources().getString(R.string.title_activity_edit_entry));
        }
    }
    @Override
    public void OnAddGlycemiaSelected(String glycemia, String category) {

        measure.glycemia = glycemia;
        measure.category = category;

        if(measure.id == -1) {
            setBottomFragment(new AddMeasFragment(), 0);
            setTitle(getResources().getString(R.string.title_activity_add_entry));
        }
        else {
            setBottomFragment(new AddMeasFragment(), 1);
            setTitle(getResources().getString(R.string.title_activity_edit_entry));
        }
    }
    @Override
    public void OnAddMealSelected(String ww, String kcal) {

        measure.ww = ww;
        measure.kcal = kcal;

        if(measure.id == -1) {
            setBottomFragment(new AddMeasFragment(), 0);
            setTitle(getResources().getString(R.string.title_activity_add_entry));
        }
        else {
            setBottomFragment(new AddMeasFragment(), 1);
            setTitle(getResources().getString(R.string.title_activity_edit_entry));
        }
    }
    @Override
    public void onEditMeasSelected(int id, int arg)
    {
	    // The stored entry replaces measure entirely; the second argument is not used here.
	    measure = measTable.getMeas(id);
	    setBottomFragment(new AddMeasFragment(), 1);
    }                                                                                                                           //MEASLIST EVENT (!)

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, so the delete and up branches report the item as handled.
        boolean result = true;

        switch (item.getItemId())
        {
            case R.id.add_meas_action_delete:

                // Deletion waits for the dialog's OK button. The click handler deletes, dismisses
                // the dialog, then returns to the list.
                final AskDialogHelper helper = new AskDialogHelper(this, getString(R.string.ask_delete_meas));
                helper.buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        measTable.deleteMeas(measure.id);
                        helper.dialog.dismiss();
	                    Intent intent = new Intent(AddMeasActivity.this, MeasListActivity.class);
	                    if(measure.id != -1)
	                        intent.putExtra("date", measure.date);
	                    startActivity(intent);
	                    finish();

                    }
                });


                helper.dialog.show();



	            break;

	        case android.R.id.home:
				Intent intent = new Intent(this, MeasListActivity.class);
                if(measure.id != -1)
                    intent.putExtra("date", measure.date);
				startActivity(intent);
				finish();
		        break;

	        default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed()
    {
	    // Back leaves the whole flow for the list instead of stepping back through the fragments,
	    // passing the date only for a stored entry.
	    Intent intent = new Intent(this, MeasListActivity.class);
        if(measure.id != -1)
            intent.putExtra("date", measure.date);
	    startActivity(intent);
	    finish();
    }

}
