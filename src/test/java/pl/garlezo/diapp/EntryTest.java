/*
 * Tests of the entry form reached from the day list. They fill its glycemia, insulin, meal and tag
 * sub-forms, create and delete insulin kinds and tags through their dialogs, check that a future
 * date is refused, and edit or delete a long-pressed row. Each successful save returns to a new
 * list, and the test reads that list's rows to confirm what was stored. newEntry and editRow open
 * the form in its two modes: the add button gives New entry, and a long-pressed row gives Edit
 * entry.
 */
package pl.garlezo.diapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;

import pl.garlezo.diapp.activites.AddMeasActivity;
import pl.garlezo.diapp.activites.MeasListActivity;
import pl.garlezo.diapp.database.InsulinKindsData;
import pl.garlezo.diapp.database.MeasuresData;
import pl.garlezo.diapp.database.TagsData;
import pl.garlezo.diapp.models.InsulinKind;
import pl.garlezo.diapp.models.Tag;

public class EntryTest extends AppDriver {

	@Test
	public void newEntryWithEverySubFormIsSavedAndListed() throws Exception {
		MeasListActivity list = startApp();
		// Tags and an insulin kind are stored directly first, so the sub-form lists have items to
		// pick; sport comes before work.
		TagsData.getInstance(app()).addTag(new Tag("sport"));
		TagsData.getInstance(app()).addTag(new Tag("work"));
		InsulinKindsData.getInstance(app()).addInsulinKind(new InsulinKind("Novorapid"));
		AddMeasActivity add = newEntry(list);
		assertEquals("New entry", add.getTitle());
		// In new-entry mode the options menu has no delete item, the date defaults to today and
		// the time to the current HH:mm.
		assertNull(shadowOf(add).getOptionsMenu().findItem(R.id.add_meas_action_delete));
		assertEquals(day(0), text(add, R.id.button_add_meas_date));
		String time = text(add, R.id.button_add_meas_time);
		assertTrue(time.matches("\\d\\d:\\d\\d"));

		click(add, R.id.button_add_meas_glycemia);
		assertEquals("mg/dl", text(add, R.id.add_glycemia_text_unit));
		type(add, R.id.edit_text_add_glycemia_glycemia, "105");
		// Category item 1 is Before a meal, as the summary check further down shows.
		click(add, R.id.add_glycemia_button_category);
		shadowOf(dialog()).clickOnItem(1);
		click(add, R.id.add_glycemia_button_ok);

		click(add, R.id.button_add_meas_insulin);
		type(add, R.id.add_insulin_edit_text_insulin, "4");
		click(add, R.id.add_insulin_button_insulin_kind);
		shadowOf(dialog()).clickOnItem(0);
		click(add, R.id.add_insulin_button_ok);

		click(add, R.id.button_add_meas_meal);
		type(add, R.id.add_meal_edit_text_ww, "2.5");
		type(add, R.id.add_meal_edit_text_kcal, "250");
		click(add, R.id.add_meal_button_ok);
		// Cancel keeps what the form had.
		click(add, R.id.button_add_meas_meal);
		// Typing 9 and then cancelling must leave WW at the 2.5 accepted earlier.
		type(add, R.id.add_meal_edit_text_ww, "9");
		click(add, R.id.add_meal_button_cancel);

		click(add, R.id.button_add_meas_tags);
		// Position 1 of the tag list is work.
		shadowOf((ListView) add.findViewById(android.R.id.list)).performItemClick(1);
		click(add, R.id.add_tags_button_add);

		assertEquals("New entry", add.getTitle());
		// Each sub-form's values appear on the form's summary, and the title is still New entry
		// after the sub-forms close.
		assertEquals(Arrays.asList("105", "Before a meal", "4", "Novorapid", "2.5 WW", "250 kcal", "work"),
				Arrays.asList(text(add, R.id.text_add_meas_glycemia), text(add, R.id.text_add_meas_category),
						text(add, R.id.text_add_meas_insulin), text(add, R.id.text_add_meas_insulin_kind),
						text(add, R.id.text_add_meas_ww), text(add, R.id.text_add_meas_kcal),
						text(add, R.id.text_add_meas_tags)));
		click(add, R.id.button_add_meas_save_meas);
		list = next(add, MeasListActivity.class);
		// The saved row carries the time the form filled in when it opened.
		assertEquals(Collections.singletonList(time + " Before a meal work 105 4 Novorapid 2.5 WW 250 kcal"),
				rows(list));
	}

