/*
 * Edits the ww and kcal values of the measure held by AddMeasActivity, filling both fields from
 * that measure when the view is created. OK returns the two typed strings through
 * OnAddMealSelected. Cancel returns the measure's unchanged ww and kcal through the same call, so
 * the activity handles both outcomes in one method. Neither value is parsed or checked here.
 */
package pl.garlezo.diapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.activites.AddMeasActivity;

public class AddMealFragment extends Fragment implements View.OnClickListener{
	
	private OnAddMealSelectedListener mCallback;
	private Button buttonOk;
	private Button buttonCancel;
	private EditText editTextWW;
	private EditText editTextKcal;
	private AddMeasActivity mainActivity;
	
	/**
	 * The host activity must implement this; onAttach stores it, and both buttons report through
	 * it.
	 */
	public interface OnAddMealSelectedListener {
		public void OnAddMealSelected(String ww, String kcal);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_add_meal, container, false);
		Log.d("AddMealFragment", "OnCreateView");
		mainActivity = (AddMeasActivity) getActivity();
		getActivity().setTitle(getResources().getString(R.string.title_add_meal));
		
		// Button Ok
		buttonOk = (Button) fragmentView.findViewById(R.id.add_meal_button_ok);
		buttonOk.setOnClickListener(this);
		
		// Button Cancel
		buttonCancel = (Button) fragmentView.findViewById(R.id.add_meal_button_cancel);
		buttonCancel.setOnClickListener(this);
		
		// Weglowodany
		editTextWW = (EditText) fragmentView.findViewById(R.id.add_meal_edit_text_ww);
		editTextWW.setText(mainActivity.measure.ww);
		
		// Kalorie
		editTextKcal = (EditText) fragmentView.findViewById(R.id.add_meal_edit_text_kcal);
		editTextKcal.setText(mainActivity.measure.kcal);

		return fragmentView;
	}
	
	/**
	 * Command for buttons
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_meal_button_ok:
				mCallback.OnAddMealSelected(editTextWW.getText().toString(), editTextKcal.getText().toString());
				break;
	
			case R.id.add_meal_button_cancel:
				mCallback.OnAddMealSelected(mainActivity.measure.ww, mainActivity.measure.kcal);
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        // A host that does not implement the listener fails at attach time with a message
	        // naming it, before any click can reach a missing callback.
	        mCallback = (OnAddMealSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnAddMealSelectedListener");
	    }
	}
}
