/*
 * Stores and reads the active user's measurements in the measures table through one shared
 * DbHelper, opening the database on each call. Every write stamps the measure with user_id from
 * the "PREFERENCE" shared preferences, and day queries filter by it. Glycemia is entered in the
 * user's unit but saved in both the mg and mmol columns. It is read back in whichever unit
 * user_unit names at read time, so changing the unit changes how stored readings are shown.
 */
package pl.garlezo.diapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.models.Measure;

public class MeasuresData {
	private Context context;
	
	/* DATABASE_VERSION - wersja bazy danych; przy ka¿dej zmianie struktury bazy mo¿esz b¹dŸ musisz
	 * zwiêkszaæ numer wersji o 1, co spowoduje wywo³anie metody onUpgrade(). */
	private static final int DATABASE_VERSION = 1;
	
	/* DATABASE_NAME - nazwa bazy danych */
	private static final String DATABASE_NAME = "diapp.db";

	private static final String WHERE_ID = " _ID = ? ";
	/**
	 * The date is matched as exact text, so it must be passed in the same format it was stored in.
	 */
	private static final String WHERE_USER_AND_DATE = " USER_ID = ? AND DATE = ? ";
	private static final String ORDER_BY_ID = Const._ID + " ASC";
	/**
	 * Sorts by SQLite's time() of the TIME column. Values time() cannot parse become NULL and sort
	 * first.
	 */
	private static final String ORDER_BY_HOUR = " TIME(TIME) ASC";
	/**
	 * This order fixes the indices cursorToMeas reads: 0 is _ID and 11 is CATEGORY.
	 */
	private static final String[] FROM = { Const._ID, Const.USER_ID, Const.DATE, Const.TIME,
		Const.TAGS, Const.MG, Const.MMOL, Const.INSULIN, Const.INSULIN_KIND, Const.WW, Const.KCAL, Const.CATEGORY };
	
	private static MeasuresData sInstance;
	public static DbHelper dbHelper;
	
	/**
	 * The first caller's application context is kept. Later calls reuse that instance and ignore
	 * their argument.
	 */
	public static MeasuresData getInstance(Context context) {
	    // Use the application context, which will ensure that you don't accidentally leak an Activity's context.
	    if (sInstance == null) {
	      sInstance = new MeasuresData(context.getApplicationContext());
	    }
	    return sInstance;
	}

	private MeasuresData(Context cont) {
		dbHelper = DbHelper.getInstance(cont.getApplicationContext());
		context = cont;
	}

	/** Dodajemy do bazy dodany pomiar:
	 * W obiekcie ContentValues przechowywana jest para ConstKlasa.kolumna oraz wartoœæ,
	 * którego wartoœci¹ jest wstawiana columna.*/
	public void addMeas( Measure m ) {
		dbHelper.openDb();
		// Any userId already on the measure is replaced with the active user's id. insertOrThrow
		// throws if the insert fails.
		m.userId = getCurrentUserId();
		ContentValues values = measToContent( m );
        DbHelper.db.insertOrThrow( Const.TABLE_NAME_M , null, values );
	}

	public void updateMeas( Measure m ) {
		dbHelper.openDb();
		// The row is picked by m.id, and its user_id is also reset to the active user.
		m.userId = getCurrentUserId();
		ContentValues values = measToContent( m );
		DbHelper.db.update(Const.TABLE_NAME_M, values, Const._ID + " = ?", new String[] {String.valueOf(m.id)});
	}
	
	/** Usuwa pozycjê z bazy danych o danym id. */
	public void deleteMeas( int id ) {
		dbHelper.openDb();
		DbHelper.db.delete( Const.TABLE_NAME_M , Const._ID + " = "+id, null );
	}
	
	/** Usuwa wszystkie pomiary danego użytkownika. */
	public void deleteUserMeas( int user_id ) {
		dbHelper.openDb();
		// Removes every measure of the given user, whichever user is active. SettingsActivity uses
		// it when deleting a user.
		DbHelper.db.delete( Const.TABLE_NAME_M , Const.USER_ID + " = "+user_id, null );
	}
	
