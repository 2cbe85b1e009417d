/*
 * Tests of the settings screen and of users: saving the profile and its glycemia unit, showing
 * glycemia in mg/dl or mmol/l with rounding, and adding, switching and deleting users. The active
 * user is stored as user_id in the PREFERENCE shared preferences, and the unit can be set there
 * under user_unit. The helpers at the end read and write those keys, so a test can act as another
 * user without going through the UI. Entries, tags and insulin kinds belong to whichever user is
 * active when they are stored.
 */
package pl.garlezo.diapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.InputType;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import pl.garlezo.diapp.activites.AddMeasActivity;
import pl.garlezo.diapp.activites.MeasListActivity;
import pl.garlezo.diapp.activites.SettingsActivity;
import pl.garlezo.diapp.database.DbHelper;
import pl.garlezo.diapp.database.InsulinKindsData;
import pl.garlezo.diapp.database.MeasuresData;
import pl.garlezo.diapp.database.TagsData;
import pl.garlezo.diapp.database.UsersData;
import pl.garlezo.diapp.models.InsulinKind;
import pl.garlezo.diapp.models.Tag;
import pl.garlezo.diapp.models.User;

public class SettingsTest extends AppDriver {

	@Test
	public void profileAndUnitAreSavedAndGlycemiaShownAndTakenInTheNewUnit() throws Exception {
		startApp();
		store(day(0), "08:00", "90", "", "", "", "", "", "");
		SettingsActivity settings = settings(startApp());
		// A new default user shows its name, mg/dl and an empty email.
		assertEquals(Arrays.asList("New user", "mg/dl", ""), Arrays.asList(
				text(settings, R.id.settings_edit_text_user_name), text(settings, R.id.settings_button_change_unit),
				text(settings, R.id.settings_edit_text_email)));
		type(settings, R.id.settings_edit_text_user_name, "Ala");
		type(settings, R.id.settings_edit_text_email, "ala@example.com");
		type(settings, R.id.settings_edit_text_password, "secret");
		type(settings, R.id.settings_edit_text_password_confirmation, "secert");
		click(settings, R.id.settings_button_change_unit);
		// Unit item 1 is mmol/l.
		shadowOf(dialog()).clickOnItem(1);
		// A mismatched confirmation refuses the save: a toast appears, no list starts and the
		// stored password stays null.
		click(settings, R.id.settings_button_save_user);
		assertEquals("The password and its confirmation differ", toast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertNull(UsersData.getInstance(app()).getUser(activeUser()).password);
		type(settings, R.id.settings_edit_text_password_confirmation, "secret");
		click(settings, R.id.settings_button_save_user);
		assertEquals("Profile saved", toast());

		// After a good save the list opens in the new unit. The stored 90 mg/dl shows as 90 / 18 =
		// 5.0 in the row and as 5 in the average, and the splash greets the user by the new name.
		MeasListActivity list = next(settings, MeasListActivity.class);
		User user = UsersData.getInstance(app()).getUser(activeUser());
		assertEquals("Ala mmol/l ala@example.com secret", user.name + " " + user.unit + " " + user.email + " " + user.password);
		assertEquals("Average glycemia mmol/l", text(list, R.id.avg_blood_sugar_legend));
		assertEquals(Collections.singletonList("08:00 5.0"), rows(list));
		assertEquals("5", text(list, R.id.entries_index_blood_sugar_avg));
		assertEquals("Hello\nAla", text(splash(), R.id.splash_screen_hello_textView));

		click(list, R.id.meas_list_button_add_meas);
		AddMeasActivity add = next(list, AddMeasActivity.class);
		click(add, R.id.button_add_meas_glycemia);
		assertEquals("mmol/l", text(add, R.id.add_glycemia_text_unit));
		TextView glycemia = (TextView) add.findViewById(R.id.edit_text_add_glycemia_glycemia);
		// In mmol/l the glycemia field takes decimals. The 5.5 entered here is stored in both
		// columns, with the mg column holding 5.5 × 18 = 99.
		assertTrue((glycemia.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
		glycemia.setText("5.5");
		click(add, R.id.add_glycemia_button_ok);
		click(add, R.id.button_add_meas_save_meas);
		Cursor stored = DbHelper.db.rawQuery("SELECT mg, mmol FROM measures WHERE mmol = ?", new String[] { "5.5" });
		stored.moveToFirst();
		assertEquals(99.0, Double.parseDouble(stored.getString(0)), 0.001);
		stored.close();
	}

	@Test
	public void glycemiaIsRoundedForEachUnitInRowsAndAverage() throws Exception {
		startApp();
		// The unit is set directly in preferences, and entries stored while it is mmol/l are taken
		// as mmol/l values.
		prefs().edit().putString("user_unit", "mmol/l").commit();
		store(day(0), "08:00", "5.55", "", "", "", "", "", "");
		store(day(0), "09:00", "6", "", "", "", "", "", "");
		MeasListActivity list = startApp();
		// Rows show one decimal, so 5.55 becomes 5.6 and 6 becomes 6.0; the average (5.55 + 6) / 2
		// = 5.775 shows as 5.8.
		assertEquals(Arrays.asList("08:00 5.6", "09:00 6.0"), rows(list));
		assertEquals("5.8", text(list, R.id.entries_index_blood_sugar_avg));
		prefs().edit().putString("user_unit", "mg/dl").commit();
		list = startApp();
		// In mg/dl the same entries show as whole numbers: 5.55 × 18 = 99.9 becomes 100, 6 × 18 =
		// 108, and the average 103.95 becomes 104.
		assertEquals(Arrays.asList("08:00 100", "09:00 108"), rows(list));
		assertEquals("104", text(list, R.id.entries_index_blood_sugar_avg));
	}

	@Test
	public void aNewUserNeedsANameAndStartsWithMgDl() throws Exception {
		SettingsActivity settings = settings(startApp());
		int active = activeUser();
		click(settings, R.id.settings_button_add_user);
		// An empty name is refused, and the dialog stays open for another try.
		answer(R.id.dialog_user_name, "", R.id.dialog_new_user_button_ok);
		assertEquals("Enter a name", toast());
		assertTrue(dialog().isShowing());
		answer(R.id.dialog_user_name, "Ola", R.id.dialog_new_user_button_ok);
		assertEquals("User added", toast());
		// The new user comes second in the list and starts in mg/dl; adding a user does not change
		// the active one.
		User ola = UsersData.getInstance(app()).getAllUsers().get(1);
		assertEquals("Ola mg/dl", ola.name + " " + ola.unit);
		assertEquals(active, activeUser());
	}

	@Test
	public void aChosenUserBecomesActiveWithTheirOwnEntries() throws Exception {
		startApp();
		store(day(0), "08:00", "100", "", "", "", "", "", "");
		// The second user is stored directly. Choosing item 1 in the change dialog makes that user
		// active at once and reloads the name field.
		User ola = UsersData.getInstance(app()).addUser(new User("Ola", "mg/dl"));
		SettingsActivity settings = settings(startApp());
		click(settings, R.id.settings_button_change_user);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("User changed", toast());
		assertEquals(ola.id, activeUser());
		assertEquals("Ola", text(settings, R.id.settings_edit_text_user_name));
		click(settings, R.id.settings_button_save_user);

		MeasListActivity list = next(settings, MeasListActivity.class);
		// The entry stored for the first user is not listed, because the list shows only the
		// active user's entries.
		assertEquals("No entries today", text(day(list), android.R.id.empty));
		assertEquals("Hello\nOla", text(splash(), R.id.splash_screen_hello_textView));
	}

	@Test
	public void anotherUserIsDeletedWithAllTheirDataButNotTheActiveOne() throws Exception {
		startApp();
		int active = activeUser();
		User ola = UsersData.getInstance(app()).addUser(new User("Ola", "mg/dl"));
		// Switching the active id in preferences makes the stored entry, tag and kind belong to
		// the second user; the id is then switched back.
		setActiveUser(ola.id);
		store(day(0), "08:00", "100", "", "", "", "", "", "");
		TagsData.getInstance(app()).addTag(new Tag("sport"));
		InsulinKindsData.getInstance(app()).addInsulinKind(new InsulinKind("Lantus"));
		setActiveUser(active);

		SettingsActivity settings = settings(startApp());
		click(settings, R.id.settings_button_change_user);
		ListView users = dialog().getListView();
		// Long-pressing the active user is refused. Long-pressing the other user opens a yes/no
		// dialog, and confirming deletes that user and drops them from the open list.
		longPress(users, 0);
		assertEquals("The active user cannot be deleted", toast());
		longPress(users, 1);
		dialog().findViewById(R.id.dialog_ask_button_ok).performClick();
		assertEquals("User deleted", toast());
		assertEquals("[New user]", UsersData.getInstance(app()).getAllUsers().toString());
		assertEquals(1, users.getAdapter().getCount());

		// Acting as the deleted user's id again finds none of their entries, tags or insulin
		// kinds, so deleting the user removed their data too.
		setActiveUser(ola.id);
		assertEquals(0, MeasuresData.getInstance(app()).getAllMeasFromDay(day(0)).size()
				+ TagsData.getInstance(app()).getAllTags().size()
				+ InsulinKindsData.getInstance(app()).getAllInsulinKinds().size());
	}

	private static SettingsActivity settings(MeasListActivity list) {
		menu(list, R.id.action_settings);
		return next(list, SettingsActivity.class);
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("PREFERENCE", 0);
	}

	private static int activeUser() {
		// 0 is returned when no user id is stored.
		return prefs().getInt("user_id", 0);
	}

	private static void setActiveUser(int id) {
		// commit writes synchronously, so the app's next read sees the new id.
		prefs().edit().putInt("user_id", id).commit();
	}
}
