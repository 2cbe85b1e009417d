/*
 * Edits the insulin dose and insulin kind of the measure held by AddMeasActivity, and lets the
 * user create, pick and delete insulin kinds stored through InsulinKindsData. The fields start
 * from the measure's insulin and insulinKind. OK sends the typed dose and the kind button's text
 * through OnAddInsulinSelected; Cancel sends the measure's unchanged values through the same call.
 * Picking a kind only changes the button text, so the choice reaches the activity only when OK is
 * pressed, while creating or deleting a kind writes to the database at once.
 */
package pl.garlezo.diapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.activites.AddMeasActivity;
import pl.garlezo.diapp.database.InsulinKindsData;
import pl.garlezo.diapp.helpers.AskDialogHelper;
import pl.garlezo.diapp.models.InsulinKind;

public class AddInsulinFragment extends Fragment implements View.OnClickListener{
	
	private OnAddInsulinSelectedListener mCallback;
	private Button buttonOk;
	private Button buttonCancel;
	private Button buttonCreateInsulinKind;
	private Button buttonChooseInsulinKind;
	private EditText editTextInsulin;
	private String selectedInsulinKind;
	/**
	 * This is set in onCreateView, so the dialogs opened from the buttons rely on the view having
	 * been created first.
	 */
	private InsulinKindsData insulinKindsTable;
	private ArrayAdapter<InsulinKind> adapter;
	private List<InsulinKind> insulinKindsList;
	private AddMeasActivity mainActivity;
	
	public interface OnAddInsulinSelectedListener {
		public void OnAddInsulinSelected(String insulin, String insulinKind);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_add_insulin, container, false);
		Log.d("AddinsulinFragment", "OnCreateView");
		mainActivity = (AddMeasActivity) getActivity();
		insulinKindsTable = InsulinKindsData.getInstance(getActivity());
		getActivity().setTitle(getResources().getString(R.string.title_add_insulin));
		
		// Button Ok
		buttonOk = (Button) fragmentView.findViewById(R.id.add_insulin_button_ok);
		buttonOk.setOnClickListener(this);
		
		// Button Cancel
		buttonCancel = (Button) fragmentView.findViewById(R.id.add_insulin_button_cancel);
		buttonCancel.setOnClickListener(this);
		
		// Button Create
		buttonCreateInsulinKind = (Button) fragmentView.findViewById(R.id.add_insulin_button_create);
		buttonCreateInsulinKind.setOnClickListener(this);
		
		// Button Choose
		buttonChooseInsulinKind = (Button) fragmentView.findViewById(R.id.add_insulin_button_insulin_kind);
		buttonChooseInsulinKind.setOnClickListener(this);
		buttonChooseInsulinKind.setText(mainActivity.measure.insulinKind);
		
		// insulin
		editTextInsulin = (EditText) fragmentView.findViewById(R.id.add_insulin_edit_text_insulin);
		editTextInsulin.setText(mainActivity.measure.insulin);

		return fragmentView;
	}
	
	/**
	 * Command for buttons
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_insulin_button_ok:
				mCallback.OnAddInsulinSelected(editTextInsulin.getText().toString(), buttonChooseInsulinKind.getText().toString());
				break;
	
			case R.id.add_insulin_button_cancel:
				mCallback.OnAddInsulinSelected(mainActivity.measure.insulin, mainActivity.measure.insulinKind);
				break;
			
			case R.id.add_insulin_button_create:
				this.openNewInsulinKindDialog();
				break;
				
			case R.id.add_insulin_button_insulin_kind:
				this.openChooseInsulinKindDialog();
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        // An activity that does not implement the listener fails here, at attach time, rather
	        // than on the first button click.
	        mCallback = (OnAddInsulinSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnAddinsulinsSelectedListener");
	    }
	}

	/**
	 * The dialog uses its own buttons and cannot be closed with back or by touching outside. It
	 * closes only through Cancel, or through OK with an accepted name.
	 */
	private void openNewInsulinKindDialog() {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_new_insulin_kind, null);
		
		final Button buttonOk = (Button) view.findViewById(R.id.dialog_new_insulin_kind_button_ok);
		Button buttonCancel = (Button) view.findViewById(R.id.dialog_new_insulin_kind_button_cancel);
		final EditText InsulinNameField = (EditText) view.findViewById(R.id.dialog_insulin_kind_name);
		
		builder.setView(view)
		       .setTitle(R.string.title_dialog_new_insulin_kind);
		
		final AlertDialog dialog = builder.create();
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is checked against the kinds of the user id saved in preferences, which
				// is 0 when none is saved. An empty name is reported first and a duplicate second,
				// and in either case the dialog stays open for another try.
				String newInsulinKindName = InsulinNameField.getText().toString();
				boolean InsulinKindExists = insulinKindsTable.insulinKindExists(
						getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("user_id", 0), 
						newInsulinKindName);
				if (InsulinNameField.getText().toString().isEmpty()) {
					Toast.makeText(getActivity(), R.string.info_empty_insulin_kind_name, Toast.LENGTH_SHORT).show();
				} else if (InsulinKindExists) {
					Toast.makeText(getActivity(), R.string.info_insulin_kind_exists, Toast.LENGTH_SHORT).show();
				} else {
					// The new kind gets only the name, and the dialog closes after the row is
					// written.
					insulinKindsTable.addInsulinKind(new InsulinKind(newInsulinKindName));
					dialog.dismiss();
				}
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
	   		 public void onClick(View v) {
	   			dialog.dismiss();
		    }  
		});
		
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public void openChooseInsulinKindDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Tytuł
		builder.setTitle(R.string.title_dialog_choose_insulin_kind);
		
		// The list is read again each time this dialog opens, so kinds added through the create
		// dialog appear here.
		List<InsulinKind> insulinKindsList = insulinKindsTable.getAllInsulinKinds();
		final ArrayAdapter<InsulinKind> adapter = new ArrayAdapter<InsulinKind> (getActivity(), android.R.layout.simple_list_item_1, insulinKindsList);
		
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) {
		    	   InsulinKind iK = adapter.getItem(which);
		    	   buttonChooseInsulinKind.setText(iK.name);
		    	   dialog.dismiss();
		       }
		});
		
		final AlertDialog ad = builder.create();
		
		// The long-click handler is attached in onShow because the dialog's list view exists only
		// once the dialog has been shown.
		ad.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		        ListView lv = ad.getListView();
		        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						final InsulinKind iK = adapter.getItem(position);
			    		// The kind whose name is on the button cannot be deleted, and a toast says
			    		// so instead. The check compares names, so any kind with that exact name
			    		// is also protected.
			    		if (iK.name.equals(buttonChooseInsulinKind.getText().toString())) {
			    			Toast.makeText(getActivity(), R.string.info_current_insulin_kind, Toast.LENGTH_SHORT).show();
			    		} else {
			    			final AskDialogHelper helper = new AskDialogHelper(getActivity(), 
					    			getActivity().getString(R.string.ask_delete_insulin_kind));
					    	helper.buttonOk.setOnClickListener(new View.OnClickListener() {
					   		 	public void onClick(View v) {
					   		 		// The row is deleted from the database and also removed from
					   		 		// the adapter, so the open list updates without being
					   		 		// reloaded.
					   		 		insulinKindsTable.deleteInsulinKind(iK.id);
					   		 		adapter.remove(iK);
						    		helper.dialog.dismiss();
						    	}  
							});
					    	helper.dialog.show();
			    		}
						// Returning true consumes the long press, so the row is not also selected
						// as a normal tap.
						return true;
					}
		        });
		    }
		});
		
		ad.show();
		
	}
}
