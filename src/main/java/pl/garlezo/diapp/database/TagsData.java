/*
 * Stores, reads and deletes rows of the "tags" table for the user whose id is saved under
 * "user_id" in the "PREFERENCE" shared preferences, working through the single DbHelper.db handle.
 * Each public method calls dbHelper.openDb() before it touches DbHelper.db, and any new method
 * must keep that order. Adding and updating first stamp the current user id onto the tag and then
 * convert it with tagToContent. Every read maps rows back through cursorToTag, which depends on
 * the column order of FROM.
 */
package pl.garlezo.diapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.garlezo.diapp.models.Tag;

public class TagsData {
	
	private static final String DATABASE_NAME = "diapp.db";
	private static final int DATABASE_VERSION = 1;
	private static final String WHERE    = " USER_ID = ? ";
	private static final String WHERE_ID = " _ID = ? ";
	private static final String ORDER_BY = "_id ASC";
	/**
	 * The order of these columns sets the indexes that cursorToTag reads: 0 is _id, 1 is user_id
	 * and 2 is name.
	 */
	private static final String[] FROM = {
		"_id",
		"user_id",
		"name"};
	private Context context;
	/**
	 * Once getInstance has built it, this instance is kept for the whole process; it holds the
	 * application context, so it keeps no activity alive.
	 */
	private static TagsData sInstance;
	public static DbHelper dbHelper;
	
	public static TagsData getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TagsData(context.getApplicationContext());
		}
		return sInstance;
	}
	
	private TagsData(Context cont) {
		dbHelper = DbHelper.getInstance(cont.getApplicationContext());
		context = cont;
	}
	
	/**
	 * Dodaj tag
	 * @param t
	 */
	public Tag addTag(Tag t) {
		// After the insert, the whole table is read in ascending _id order and the last row is
		// returned. The result is the tag with the highest _id of any user, carrying the id the
		// database assigned.
		dbHelper.openDb();
		t.userId = getCurrentUserId();
		ContentValues values = tagToContent(t);
		DbHelper.db.insertOrThrow("tags", null, values);
		Cursor cursor = DbHelper.db.query("tags", FROM, null, null, null, null, ORDER_BY);
		cursor.moveToLast();
		Tag tag = cursorToTag(cursor);
		cursor.close();
		return tag;
	}
	
	/**
	 * Uaktualnij tag
	 * @param t
	 */
	public void updateTag(Tag t) {
		dbHelper.openDb();
		t.userId = getCurrentUserId();
		ContentValues values = tagToContent(t);
		DbHelper.db.update(
				"tags", 
			    values, 
			    "_id = ?", 
			    new String[]{String.valueOf(t.id)}
				);
	}
	
	/**
	 * Usuń tag
	 * @param id
	 */
	public void deleteTag(int id) {
		dbHelper.openDb();
		DbHelper.db.delete(
				"tags",
				"_id = "+id,
				null);
	}
	
	/**
	 * Usuń wszystkie tagi użytkownika
	 * @param user_id
	 */
	public void deleteUserTags(int user_id) {
		dbHelper.openDb();
		DbHelper.db.delete(
				"tags",
				"user_id = "+user_id,
				null);
	}
	
	/**
	 * Zwraca array listę wszystkich tagów aktualnego użytkownika
	 * @return List<Tag>
	 */
	public List<Tag> getAllTags() {
		// Only the current user's tags are listed; when no user id has been saved, the query binds
		// "0".
		String[] whereArgs = {String.valueOf(getCurrentUserId())};
		List<Tag> list = new ArrayList<Tag>();
		dbHelper.openDb();
		Cursor cursor = DbHelper.db.query(
				"tags", 
				FROM, 
				WHERE, 
				whereArgs, 
				null, null, 
				ORDER_BY
			);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Tag tag = cursorToTag(cursor);
			list.add(tag);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Zwraca dane z kursora
	 * @param cursor
	 */
	private Tag cursorToTag(Cursor cursor) {
		Tag t = new Tag();
		t.id = cursor.getInt(0);
		t.userId = cursor.getInt(1);
		t.name = cursor.getString(2);
		return t;
	}
	
	/**
	 * Zwraca ContentValues dla podanego taga
	 * @param t
	 * @return ContentValues
	 */
	private ContentValues tagToContent (Tag t) {
		ContentValues values = new ContentValues();
		values.put("user_id", t.userId);
		values.put("name",    t.name);
		return values;
	}
	
	/**
	 * Zwraca tag o podanym ID
	 * @param id
	 * @return tag
	 */
	public Tag getTag(int id) {
		String[] whereArgs = {String.valueOf(id)};
		dbHelper.openDb();
		Cursor cursor = DbHelper.db.query(
				"tags", 
				FROM, 
				WHERE_ID, 
				whereArgs, 
				null, null, 
				ORDER_BY
			);
		cursor.moveToFirst();
		Tag t = cursorToTag(cursor);
		cursor.close();
		return t;
	}
	
	/**
	 * Zwraca ID aktualnego użytkownika
	 */
	private int getCurrentUserId() {
		// Returns 0 when no user id has been saved, and addTag and updateTag then write that 0
		// into the tag.
		return context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("user_id", 0);
	}

}