	/** Zwraca listê obiektów Measure, dla których USER_ID = current_user_id dla podanego dnia. */
	public ArrayList<Measure> getAllMeasFromDay( String date ) {
		String current_user_id = String.valueOf(getCurrentUserId());
		String[] whereArgs = new String[] { current_user_id, date };
		ArrayList<Measure> list = new ArrayList<Measure>();
		Measure p;
		
		dbHelper.openDb();
		
        Cursor cursor = DbHelper.db.query(Const.TABLE_NAME_M, FROM, WHERE_USER_AND_DATE,
    			whereArgs, null, null, ORDER_BY_HOUR);
        // On an empty result the loop never runs, and an empty list is returned.
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
        	p = cursorToMeas( cursor );
	        list.add(p);
	        cursor.moveToNext();
        }
        cursor.close();
        return list;
	}
	
	private Measure cursorToMeas( Cursor cursor ) {
		Measure meas = new Measure();
			meas.id = cursor.getInt(0);
	        meas.userId = cursor.getInt(1);
	        meas.date = cursor.getString(2);
	        meas.time = cursor.getString(3);
	        
	        // Null text columns become empty strings, so these fields are never null.
	        if ( cursor.isNull ( 4 ) ) {
	        	meas.tags = "";
	        } else {
	        	meas.tags = cursor.getString(4);
	        }
	        
	        String mg = cursor.getString(5);
	        String mmol = cursor.getString(6);
	        // A reading is shown only when both unit columns hold text. The empty strings
	        // measToContent writes mean no reading.
	        if (mg != null && !mg.isEmpty() && mmol != null && !mmol.isEmpty()) {
	        	// An unset user_unit reads as "", which does not match the mg label, so mmol is
	        	// shown.
	        	if (context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("user_unit", "")
	        			.equals(context.getString(R.string.mg))) {
	        		// mg is rounded to a whole number, e.g. "99.9" gives "100".
	        		meas.glycemia = String.valueOf(Math.round(Double.parseDouble(mg)));
	        	} else {
	        		// mmol is rounded to one decimal: "5.5555" times 10 is 55.555, which rounds to
	        		// 56, and 56 / 10.0 gives "5.6".
	        		meas.glycemia = String.valueOf(Math.round(Double.parseDouble(mmol)*10.0)/10.0);
	        	}
	        } else {
	        	meas.glycemia = "";
	        }
	        
	        if ( cursor.isNull ( 7 ) ) {
	        	meas.insulin = "";
	        } else {
	        	meas.insulin = cursor.getString(7);
	        }
	        
	        if ( cursor.isNull ( 8 ) ) {
	        	meas.insulinKind = "";
	        } else {
	        	meas.insulinKind = cursor.getString(8);
	        }
	        
	        if ( cursor.isNull ( 9 ) ) {
	        	meas.ww = "";
	        } else {
	        	meas.ww = cursor.getString(9);
	        }
	        
	        if ( cursor.isNull ( 10 ) ) {
	        	meas.kcal = "";
	        } else {
	        	meas.kcal = cursor.getString(10);
	        }
	        
	        if ( cursor.isNull ( 11 ) ) {
	        	meas.category = "";
	        } else {
	        	meas.category = cursor.getString(11);
	        }
        return meas;
	}

	private ContentValues measToContent( Measure m ) {
		ContentValues values = new ContentValues();
		values.put( Const.USER_ID, m.userId );
		values.put( Const.DATE, m.date );
		values.put( Const.TIME, m.time );
		
		values.put( Const.TAGS, m.tags );
		
		// A null or empty glycemia stores "" in both columns rather than null.
		if (m.glycemia != null && !m.glycemia.isEmpty()) {
			if (context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("user_unit", "") 
					.equals(context.getString(R.string.mg))) {
				values.put( Const.MG, m.glycemia );
				// The other column is derived by dividing by 18.0, e.g. "90" mg stores "5.0" mmol.
				values.put( Const.MMOL, String.valueOf(Double.parseDouble(m.glycemia)/18.0) );
			} else {
				// Multiplies by 18.0, e.g. "5.5" mmol stores "99.0" mg. A non-numeric glycemia
				// makes parseDouble throw NumberFormatException.
				values.put( Const.MG, String.valueOf(Double.parseDouble(m.glycemia)*18.0) );
				values.put( Const.MMOL, m.glycemia );
			}
		} else {
			values.put( Const.MG, "" );
			values.put( Const.MMOL, "" );
		}
		
		values.put( Const.INSULIN, m.insulin );
		values.put( Const.INSULIN_KIND, m.insulinKind );
		
		values.put( Const.WW, m.ww );
		values.put( Const.KCAL, m.kcal );
		values.put( Const.CATEGORY, m.category );
		return values;
	}
	
	/** Zwraca obiekt Measure z bazy danych o danym "id". */
	public Measure getMeas( int id ) {
		String arg = String.valueOf(id);
		String[] whereArgs = new String[] {arg};
		dbHelper.openDb();
		Cursor cursor = DbHelper.db.query(Const.TABLE_NAME_M, FROM, WHERE_ID, whereArgs, null, null, ORDER_BY_ID);
        // The id must exist. With no matching row, the first read in cursorToMeas throws.
        cursor.moveToFirst();
        Measure meas = cursorToMeas( cursor );
        cursor.close();
		return meas;
	}
	
	/**
	 * Returns 0 when no user id has been saved.
	 */
	private int getCurrentUserId() {
		return context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("user_id", 0);
	}
}
