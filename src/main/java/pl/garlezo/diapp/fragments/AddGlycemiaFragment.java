/*
 * Edits one glucose reading and its category inside AddMeasActivity, starting from the values in
 * that activity's measure and the unit saved under "user_unit". OK sends the typed value and the
 * category button's text through OnAddGlycemiaSelected. Cancel sends the measure's unchanged
 * values through the same call, so the activity receives one callback either way. A dialog writes
 * the chosen category onto the category button, which is where OK reads it.
 */
package pl.garlezo.diapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.activites.AddMeasActivity;

public class AddGlycemiaFragment extends Fragment implements View.OnClickListener{
	
	private OnAddGlycemiaSelectedListener mCallback;
	private Button buttonOk;
	private Button buttonCancel;
	private Button buttonCategory;
	private TextView textUnit;
	private EditText editTextGlycemia;
	private AddMeasActivity mainActivity;
	
	/**
	 * The host activity implements this; both strings are passed on as raw text, with no parsing
	 * or checks here.
	 */
	public interface OnAddGlycemiaSelectedListener {
		public void OnAddGlycemiaSelected(String glycemia, String category);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_add_glycemia, container, false);
		Log.d("AddGlycemiaFragment", "OnCreateView");
		mainActivity = (AddMeasActivity) getActivity();
		getActivity().setTitle(getResources().getString(R.string.title_add_glycemia));
		
		// Button Ok
		buttonOk = (Button) fragmentView.findViewById(R.id.add_glycemia_button_ok);
		buttonOk.setOnClickListener(this);
		
		// Button Cancel
		buttonCancel = (Button) fragmentView.findViewById(R.id.add_glycemia_button_cancel);
		buttonCancel.setOnClickListener(this);
		
		// Glycemia
		editTextGlycemia = (EditText) fragmentView.findViewById(R.id.edit_text_add_glycemia_glycemia);
		String unit = mainActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("user_unit", "");
		// The field is limited to whole numbers only when the saved unit equals the mg string. For
		// any other unit, including the empty default when nothing is saved, the input type from
		// the layout stays.
		if (unit.equals(getString(R.string.mg))) {
			editTextGlycemia.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		editTextGlycemia.setText(mainActivity.measure.glycemia);

		// User Unit
		textUnit = (TextView) fragmentView.findViewById(R.id.add_glycemia_text_unit);
		textUnit.setText(mainActivity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("user_unit", ""));

		// Button Category
		buttonCategory = (Button) fragmentView.findViewById(R.id.add_glycemia_button_category);
		buttonCategory.setOnClickListener(this);
		buttonCategory.setText(mainActivity.measure.category);

		return fragmentView;
	}
	
	/**
	 * Command for buttons
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_glycemia_button_ok:
				mCallback.OnAddGlycemiaSelected(editTextGlycemia.getText().toString(), buttonCategory.getText().toString());
				break;
	
			case R.id.add_glycemia_button_cancel:
				mCallback.OnAddGlycemiaSelected(mainActivity.measure.glycemia, mainActivity.measure.category);
				break;

			case R.id.add_glycemia_button_category:
				this.openChooseCategoryDialog();
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        // A host that does not implement the listener fails here, at attach time, with a
	        // ClassCastException naming the activity, rather than later on a click.
	        mCallback = (OnAddGlycemiaSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnAddGlycemiaSelectedListener");
	    }
	}

	public void openChooseCategoryDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Tytuł
		builder.setTitle(R.string.title_dialog_choose_category);
		
		// Lista kategorii
		String[] CategoryList = getResources().getStringArray(R.array.categories);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String> (getActivity(), android.R.layout.simple_list_item_1, CategoryList);
		// Passing -1 leaves no row checked; tapping a row copies its text onto the category button
		// and closes the dialog.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) {
		    	   buttonCategory.setText(adapter.getItem(which));
		    	   dialog.dismiss();
		       }
		});
		
		final AlertDialog ad = builder.create();
		ad.show();
		
	}
}
