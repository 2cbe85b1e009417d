package pl.garlezo.diapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.garlezo.diapp.models.InsulinKind;

/**
 * Access to the insulins table. Reads and writes are scoped to the user id stored in preferences.
 */
public class InsulinKindsData {
	private Context context;
	
	/* DATABASE_VERSION - wersja bazy danych; przy ka¿dej zmianie struktury bazy mo¿esz b¹dŸ musisz
	 * zwiêkszaæ numer wersji o 1, co spowoduje wywo³anie metody onUpgrade(). */
	private static final int DATABASE_VERSION = 1;
	
	/* DATABASE_NAME - nazwa bazy danych */
	private static final String DATABASE_NAME = "diapp.db";

	/**
	 * SQLite identifiers are case-insensitive, so these upper-case names match the _id, user_id
	 * and name columns.
	 */
	private static final String WHERE_ID = " _ID = ? ";
	
	private static final String WHERE_USER_ID = " USER_ID = ? ";
	private static final String WHERE_USER_ID_AND_NAME = " USER_ID = ? AND NAME = ? ";
	/**
	 * addInsulinKind relies on this ascending id order to find the row it just inserted.
	 */
	private static final String ORDER_BY = Const._ID + " ASC";
	/**
	 * The column order here must match the indices 0-2 in cursorToInsulinKind.
	 */
	private static final String[] FROM = { Const._ID, Const.USER_ID, Const.NAME };
	
	private static InsulinKindsData sInstance;
	public static DbHelper dbHelper;
	
	public static InsulinKindsData getInstance(Context context) {
	    // Use the application context, which will ensure that you don't accidentally leak an Activity's context.
	    if (sInstance == null) {
	      sInstance = new InsulinKindsData(context.getApplicationContext());
	    }
	    return sInstance;
	}

	private InsulinKindsData(Context cont) {
		dbHelper = DbHelper.getInstance(cont.getApplicationContext());
		context = cont;
	}

	/** Dodajemy do bazy nowy rodzaj insuliny i zwracamy go odczytanego z bazy:
	 * W obiekcie ContentValues przechowywana jest para ConstKlasa.kolumna oraz wartoœæ, którego wartoœci¹ jest wstawiana columna.*/
	public InsulinKind addInsulinKind( InsulinKind i ) {
		dbHelper.openDb();
		// Any userId already set is replaced by the active user's id.
		i.userId = getCurrentUserId();
		ContentValues values = InsulinKindToContent( i );
		
        DbHelper.db.insertOrThrow( Const.TABLE_NAME_I , null, values );
        // The whole table, not only this user's rows, is read in id order, and the last row is
        // taken as the new one. AUTOINCREMENT gives a new row the highest id.
        Cursor cursor = DbHelper.db.query(Const.TABLE_NAME_I, FROM, null, null, null, null, ORDER_BY);
        cursor.moveToLast();
        i = cursorToInsulinKind( cursor );
        cursor.close();
        return i;
	}

	public void updateInsulinKind( InsulinKind i ) {
		dbHelper.openDb();
		// Updating also reassigns the row to the active user.
		i.userId = getCurrentUserId();
		ContentValues values = InsulinKindToContent( i );
		DbHelper.db.update(Const.TABLE_NAME_I, values, Const._ID + " = ?", new String[] {String.valueOf(i.id)});
	}
	
	/** Usuwa pozycjê z bazy danych o danym id. */
	public void deleteInsulinKind( int id ) {
		dbHelper.openDb();
		DbHelper.db.delete( Const.TABLE_NAME_I , Const._ID + " = "+id, null );
	}
	
	/** Usuwa wszystkie pozycje danego użytkownika. */
	public void deleteUserInsulinKinds( int user_id ) {
		dbHelper.openDb();
		DbHelper.db.delete( Const.TABLE_NAME_I , Const.USER_ID + " = "+user_id, null );
	}
	
	/** Zwraca listê obiektów InsulinKind, dla których USER_ID = current_user_id */
	public List<InsulinKind> getAllInsulinKinds() {
		String current_user_id = String.valueOf(getCurrentUserId());
		String[] whereArgs = new String[] {current_user_id};
		List<InsulinKind> list = new ArrayList<InsulinKind>();
		InsulinKind p;
		
		dbHelper.openDb();
		
        Cursor cursor = DbHelper.db.query(Const.TABLE_NAME_I, FROM, WHERE_USER_ID, whereArgs, null, null, ORDER_BY);
        // For an empty result isAfterLast() is already true, so the loop is skipped and an empty
        // list is returned.
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
        	p = cursorToInsulinKind( cursor );
	        list.add(p);
	        cursor.moveToNext();
        }
        cursor.close();
        return list;
	}
	
	private InsulinKind cursorToInsulinKind( Cursor cursor ) {
		InsulinKind i = new InsulinKind();
        i.id = cursor.getInt(0);
        i.userId = cursor.getInt(1);
        i.name = cursor.getString(2);
        return i;
	}

	private ContentValues InsulinKindToContent( InsulinKind i ) {
		ContentValues values = new ContentValues();
		values.put( Const.USER_ID, i.userId );
		values.put( Const.NAME, i.name );
		return values;
	}
	
	/** Zwraca obiekt InsulinKind z bazy danych o danym "id". */
	public InsulinKind getInsulinKind( int id ) {
		String arg = String.valueOf(id);
		String[] whereArgs = new String[] {arg};
		dbHelper.openDb();
		Cursor cursor = DbHelper.db.query(Const.TABLE_NAME_I, FROM, WHERE_ID, whereArgs, null, null, ORDER_BY);
        // The id must exist; with no row, the column reads on the cursor throw.
        cursor.moveToFirst();
        InsulinKind i = cursorToInsulinKind( cursor );
        cursor.close();
		return i;
	}
	
	private int getCurrentUserId() {
		// Returns 0 when no user has been chosen yet.
		return context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("user_id", 0);
	}
	
	/** Sprawdza czy istnieje rodzaj insuliny o danej nazwie i danym user_id. */
	public boolean insulinKindExists(int userId, String name) {
		// Matches the given user id, not the active one. The name comparison is exact and
		// case-sensitive under SQLite's default collation.
		String[] whereArgs = new String[] {String.valueOf(userId), name};
		dbHelper.openDb();
		Cursor cursor = DbHelper.db.query(Const.TABLE_NAME_I, FROM, WHERE_USER_ID_AND_NAME,
				whereArgs, null, null, ORDER_BY);
		boolean exists = (cursor.getCount() > 0);
		cursor.close();
		return exists;
	}
}
