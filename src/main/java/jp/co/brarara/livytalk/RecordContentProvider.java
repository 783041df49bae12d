/*
 * Content provider over one SQLite table of recordings. Each row holds a number, a read flag, a
 * type, a unique date, a duration and an audio file path. The first path segment of each URI names
 * the table, and query, insert, update and delete pass their arguments to the database opened in
 * onCreate. Deleting rows first removes the files they point to. The nested helper creates the
 * table and migrates version-1 rows, turning their date text into epoch milliseconds.
 */
package jp.co.brarara.livytalk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordContentProvider extends ContentProvider {
	private static final String Tag = "RecordContentProvider"; //$NON-NLS-1$

	/**
	 * Newest records first; delete uses this order, but query does not apply it.
	 */
	final static String DEFAULT_SORT_ORDER = "date DESC";

	final static String NAME = "name";
	final static String NUMBER = "number";
	final static String NEW = "new";
	final static String TYPE = "type";

	/**
	 * RECORD/ANSWER are the allowed type values and READ/UNREAD the allowed new values, enforced
	 * by CHECK constraints in the table.
	 */
	final static int RECORD = 0;
	final static int ANSWER = 1;
	final static int READ = 0;
	final static int UNREAD = 1;

	final static String _ID = "_id";
	final static String DATE = "date";
	final static String DURATION = "duration";
	final static String FILE_PATH = "file_path";

	public static final Uri CONTENT_URI = Uri
			.parse("content://jp.co.brarara.livytalk.recordcontentprovider/"
					+ RecordDatabaseHelper.TABLE_NAME);

	private Context mContext;
	
	SQLiteDatabase mDatabase;

	/**
	 * Returns true even when opening the database fails; mDatabase then stays null, and each later
	 * operation fails inside its own catch.
	 */
	@Override
	public boolean onCreate() {

		trace("onCreate >>");
		
		try {
			mContext = getContext();
			RecordDatabaseHelper databaseHelper = new RecordDatabaseHelper(
					mContext);
			mDatabase = databaseHelper.getWritableDatabase();

			trace("onCreate <<");
		} catch (Exception e) {

			e.printStackTrace();
		}

		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		trace("delete >>");
		
		int result = 0;
		try {

			// The first path segment is the table; CONTENT_URI gives "RecordTable", and a URI with
			// no segments throws and ends up in the catch.
			final String table = uri.getPathSegments().get(0);
			if (table == null) {

				Log.e(Tag, "illegal param");
				return result;
			}

			// File paths are read with the same selection before the rows are removed, since they
			// can't be found once the rows are gone.
			Cursor cursor = mDatabase.query(table, new String[] { FILE_PATH },
					selection, selectionArgs, null, null, DEFAULT_SORT_ORDER);
			if (cursor == null) {

				Log.e(Tag, "Load DB Error");
				return result;
			}

			if (cursor.moveToFirst()) {

				do {
					String file = cursor
							.getString(cursor.getColumnIndex(FILE_PATH));
					// The result is ignored, so a missing or undeletable file does not stop the
					// row delete.
					deleteFile(file);
				} while (cursor.moveToNext());
			}
			cursor.close();

			// Returns the number of rows removed, or 0 on any failure.
			result = mDatabase.delete(table, selection, selectionArgs);
			
		} catch (Exception e) {
			
			Log.e(Tag, "Delete Record DataBase Failed");
			e.printStackTrace();
			return 0;
		}
		
		trace("delete <<");
		return result;
	}

	/**
	 * Returns 1 when deleted, 0 when delete() fails, and -1 when the file is missing or an
	 * exception occurs, such as a null path.
	 */
	private int deleteFile(String path) {

		trace("deleteFile() >>");
		
		try {
			File file = new File(path);
			if (!file.exists()) {
				return -1;
			}
			if (!file.delete()) {

				Log.e(Tag, "File delete failed");
				return 0;
			}
			return 1;
			
		} catch (Exception e) {

			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		trace("insert >>");
		long result = -1;
		
		try {
			
			final String table = uri.getPathSegments().get(0);
			if (table == null) {
				throw new NullPointerException();
			}

			// insertOrThrow raises on constraint violations, such as a duplicate date or a missing
			// NOT NULL column, and the catch turns that into null.
			result = mDatabase.insertOrThrow(table, null, values);
			
		} catch (Exception e) {

			Log.e(Tag, "Insert Record DataBase Failed");
			e.printStackTrace();
			return null;
		}
		
		trace("insert <<");
		// On success the caller gets back the same URI it passed in, not one carrying the new row
		// ID.
		return result == -1 ? null : uri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		trace("query >>");
		final Cursor result;
		
		try {
			
			final String table = uri.getPathSegments().get(0);
			if (table == null) {
				throw new NullPointerException();
			}
			// A null sortOrder leaves the order unspecified; DEFAULT_SORT_ORDER is not
			// substituted.
			result = mDatabase.query(table, projection, selection,
					selectionArgs, null, null, sortOrder);
			
			if (result == null) {

				Log.e(Tag, "Record DB access error");
				return result;
			}
		} catch (Exception e) {

			Log.e(Tag, "Query Record DataBase Failed");
			e.printStackTrace();
			return null;
		}
		
		trace("query <<");
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		trace("update >>");
		
		// -1 signals failure, which keeps it apart from 0, meaning no rows matched.
		int result = -1;
		try {
			final String table = uri.getPathSegments().get(0);
			if (table == null) {
				throw new NullPointerException();
			}
			result = mDatabase.update(table, values, selection, selectionArgs);
			
		} catch (Exception e) {
			
			Log.e(Tag, "Update Record DataBase Failed");
			e.printStackTrace();
			return -1;
		}
		
		trace("update <<");
		return result;
	}

	private class RecordDatabaseHelper extends SQLiteOpenHelper {
		
		private static final String Tag = "RecordDatabaseHelper"; //$NON-NLS-1$
		
		static final String DATABASE_NAME = "recorddb";
		/**
		 * Opening a database file of version 1 triggers onUpgrade from 1 to 2.
		 */
		private static final int DATABASE_VERSION = 2;
		static final String TABLE_NAME = "RecordTable";
		
		/**
		 * The date column is UNIQUE, so two records with the same millisecond timestamp cannot
		 * both be stored.
		 */
		private static final String Sql = ("CREATE TABLE " + TABLE_NAME)
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ (NUMBER + " TEXT NOT NULL,")
				+ (NEW + " INTEGER CHECK( new = " + READ + " OR new = " + UNREAD + " ),")
				+ (TYPE + " INTEGER CHECK( type = " + RECORD + " OR type = " + ANSWER + " ),") 
				+ (DATE + " INTEGER UNIQUE NOT NULL,")
				+ (DURATION + " INTEGER NOT NULL,") 
				+ (FILE_PATH + " TEXT NOT NULL)");

		public RecordDatabaseHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			
			trace("Constructor");
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {

			trace("onCreate >>");
			try {
				// A failure here is only logged, leaving the database without the table.
				db.execSQL(Sql);
			} catch (SQLException e) {

				Log.e(Tag, "database helper onCreate failed");
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			trace("onUpgrade() >>");
			
			// Only the 1 to 2 step is handled. The old table is renamed, a new one is created,
			// rows are copied across, and the temporary table is then dropped.
			if(oldVersion == 1 && newVersion == 2){
				Cursor cursor = null;
				try {
					// 一旦Table名を変更
					db.execSQL("ALTER TABLE " + TABLE_NAME
							+ " RENAME TO TempRecordTable");
					// 新DBインストレーション
					onCreate(db);
					// 上記で変更した一時Tableから読み込み
					String direction = "ASC";
					final String orderBy = "No";
					final StringBuilder sortOrder = new StringBuilder(); // query()用ソート指定
					sortOrder.append(orderBy).append(" ").append(direction);
					// Old rows are read in ascending order of the old "No" column.
					cursor = db.query("TempRecordTable", null, null, null, null,
							null, sortOrder.toString());
					if (cursor == null) {
						throw new RuntimeException("read old database error");
					}
					try {
						if (cursor.moveToFirst()) {
							do {
								// データを一通り変数へ読みこみ
								String number = cursor.getString(cursor
										.getColumnIndex("RecTelNo"));
								int readkind = cursor.getInt(cursor
										.getColumnIndex("ReadKind"));
								int reckind = cursor.getInt(cursor
										.getColumnIndex("RecKind"));
								String datestr = cursor.getString(cursor
										.getColumnIndex("RecDate"));
								int duration = cursor.getInt(cursor
										.getColumnIndex("RecordingTime"));
								String filepath = cursor.getString(cursor
										.getColumnIndex("FilePath"));
								// The old date text is parsed with the app's date_format string,
								// and getTime gives epoch milliseconds for the INTEGER date
								// column; a parse failure ends the migration in the outer catch
								// before the temporary table is dropped.
								Date date = new SimpleDateFormat(
										mContext.getString(R.string.date_format))
										.parse(datestr);
								ContentValues values = new ContentValues();
								values.put(RecordContentProvider.NUMBER, number);
								values.put(RecordContentProvider.NEW, readkind);
								values.put(RecordContentProvider.TYPE, reckind);
								values.put(RecordContentProvider.DATE,
										date.getTime());
								values.put(RecordContentProvider.DURATION,
										duration);
								values.put(RecordContentProvider.FILE_PATH,
										filepath);
								// A row that fails to insert, such as one with a duplicate date,
								// is logged and skipped, and copying goes on.
								long ret = db.insert(TABLE_NAME, null, values);
								if (ret == -1) {
									final String msg = "HistoryDB upgrade error";
									Log.e(Tag, msg);
								}
							} while (cursor.moveToNext());
						}
					} finally {
						cursor.close();
					}
					// Dropped only after every row has been read and copied.
					db.execSQL("DROP TABLE IF EXISTS TempRecordTable");
				} catch (Exception e) {
					// Any migration failure is only printed, so onUpgrade returns normally.
					e.printStackTrace();
				}
			}
		}
		
		private void trace(String msg) {
		}
	}
	
	private static void trace(String msg) {
	}
}
