/*
 * Shows the measurements recorded on one day, taken from the "date" argument, and reports that
 * day's totals to the host activity. onCreateView loads the day's list from MeasuresData and binds
 * it through MeasListAdapter. It then computes the average glycemia and the insulin and meal-unit
 * sums, and pushes them as text to MeasListActivity. onAttach keeps the host as the
 * OnEditMeasSelectedListener, which long presses and horizontal flings both report to.
 * onActivityCreated runs after onCreateView and relies on measList and showDate being set there;
 * it attaches the swipe listener to either the empty view or the list.
 */
package pl.garlezo.diapp.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.activites.MeasListActivity;
import pl.garlezo.diapp.database.MeasuresData;
import pl.garlezo.diapp.helpers.MeasListAdapter;
import pl.garlezo.diapp.models.Measure;

public class MeasListFragment extends ListFragment {
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
		// A long press asks the host to edit that entry, passing its id with direction -1. The
		// position indexes measList, which is the same list the adapter shows. Returning false
		// leaves the event unconsumed.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> list, View arg1, int position, long id) {
				mCallback.onEditMeasSelected(measList.get(position).getId(), -1);
				
				return false;
			}
        	
        });
		
		/* Implementing swipe listener */
        gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
        // Every touch on the chosen view goes through gestureDetector, so
        // MyGestureDetector.onFling can see swipes.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        
		// With no entries the empty view is shown in place of the list, so the swipe listener goes
		// on that TextView instead; otherwise it goes on the list itself.
		if (measList.isEmpty()) {
			TextView textEmpty = (TextView) getListView().getEmptyView();
			
			// showDate is read with a day/month/year pattern only to decide whether the message
			// should say "today" or name the date.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date cDate = null;
			
			try {
				cDate = formatter.parse(showDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long cDate_millis = cDate.getTime();
			    
			if (DateUtils.isToday(cDate_millis) == true) {
				textEmpty.setText(getResources().getString(R.string.title_fragment_mes_list_empty_for_today));
			} else {
				textEmpty.setText(getResources().getString(R.string.title_fragment_mes_list_empty_for) + " " + showDate);
			}
			
			// Making the TextView clickable lets it take the whole touch sequence, so the detector
			// receives the moves and the release that make up a fling.
			textEmpty.setClickable(true);
	        textEmpty.setOnTouchListener(gestureListener);
		} else {
	        getListView().setOnTouchListener(gestureListener);
		}
	}
	
	/**
	 * Day in the form passed to getAllMeasFromDay, taken from the "date" argument.
	 */
	private String showDate;
	ArrayAdapter<Measure> adapter;
	private MeasuresData measTable;
	private ArrayList<Measure> measList;
	/**
	 * Public day totals, recomputed from zero on each onCreateView.
	 */
	public float avg_blood_sugar = 0;
	public int sum_insulin = 0;
	public float sum_food_ww = 0;
	public int sum_food_kcal = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
	    View fragmentView = inflater.inflate(R.layout.fragment_meas_list, container, false);		
		// A missing "date" argument falls back to an empty string.
		showDate = getArguments().getString("date", "");
		
		measTable = MeasuresData.getInstance(getActivity());
		measList = measTable.getAllMeasFromDay(showDate);
	
		adapter = new MeasListAdapter(getActivity(), R.layout.row_meas_list, measList);
		
		setListAdapter(adapter);
		
		// Local sum and counter so the average covers only entries that have a glycemia value.
		float sum_glycemia = 0;
		int glycemia_counter = 0;
		// A view made again for this fragment counts the day from zero.
		avg_blood_sugar = 0;
		sum_insulin = 0;
		sum_food_ww = 0;
		sum_food_kcal = 0;
		
		if (!measList.isEmpty()) {
			
			float food_kcal = 0; 
			float food_ww = 0;
			// Null or empty fields are skipped. ww and kcal values that fail to parse count as 0.
			// Example: glycemia "100", "" and "120" give sum 220 and counter 2, so the average is
			// 110.
			for(int i = 0, listSize = measList.size(); i < listSize; i++)
			{

				if (measList.get(i).glycemia != null) {
					if (!measList.get(i).glycemia.isEmpty()) {
						sum_glycemia += Float.parseFloat(measList.get(i).glycemia.toString());
						glycemia_counter++;
					}						
				}
				
				if (measList.get(i).insulin != null) {
					if (!measList.get(i).insulin.isEmpty()) {
						sum_insulin += Integer.parseInt(measList.get(i).insulin.toString());
					}						
				}
				
				if (measList.get(i).ww != null) {
					if (!measList.get(i).ww.isEmpty()) {
						try
						{
						    food_ww = Float.parseFloat(measList.get(i).ww.toString());
						}
						catch (NumberFormatException nfe) 
						{
						    System.out.println("Could not parse " + nfe);
						    food_ww = 0;
						}
						sum_food_ww += food_ww;
					}						
				}
				
				if (measList.get(i).kcal != null) {
					if (!measList.get(i).kcal.isEmpty()) {
						
						try
						{
						    // kcal is read as an integer, so a value such as "150.5" throws and
						    // adds 0.
						    food_kcal = Integer.parseInt(measList.get(i).kcal.toString());
						}
						catch (NumberFormatException nfe) 
						{
						    System.out.println("Could not parse " + nfe);
						    food_kcal = 0;
						}
						sum_food_kcal += food_kcal;
					}						
				}
				
			}
			// The guard avoids dividing by zero; with no glycemia values the average stays 0.
			if (glycemia_counter > 0) {
				avg_blood_sugar = (sum_glycemia / glycemia_counter);				
			}
		}
		
		// When no unit is stored the default "" never equals the mmol string, so the whole-number
		// branch is used.
		SharedPreferences settings = getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
	    String user_unit = settings.getString("user_unit", "");
	    
		// For mmol, whole values show without decimals and others show one decimal in the default
		// locale: 5.0 gives "5" and 5.46 gives "5.5". Other units round to a whole number: 110.6
		// gives "111".
		if (user_unit.equals(getString(R.string.mmol))) {
			if (avg_blood_sugar == (int) avg_blood_sugar) {
				((MeasListActivity) getActivity()).setAvgBloodSugar(Integer.toString( (int) avg_blood_sugar));
			} else {
				((MeasListActivity) getActivity()).setAvgBloodSugar(String.format(Locale.getDefault(), "%.1f", avg_blood_sugar));
			}
		} else {
			((MeasListActivity) getActivity()).setAvgBloodSugar(String.format("%.0f", avg_blood_sugar));
		}
		
		((MeasListActivity) getActivity()).setSumInsulin(Integer.toString(sum_insulin));
				
		// Same whole-or-one-decimal rule for the meal-unit sum: 3.0 gives "3" and 2.5 gives "2.5".
		if (sum_food_ww == (int) sum_food_ww) {
			((MeasListActivity) getActivity()).setSumFood(Integer.toString((int) sum_food_ww));
		} else {
			((MeasListActivity) getActivity()).setSumFood(String.format(Locale.getDefault(), "%.1f", sum_food_ww));
		}	
	    return fragmentView;
	    
	}
	
	private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    
    /**
     * Pixel distances and pixels-per-second speed: a swipe must travel more than 120 horizontally
     * at over 200 speed, and drift no more than 250 vertically.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that drifts too far vertically, for example by 300, is ignored.
                // Otherwise right-to-left sends id -1 with direction 1, and left-to-right sends
                // direction -1.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                
            	// right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mCallback.onEditMeasSelected(-1, 1);
           
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // left to right swipe
                	mCallback.onEditMeasSelected(-1, -1);
                } 
            
            } catch (Exception e) {
                // errors while handling a swipe are ignored
            }
            // Returns false in every case, so the fling is never reported as consumed.
            return false;
        }

    }
    
    /**
     * Set in onAttach and used by both the long-press handler and the swipe handler.
     */
    OnEditMeasSelectedListener mCallback;

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnEditMeasSelectedListener {
        /**
         * id is a measure id from a long press, or -1 from a swipe. dir is -1 from a long press,
         * and 1 or -1 from a swipe.
         */
        public void onEditMeasSelected(int id, int dir);
    }
	 
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            // The cast fails at attach time if the host lacks the interface, rather than later at
            // the first callback.
            mCallback = (OnEditMeasSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEditMeasSelectedListener");
        }
    }	
	
}
