/*
 * Table and column names shared by the SQL schema and the data classes; extending BaseColumns
 * supplies _ID. MG and MMOL name the two measure columns holding glycemia.
 */
package pl.garlezo.diapp.database;

import android.provider.BaseColumns;

public interface Const extends BaseColumns {
	String TABLE_NAME_U = "users";
	String NAME = "name";
	String UNIT = "unit";
	String MG = "mg";
	String MMOL = "mmol";
	String EMAIL = "email";
	String PASSWORD = "password";
	
	String TABLE_NAME_M = "measures";
	String USER_ID = "user_id";
	String DATE = "date";
	String TIME = "time";
	String TAGS = "tags";
	String INSULIN = "insulin";
	String INSULIN_KIND = "insulin_kind";
	String WW = "ww";
	String KCAL = "kcal";
	String CATEGORY = "category";
	
	String TABLE_NAME_T = "tags";
	
	String TABLE_NAME_I = "insulins";
}
