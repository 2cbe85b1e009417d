/*
 * Stores, reads and deletes rows of the "users" table through DbHelper's shared DbHelper.db
 * handle, calling dbHelper.openDb() before every query. userToContent turns a user into
 * ContentValues, and cursorToUser turns a row back into a user using fixed indexes that follow
 * FROM. Nothing here is filtered by a current user: getAllUsers returns every row in ascending _id
 * order.
 */
package pl.garlezo.diapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.garlezo.diapp.models.User;

public class UsersData {
	
	private static final String DATABASE_NAME = "diapp.db";
	private static final int DATABASE_VERSION = 1;
	private static final String WHERE_ID = " _ID = ? ";
	private static final String ORDER_BY = "_id ASC";
	/**
	 * The position of each column here is the index cursorToUser reads: 0 _id, 1 name, 2 unit, 3
	 * email, 4 password.
	 */
	private static final String[] FROM = {
		"_id",
	    "name",
	    "unit",
	    "email",
	    "password"};
	public DbHelper dbHelper;
	private static UsersData sInstance;
	
	public static UsersData getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UsersData(context.getApplicationContext());
		}
		return sInstance;
	}
	
	/**
	 * This constructor is public, so besides getInstance it can be called directly, and each such
	 * call makes an object separate from sInstance.
	 */
	public UsersData(Context context) {
		dbHelper = DbHelper.getInstance(context.getApplicationContext());
	}
	
	/**
	 * Dodaj użytkownika
	 * @param user
	 */
	public User addUser(User user) {
		// The new user is found by reading the table in ascending _id order and taking the last
		// row. That is the user with the highest _id, returned with its assigned id filled in.
		dbHelper.openDb();
		ContentValues values = userToContent(user);
		DbHelper.db.insertOrThrow("users", null, values);
		Cursor cursor = DbHelper.db.query("users", FROM, null, null, null, null, ORDER_BY);
		cursor.moveToLast();
		User addedUser = cursorToUser(cursor);
		cursor.close();
		return addedUser;
	}
	
	/**
	 * Edytuj usera
	 * @param u
	 */
	public void updateUser(User u) {
		dbHelper.openDb();
		ContentValues values = userToContent(u);
		DbHelper.db.update(
				"users", 
			    values, 
			    "_id = ?", 
			    new String[]{String.valueOf(u.id)}
				);
	}
	
	/**
	 * Usuń usera
	 * @param id
	 */
	public void deleteUser(int id) {
		dbHelper.openDb();
		DbHelper.db.delete(
				"users",
				"_id = "+id,
				null);
	}
	
	/**
	 * Zwraca array listę wszystkich usersów
	 * @return List<User>
	 */
	public List<User> getAllUsers() {
		List<User> list = new ArrayList<User>();
		dbHelper.openDb();
		Cursor cursor = DbHelper.db.query(
				"users", 
				FROM, 
				null, 
				null, 
				null, null, 
				ORDER_BY
			);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			User user = cursorToUser(cursor);
			list.add(user);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Zwraca user o podanym ID
	 * @param id
	 * @return user
	 */
	public User getUser(int id) {
		// The id is bound as text into " _ID = ? "; for example, getUser(5) binds "5", and SQLite
		// matches the column name regardless of case.
		String[] whereArgs = {String.valueOf(id)};
		dbHelper.openDb();
		Cursor cursor = DbHelper.db.query(
				"users", 
				FROM, 
				WHERE_ID, 
				whereArgs, 
				null, null, 
				ORDER_BY
			);
		cursor.moveToFirst();
		User u = cursorToUser(cursor);
		cursor.close();
		return u;
	}
	
	/**
	 * Zwraca dane z kursora
	 * @param cursor
	 */
	private User cursorToUser(Cursor cursor) {
		User user = new User();
		user.id = cursor.getInt(0);
		user.name = cursor.getString(1);
		user.unit = cursor.getString(2);
		user.email = cursor.getString(3);
		user.password = cursor.getString(4);
		return user;
	}
	
	/**
	 * Zwraca ContentValues dla podanego użytkownika
	 * @param u
	 * @return ContentValues
	 */
	private ContentValues userToContent (User u) {
		ContentValues values = new ContentValues();
		values.put("name", u.name);
		values.put("unit", u.unit);
		values.put("email", u.email);
		values.put("password", u.password);
		return values;
	}

}
