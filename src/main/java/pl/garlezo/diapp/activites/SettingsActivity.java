/*
 * Lets the active user edit their profile, pick a measurement unit, switch between users, add
 * users and delete other users together with their data. The active user lives in the "PREFERENCE"
 * shared preferences under user_id, user_name and user_unit. This screen reads them to load the
 * profile and rewrites them through changeUser whenever a user is chosen or saved. A unit picked
 * in the dialog lives only in the unit button's label until Save copies it into the User and the
 * database. Save, Up and Back all leave by starting MeasListActivity and finishing this screen.
 */
package pl.garlezo.diapp.activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.database.InsulinKindsData;
import pl.garlezo.diapp.database.MeasuresData;
import pl.garlezo.diapp.database.TagsData;
import pl.garlezo.diapp.database.UsersData;
import pl.garlezo.diapp.helpers.AskDialogHelper;
import pl.garlezo.diapp.models.User;

public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * buttonChangeUnit also holds the chosen unit as its label text, and Save reads the unit back
	 * from that label.
	 */
	private Button buttonChangeUnit, buttonAddUser, buttonChangeUser, buttonSaveUser;
	private EditText editTextUserName, editTextEmail, editTextPassword, editTextPasswordC;
	/**
	 * Profile loaded in onCreate. On Save it is overwritten from the form fields and written back
	 * to the users table.
	 */
	private User user;
	private boolean doubleBackToExitPressedOnce = false;
	private UsersData usersTable;
	private MeasuresData measuresTable;
	private TagsData tagsTable;
	private InsulinKindsData insulinKindsTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lock depends on a resource boolean, so whether it applies can vary with the device
		// configuration.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_settings);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Besides loading and saving the profile, these tables are used when a user is deleted, so
		// that user's measures, tags and insulin kinds go with them.
		usersTable = UsersData.getInstance(this);
		measuresTable = MeasuresData.getInstance(this);
		tagsTable = TagsData.getInstance(this);
		insulinKindsTable = InsulinKindsData.getInstance(this);
		
		// Falls back to 0 when no active user has been stored yet.
		int userId = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("user_id", 0);
		user = usersTable.getUser(userId);

		buttonChangeUnit = (Button) findViewById(R.id.settings_button_change_unit);
		buttonChangeUnit.setOnClickListener(this);

		buttonAddUser = (Button) findViewById(R.id.settings_button_add_user);
		buttonAddUser.setOnClickListener(this);

		buttonChangeUser = (Button) findViewById(R.id.settings_button_change_user);
		buttonChangeUser.setOnClickListener(this);

		buttonSaveUser = (Button) findViewById(R.id.settings_button_save_user);
		buttonSaveUser.setOnClickListener(this);

		editTextUserName = (EditText) findViewById(R.id.settings_edit_text_user_name);
		editTextEmail = (EditText) findViewById(R.id.settings_edit_text_email);
		editTextPassword = (EditText) findViewById(R.id.settings_edit_text_password);
		editTextPasswordC = (EditText) findViewById(R.id.settings_edit_text_password_confirmation);
		
		// Fills the name, email and unit label. Both password fields start blank.
		setEditTexts(user);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.settings_button_change_unit:
			openChooseUnitDialog();
			break;

		case R.id.settings_button_change_user:
			openChooseUserDialog();
			break;

		case R.id.settings_button_add_user:
			openAddUserDialog();
			break;

		case R.id.settings_button_save_user:
			// A password that differs from its confirmation is not saved.
			if (!editTextPassword.getText().toString().equals(
					editTextPasswordC.getText().toString())) {
				Toast.makeText(SettingsActivity.this,
						R.string.password_confirmation, Toast.LENGTH_SHORT).show();
				break;
			}
			// The id is reread from preferences, so the row updated is the active user's, falling
			// back to 1 when none is stored.
			user.id = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt(
					"user_id", 1);
			user.name = editTextUserName.getText().toString();
			// The unit comes from the button label, which setEditTexts or openChooseUnitDialog
			// set.
			user.unit = buttonChangeUnit.getText().toString();
			user.email = editTextEmail.getText().toString();
			// The password is saved as typed, so leaving both fields empty passes the equality
			// check and stores an empty string.
			user.password = editTextPassword.getText().toString();
			// Preferences are updated first because MeasuresData reads user_unit from them when
			// converting readings, so the next screen already shows the new unit.
			changeUser(user.id, user.name, user.unit);
			usersTable.updateUser(user);
			// Finishing after starting the list keeps this screen off the back stack.
			startActivity(new Intent(SettingsActivity.this,
					MeasListActivity.class));
			Toast.makeText(SettingsActivity.this,
					getString(R.string.toast_profile_updated),
					Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Copies a user's name, unit and email into the form, used both on load and after switching
	 * users.
	 */
	private void setEditTexts(User u) {
		editTextUserName.setText(u.name);
		buttonChangeUnit.setText(u.unit);
		editTextEmail.setText(u.email);
	}

	public void openChooseUserDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_choose_user);
		final List<User> usersList = usersTable.getAllUsers();
		// ArrayAdapter shows each User through its toString() in a plain one-line row.
		final ArrayAdapter<User> adapter = new ArrayAdapter<User>(this,
				android.R.layout.simple_list_item_1, usersList);
		// The -1 means no row is preselected.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						User u = adapter.getItem(which);
						// Switching only rewrites preferences and the form. The users table is
						// untouched until Save.
						changeUser(u.id, u.name, u.unit);
						setEditTexts(u);
						dialog.dismiss();
						Toast.makeText(SettingsActivity.this,
								R.string.toast_user_changed,
								Toast.LENGTH_SHORT).show();
					}
				});
		final AlertDialog ad = builder.create();
		// The long-press listener is attached once the dialog is shown, on the ListView the dialog
		// built for its single-choice items.
		ad.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				ListView lv = ad.getListView();
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final User u = adapter.getItem(position);
						// The active user, matched by the id in preferences, cannot be deleted and
						// only gets an info toast.
						if (u.id == getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt(
								"user_id", 0)) {
							Toast.makeText(SettingsActivity.this,
									R.string.info_current_user,
									Toast.LENGTH_SHORT).show();
						} else {
							final AskDialogHelper helper = new AskDialogHelper(
									SettingsActivity.this,
									getString(R.string.ask_delete_user));
							helper.buttonOk
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Deletes the user row, then every measure, tag and
											// insulin kind with that user id.
											usersTable.deleteUser(u.id);
											measuresTable
											.deleteUserMeas(u.id);
											tagsTable.deleteUserTags(u.id);
											insulinKindsTable.deleteUserInsulinKinds
											(u.id);
											// Removing the item from the adapter updates the open
											// list without reloading users.
											adapter.remove(u);
											helper.dialog.dismiss();
											Toast.makeText(
													SettingsActivity.this,
													getString(R.string.toast_user_deleted),
													Toast.LENGTH_SHORT).show();
										}
									});
							helper.dialog.show();
						}
						// Returning true consumes the long press, so the single-choice click does
						// not also switch to that user.
						return true;
					}
				});
			}
		});
		ad.show();
	}

	/**
	 * Shows a dialog that creates a new user row. The active user stays the same.
	 */
	private void openAddUserDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = getLayoutInflater().inflate(
				R.layout.dialog_new_user, null);
		Button buttonOk = (Button) view
				.findViewById(R.id.dialog_new_user_button_ok);
		Button buttonCancel = (Button) view
				.findViewById(R.id.dialog_new_user_button_cancel);
		final EditText userNameEditText = (EditText) view
				.findViewById(R.id.dialog_user_name);
		builder.setView(view).setTitle(R.string.title_dialog_registration);
		final AlertDialog dialog = builder.create();
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name keeps the dialog open with a toast. A name of only spaces is not
				// empty and is accepted.
				if (userNameEditText.getText().toString().isEmpty()) {
					Toast.makeText(SettingsActivity.this,
							R.string.info_empty_user_name,
							Toast.LENGTH_SHORT).show();
				} else {
					// New users start with the mg unit string as their unit.
					usersTable.addUser(new User(userNameEditText
							.getText().toString(), getResources()
							.getString(R.string.mg)));
					dialog.dismiss();
					Toast.makeText(
							SettingsActivity.this,
							getString(R.string.toast_user_created),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be cancelled, so Back or an outside touch will not close it; only the
		// two buttons do.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void openChooseUnitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_dialog_choose_unit);
		// The only two choices are the mg and mmol strings.
		String[] unitList = { getResources().getString(R.string.mg),
				getResources().getString(R.string.mmol) };
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, unitList);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String unit = adapter.getItem(which);
						// Only the label changes here. The unit is saved when Save is pressed.
						buttonChangeUnit.setText(unit);
						dialog.dismiss();
					}
				});
		final AlertDialog ad = builder.create();
		ad.show();
	}

	// zmieniamy aktywnego u¿ytkownika i zapisujemu jego id w SharedPreferences
	private void changeUser(int id, String name, String unit) {
		// commit() writes synchronously, so later reads of these keys by the data classes see the
		// new values.
		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
				.putInt("user_id", id).putString("user_name", name)
				.putString("user_unit", unit).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up starts the list explicitly and finishes, rather than relying on a parent
			// activity.
			Intent intent = new Intent(this, MeasListActivity.class);
			startActivity(intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the list the same way, instead of whatever is below on the stack.
		Intent intent = new Intent(this, MeasListActivity.class);
		startActivity(intent);
		finish();
	}
}