	@Test
	public void aDateLaterThanNowIsRefusedAndAnEarlierTimeSaved() throws Exception {
		AddMeasActivity add = newEntry(startApp());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		click(add, R.id.button_add_meas_date);
		DatePickerDialog datePicker = (DatePickerDialog) dialog();
		// The picker accepts tomorrow and the button shows it; the date is checked against now on
		// save, not in the picker.
		datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(day(1), text(add, R.id.button_add_meas_date));
		// The new entry's minute tick leaves a picked date alone.
		Thread.sleep(61000);
		idle();
		assertEquals(day(1), text(add, R.id.button_add_meas_date));

		// Saving a date of tomorrow is refused: a toast appears, no activity starts and nothing is
		// stored under day(1).
		click(add, R.id.button_add_meas_save_meas);
		assertEquals("The date and time cannot be later than now", toast());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertTrue(MeasuresData.getInstance(app()).getAllMeasFromDay(day(1)).isEmpty());

		Calendar today = Calendar.getInstance();
		click(add, R.id.button_add_meas_date);
		datePicker = (DatePickerDialog) dialog();
		datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(add, R.id.button_add_meas_time);
		TimePickerDialog timePicker = (TimePickerDialog) dialog();
		// Midnight today can never be later than now, so this date and time are saved.
		timePicker.updateTime(0, 0);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("00:00", text(add, R.id.button_add_meas_time));
		click(add, R.id.button_add_meas_save_meas);
		assertEquals(Collections.singletonList("00:00"), rows(next(add, MeasListActivity.class)));
	}

	@Test
	public void insulinKindsAreCreatedChosenAndDeletedButNotTheOneInUse() throws Exception {
		AddMeasActivity add = newEntry(startApp());
		click(add, R.id.button_add_meas_insulin);
		click(add, R.id.add_insulin_button_create);
		// An empty name is refused with a toast and the dialog stays open, so answer types into
		// that same dialog on the next call.
		answer(R.id.dialog_insulin_kind_name, "", R.id.dialog_new_insulin_kind_button_ok);
		assertEquals("Enter an insulin kind name", toast());
		assertTrue(dialog().isShowing());
		answer(R.id.dialog_insulin_kind_name, "Novorapid", R.id.dialog_new_insulin_kind_button_ok);
		assertFalse(dialog().isShowing());
		click(add, R.id.add_insulin_button_create);
		// A duplicate name is refused but leaves this dialog open; the next answer types the
		// second name into it.
		answer(R.id.dialog_insulin_kind_name, "Novorapid", R.id.dialog_new_insulin_kind_button_ok);
		assertEquals("This insulin kind already exists", toast());
		answer(R.id.dialog_insulin_kind_name, "Lantus", R.id.dialog_new_insulin_kind_button_ok);

		click(add, R.id.add_insulin_button_insulin_kind);
		// Item 0 is the first kind created, and picking it puts it on the button.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Novorapid", text(add, R.id.add_insulin_button_insulin_kind));

		click(add, R.id.add_insulin_button_insulin_kind);
		ListView kinds = dialog().getListView();
		// Long-pressing the kind chosen on the form is refused. Long-pressing the other kind opens
		// a yes/no dialog, and cancelling there keeps both kinds.
		longPress(kinds, 0);
		assertEquals("The insulin kind in use cannot be deleted", toast());
		longPress(kinds, 1);
		dialog().findViewById(R.id.dialog_ask_button_cancel).performClick();
		assertEquals(2, InsulinKindsData.getInstance(app()).getAllInsulinKinds().size());
		longPress(kinds, 1);
		// Confirming removes the second kind from the database and from the adapter of the list
		// that is still open.
		dialog().findViewById(R.id.dialog_ask_button_ok).performClick();
		assertEquals("[Novorapid]", InsulinKindsData.getInstance(app()).getAllInsulinKinds().toString());
		assertEquals(1, kinds.getAdapter().getCount());
	}

