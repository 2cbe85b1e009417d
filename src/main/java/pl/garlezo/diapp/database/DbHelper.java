package pl.garlezo.diapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens diapp.db and creates the users, measures, tags and insulins tables.
 */
public class DbHelper extends SQLiteOpenHelper {
	/* DATABASE_VERSION - wersja bazy danych; przy ka¿dej zmianie struktury bazy mo¿esz b¹dŸ musisz
	 * zwiêkszaæ numer wersji o 1, co spowoduje wywo³anie metody onUpgrade(). */
	private static final int DATABASE_VERSION = 1;
	
	/* DATABASE_NAME - nazwa bazy danych */
	private static final String DATABASE_NAME = "diapp.db";
	/**
	 * One SQLiteDatabase shared by every data class; openDb creates it on first use and then
	 * reuses it.
	 */
	public static SQLiteDatabase db;
	
	/* Instantiating the database requires a context (an activity or application).
	 * Because there are many activities within one application we need to have only one instance
	 * of our database to avoid blocking the database.
	 * To enforce this we use the singleton pattern. */
	private static DbHelper sInstance;
	/**
	 * Returns one helper bound to the application context, so all data classes share the same
	 * database.
	 */
	public static DbHelper getInstance(Context context) {
	    // Use the application context, which will ensure that you don't accidentally leak an Activity's context.
	    if (sInstance == null) {
	      sInstance = new DbHelper(context.getApplicationContext());
	    }
	    return sInstance;
	}
	
	/** Tworzymy konstruktor z jednym argumentem: context-ten kontekst,
	 * z ktorego chcemy skorzystaæ, bêdziemy dodawaæ do bazy danych.
	 * Aby utworzyæ bazê trzeba wywo³aæ poni¿ej konstruktor klasy bazowej:
	 * super(kontekst, nazwa_pliku_bazy, null, wersja) */
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/** Kiedy metoda SQLiteOpenHelper.getWritableDatabase() lub getReadableDatabase()
	 * zostanie wywo³ana, Android sprawdzi, czy baza danych istnieje. Jeœli ni ma bazy danych
	 * to wtedy zostanie stworzona i wywo³ana jest metoda onCreate, jeœli istnieje wtedy
	 * zostanie otworzona i metoda onCreate nie bêdzie wywo³ana.
	 * Tworzymy tabele przekazuj¹c polecenie stworzenia tabeli CREATE TABLE
	 * do metody execSQL. */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Name and unit are required. Email and password may be NULL.
		database.execSQL("CREATE TABLE "+ Const.TABLE_NAME_U + " ("
				+ Const._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Const.NAME + " TEXT NOT NULL, "
				+ Const.UNIT + " TEXT NOT NULL, "
				+ Const.EMAIL + " TEXT, "
				+ Const.PASSWORD + " TEXT);");
		
		// Every value apart from ids is TEXT. Glycemia is kept twice, once in the mg column and
		// once in the mmol column.
		database.execSQL("CREATE TABLE "+ Const.TABLE_NAME_M + " ("
				+ Const._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Const.USER_ID + " INTEGER NOT NULL, "
				+ Const.DATE + " TEXT NOT NULL, "
				+ Const.TIME + " TEXT NOT NULL, "
				
				+ Const.TAGS + " TEXT, "
				
				+ Const.MG + " TEXT, "
				+ Const.MMOL + " TEXT, "
				
				+ Const.INSULIN + " TEXT, "
				+ Const.INSULIN_KIND + " TEXT, "
				+ Const.WW + " TEXT, "
				+ Const.KCAL + " TEXT, "
				+ Const.CATEGORY + " TEXT, "
				
				+ " FOREIGN KEY( "+Const.USER_ID+" ) REFERENCES "
				+Const.TABLE_NAME_U+" ("+Const._ID+") );");
		
		// Tags and insulins share the (_id, user_id, name) layout that their FROM projections
		// index by position.
		database.execSQL("CREATE TABLE "+ Const.TABLE_NAME_T + " ("
				+ Const._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Const.USER_ID + " INTEGER NOT NULL, "
				+ Const.NAME + " TEXT NOT NULL, "
				+ " FOREIGN KEY( "+Const.USER_ID+" ) REFERENCES "
				+Const.TABLE_NAME_U+" ("+Const._ID+") );");
		
		database.execSQL("CREATE TABLE "+ Const.TABLE_NAME_I + " ("
				+ Const._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Const.USER_ID + " INTEGER NOT NULL, "
				+ Const.NAME + " TEXT NOT NULL, "
				+ " FOREIGN KEY( "+Const.USER_ID+" ) REFERENCES "
				+Const.TABLE_NAME_U+" ("+Const._ID+") );");
	}
	
	/** Dziedzicz¹c po klasie SQLiteOpenHelper musimy nadpisaæ jej metodê onUpgrade().
	 * Kiedy aplikacja wymaga zmiany bazy danych, np. wymagana zmiana struktury tablic
	 * wersja bazy danych musi zostaæ zwiêkszona (inkrementowana), co spowoduje,
	 * ¿e zostanie wywo³ana metoda onUpgrade() .
	 * W najprostszym przypadku instalacji nowej wersji aplikacji po prostu usuwamy
	 * tabele i tworzymy je od nowa. */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Any version change drops all four tables with their data and recreates them empty.
		database.execSQL("DROP TABLE IF EXISTS "+
				Const.TABLE_NAME_U);
		
		database.execSQL("DROP TABLE IF EXISTS "+
				Const.TABLE_NAME_M);
		
		database.execSQL("DROP TABLE IF EXISTS "+
				Const.TABLE_NAME_T);
		
		database.execSQL("DROP TABLE IF EXISTS "+
				Const.TABLE_NAME_I);
		
		onCreate( database );
	}

	/** Otwieramy bazê do zapisu, jeœli bêdzie potrzeba. Jœli bazy jeszcze nie ma to zostanie utworzona.
	 * Mo¿esz zauwa¿yæ, ¿e wywo³ujemy metodê getWritableDatabase() klasy DbHelper,
	 * zwraca ona obiekt SQLiteDatabase, u¿ywany przy kwerendach do bazy danych. */
	public void openDb() {
		// The database is created on first call; every data method calls this before querying.
		if (db == null) {
			db = this.getWritableDatabase();
		}
	}
}
