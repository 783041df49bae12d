/*
 * Stores call history in a local SQLite table and serves it through the ContentProvider interface.
 * onCreate opens a writable database through the nested helper, and every later operation uses
 * that one handle. Each operation takes the table name from the URI's first path segment, which
 * for CONTENT_URI is HistoryTable. The helper creates the table with constraints on date, media
 * type and call type, and drops and recreates it on upgrade.
 */
package jp.co.brarara.livytalk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class HistoryContentProvider extends ContentProvider
{
	private static final String Tag = "HistoryContentProvider";
	private static void trace(String message){
	}

	/**
	 * Column names of the history table; CACHED_NAME maps to the column "name".
	 */
	public static final String _ID = "_id";
	public static final String DATE = "date";
	public static final String MEDIA_TYPE = "media_type";
	public static final String TYPE = "type";
	public static final String DURATION = "duration";
	public static final String NUMBER = "number";
	public static final String CACHED_NAME = "name";
	public static final String NEW = "new";

	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.brarara.livytalk.historycontentprovider/" + HistoryDatabaseHelper.TABLE_NAME);
	/**
	 * The only values the media_type column's check constraint accepts.
	 */
	public static final int AUDIO = 0;
	public static final int VIDEO = 1;
	static final String DEFAULT_SORT_ORDER = HistoryContentProvider.DATE + " DESC";
	
	private Context mContext;
	private SQLiteDatabase mDatabase;

	@Override
	public boolean onCreate() {
		trace("onCreate >>");

		mContext = getContext();
		// Opened once here; the platform calls onCreate before the other provider methods, so the
		// handle is set before they use it.
		mDatabase = (new HistoryDatabaseHelper(mContext)).getWritableDatabase();

		trace("onCreate <<");
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		trace("delete >>");

		int res = 0;
		try{
			// The first path segment names the table; for CONTENT_URI this is HistoryTable.
			String tableName = uri.getPathSegments().get(0);
			if (tableName == null) {
            	Log.e(Tag, "URI is invalid value");
            	return 0;
			}

			// Returns the number of rows removed; a null selection removes every row.
			res = mDatabase.delete(tableName, selection, selectionArgs);
		}catch(android.database.SQLException e){
			e.printStackTrace();
			Log.e(Tag, "Delete History DataBase Failed");
			return 0;
		}

		trace("delete <<");
		return res;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		trace("insert >>");

		long rowId = -1;
		try{
			String tableName = uri.getPathSegments().get(0);
			if (tableName == null) {
				return null;
			}
		
			// SQLiteDatabase.insert returns -1 on failure, for example when a duplicate date
			// breaks the UNIQUE constraint, and the code below then returns null.
			rowId = mDatabase.insert(tableName, null, values);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(Tag, "Insert History DataBase Failed");
		}

		trace("insert <<");
		if (rowId == -1) {
            return null;
		}
		else{
	        // Returns the table URI that was passed in, not a URI for the new row.
	        return uri;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		trace("query >>");

		Cursor c = null;
		try {
			String filePath = uri.getPathSegments().get(0);
			if (filePath == null) {
				trace("FilePath is null");
				return null;
			}
			
			// Results are always ordered newest first
			c = mDatabase.query(filePath, projection, selection, selectionArgs, null, null, DEFAULT_SORT_ORDER);
			trace("query <<");
			return c;
		} catch(Exception e) {
			e.printStackTrace();
			// The cursor is closed only if the failure came after it was created.
			if (c != null) {
				c.close();
			}
		}

		trace("query <<");
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		trace("update >>");
		String filePath = uri.getPathSegments().get(0);
		if (filePath == null) {
			trace("FilePath is null");
			trace("update <<");
			return 0;
		}
		// There is no catch here, so database errors from update reach the caller, unlike in the
		// other operations.
		int res = mDatabase.update(filePath, values, selection, selectionArgs);
		trace("update <<");
		return res;
	}

	/**
	 * Creates the history table and rebuilds it on version change; the provider holds the one
	 * writable database it opens.
	 */
	class HistoryDatabaseHelper extends SQLiteOpenHelper{
    	private static final String Tag = "HistoryDatabaseHelper";
    	private void trace(String message){
    	}

    	static final String DATABASE_NAME = "historydb";
		/**
		 * Raising this number makes the platform call onUpgrade on databases created with an older
		 * version.
		 */
		private static final int DATABASE_VERSION = 3;
		static final String TABLE_NAME = "HistoryTable";
		/**
		 * date is UNIQUE, so two entries can't share a timestamp; type must be 1, 2 or 3,
		 * media_type 0 or 1, and number and new are required.
		 */
		private static final String Sql = 
				"CREATE TABLE " + TABLE_NAME + "(" +
				_ID + " INTEGER PRIMARY KEY," +
				DATE + " INTEGER UNIQUE NOT NULL," +
				MEDIA_TYPE + " INTEGER CHECK( " + MEDIA_TYPE + " = 0 OR " + MEDIA_TYPE + " = 1 )," +
				TYPE + " INTEGER CHECK(" + TYPE + "> 0 AND " + TYPE + "< 4)," +
                DURATION + " INTEGER," +
				NUMBER + " TEXT NOT NULL," +
				CACHED_NAME + " TEXT," +
				NEW + " INTEGER NOT NULL)";

    	public HistoryDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			trace("HistoryDatabaseHelper Constructor");
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			trace("HistoryDatabaseHelper onCreate() >>");
			try{
				// A failure is only logged, and the database is then left without the table.
				database.execSQL(Sql);
			}catch(android.database.SQLException e){
				Log.e(Tag, "database helper onCreate failed");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			trace("HistoryDatabaseHelper onUpgrade() >> oldVersion = " + oldVersion + ", newVersion = " + newVersion);
			// newVersion is the helper's DATABASE_VERSION, so this holds on every upgrade; for
			// example, going from 2 to 3 drops HistoryTable with all its rows and recreates it
			// empty.
			if(newVersion >= DATABASE_VERSION){
				try{
					database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
					onCreate(database);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			trace("HistoryDatabaseHelper onUpgrade() <<");
		}
    }
}