	@Test
	public void tagsAreCreatedCheckedAndDeleted() throws Exception {
		AddMeasActivity add = newEntry(startApp());
		click(add, R.id.button_add_meas_tags);
		menu(add, R.menu.add_tags_button_create);
		// Tags follow the same rules as insulin kinds: empty and duplicate names are refused with
		// toasts.
		answer(R.id.dialog_tag_name, "", R.id.dialog_new_tag_button_ok);
		assertEquals("Enter a tag name", toast());
		answer(R.id.dialog_tag_name, "sport", R.id.dialog_new_tag_button_ok);
		menu(add, R.menu.add_tags_button_create);
		answer(R.id.dialog_tag_name, "sport", R.id.dialog_new_tag_button_ok);
		assertEquals("This tag already exists", toast());
		answer(R.id.dialog_tag_name, "work", R.id.dialog_new_tag_button_ok);

		ListView tags = (ListView) add.findViewById(android.R.id.list);
		// Checking position 1 picks work; the summary then shows only the checked tag.
		shadowOf(tags).performItemClick(1);
		click(add, R.id.add_tags_button_add);
		assertEquals("work", text(add, R.id.text_add_meas_tags));

		click(add, R.id.button_add_meas_tags);
		tags = (ListView) add.findViewById(android.R.id.list);
		// Reopening the sub-form restores the check states from the tags already on the form.
		assertEquals(Arrays.asList(false, true), Arrays.asList(tags.isItemChecked(0), tags.isItemChecked(1)));
		// Deleting sport moves work up to position 0, and it is still checked there.
		longPress(tags, 0);
		dialog().findViewById(R.id.dialog_ask_button_ok).performClick();
		assertEquals("[work]", TagsData.getInstance(app()).getAllTags().toString());
		assertTrue(tags.isItemChecked(0));
		assertEquals(1, tags.getAdapter().getCount());
		// Unchecking work and then cancelling leaves the form's tags unchanged.
		shadowOf(tags).performItemClick(0);
		click(add, R.id.add_tags_button_cancel);
		assertEquals("work", text(add, R.id.text_add_meas_tags));
	}

	@Test
	public void aLongPressedRowIsEditedThenDeleted() throws Exception {
		startApp();
		// The entry is dated yesterday, so the list must move back a day before its row can be
		// long-pressed.
		store(day(-1), "08:00", "100", "", "", "1", "", "Fasting", "sport");
		MeasListActivity list = startApp();
		menu(list, R.id.action_previous);

		AddMeasActivity edit = editRow(list);
		assertEquals("Edit entry", edit.getTitle());
		// Edit mode titles the form Edit entry, adds the delete item and fills the fields from the
		// stored entry.
		assertNotNull(shadowOf(edit).getOptionsMenu().findItem(R.id.add_meas_action_delete));
		assertEquals(day(-1) + " 08:00 100 1 WW",
				text(edit, R.id.button_add_meas_date) + " " + text(edit, R.id.button_add_meas_time) + " "
						+ text(edit, R.id.text_add_meas_glycemia) + " " + text(edit, R.id.text_add_meas_ww));
		click(edit, R.id.button_add_meas_meal);
		type(edit, R.id.add_meal_edit_text_ww, "3");
		click(edit, R.id.add_meal_button_ok);
		assertEquals("Edit entry", edit.getTitle());
		// Saving an edit returns to the entry's own day and changes the row in place: WW 1 becomes
		// 3, and no second row appears.
		click(edit, R.id.button_add_meas_save_meas);
		list = next(edit, MeasListActivity.class);
		assertEquals("Yesterday", text(list, R.id.meas_list_button_date));
		assertEquals(Collections.singletonList("08:00 Fasting sport 100 3 WW"), rows(list));

		edit = editRow(list);
		// Delete asks through the yes/no dialog; confirming removes the entry, and the new list
		// shows yesterday with no entries.
		menu(edit, R.id.add_meas_action_delete);
		assertEquals("Delete this entry?", ((TextView) dialog().findViewById(R.id.dialog_ask_text)).getText());
		dialog().findViewById(R.id.dialog_ask_button_ok).performClick();
		list = next(edit, MeasListActivity.class);
		assertEquals("No entries for " + day(-1), text(day(list), android.R.id.empty));
	}

	private static AddMeasActivity newEntry(MeasListActivity list) {
		click(list, R.id.meas_list_button_add_meas);
		return next(list, AddMeasActivity.class);
	}

	/**
	 * The day list's long-click on a row opens that entry in the form.
	 */
	private static AddMeasActivity editRow(MeasListActivity list) {
		ListView rows = (ListView) day(list).findViewById(android.R.id.list);
		longPress(rows, 0);
		return next(list, AddMeasActivity.class);
	}
}
