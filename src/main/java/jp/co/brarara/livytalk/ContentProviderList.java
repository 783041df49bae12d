/*
 * Keeps a ListView in step with a content-provider query through the activity's LoaderManager.
 * initialize builds a SimpleCursorAdapter with no cursor, attaches it to the list and starts the
 * loader. onCreateLoader turns the stored URI, projection, selection and sort order into a
 * CursorLoader, and onLoadFinished swaps each delivered cursor into the adapter. restart reruns
 * the query with the current settings, and stop or onLoaderReset detach the cursor again. The
 * position accessors and photo helpers read the row the adapter's cursor is moved to, so they
 * depend on a load having finished.
 */
package jp.co.brarara.livytalk;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.IOException;
import java.io.InputStream;

public class ContentProviderList implements LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String Tag = "ContentProviderList";
    /**
     * String form of the avatar drawable id, which SimpleCursorAdapter.setViewImage can take in
     * place of a URI.
     */
    private static final String DefaultAvatarResId = String.valueOf(R.drawable.image_avatar);
    /**
     * Decoded once per instance and returned whenever a contact photo can't be read.
     */
    private final Bitmap DEFAULT_AVATAR;

    /**
     * Set by initialize and restart; cleared when initialize fails.
     */
    private Loader<Cursor> mLoader;
    private int    mLoaderId;
    private Activity mActivity;
    /**
     * View id of the list inside mActivity; -1 marks an instance with no list, for which
     * initialize returns false.
     */
    private int mListView;
    private int mLayoutId;
    /**
     * Created by initialize, or by filter when still null; dropped when a StaleDataException
     * reaches onLoadFinished.
     */
    private SimpleCursorAdapter mAdapter;
    private String[] mProjection;
    private Uri    mContentUri;
    private String mSelection;
    private String[] mSelectionArgs;
    private String[]  mItemsFrom;
    private int[]     mItemsTo;
    private String mSortOrder;

    public ContentProviderList(    int loaderid,
                                    Uri uri,
                                    Activity activity,
                                    int listview,
                                    int layoutid,
                                    String[] projection,
                                    String selection,
                                    String[] selectionArgs,
                                    String[] from,
                                    int[] to,
                                    String sort
    ) {
        trace("ContentProviderList constructor >>");

        try {
            if (activity == null )      { throw new NullPointerException("activity"); }
            // -1 passes this check and is only refused later, by initialize.
            if (listview < -1)          { throw new NullPointerException("listView"); }

            // Decoding needs the activity's resources, so the null check above must come first.
            DEFAULT_AVATAR = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_avatar);
        }catch(NullPointerException e) {
            e.printStackTrace();
            Log.e(Tag, "ContentProvider Failed to Create.");
            throw e;
        }catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }

        mLoaderId    = loaderid;
        mContentUri  = uri;
        mActivity = activity;
        mListView = listview;
        mLayoutId = layoutid;
        mProjection = projection;
        mSelection  = selection;
        mSelectionArgs = selectionArgs;
        mItemsFrom = from;
        mItemsTo  = to;
        mSortOrder = sort;

        trace("ContentProviderList constructor <<");
    }


    public boolean initialize(Bundle args,
                              SimpleCursorAdapter.ViewBinder binder,
                              FilterQueryProvider queryprovider)
    {
        trace("initialize >>");

        // Nothing is attached for a list id of -1.
        if ( mListView < 0 ) {
            return false;
        }

        // Found by id in the activity's current content view; if the list isn't there, setAdapter
        // throws a NullPointerException, which is logged and ends in false.
        ListView listView = getListView();

        if ( mAdapter != null ) {
            mAdapter = null;
        }

        try {
            // The new adapter starts without a cursor; the loader supplies one later in
            // onLoadFinished.
            mAdapter = createAdapter();
            if ( binder != null ) {
                mAdapter.setViewBinder(binder);
            }
            if ( queryprovider != null ) {
                mAdapter.setFilterQueryProvider(queryprovider);
            }

            listView.setAdapter(mAdapter);
            listView.setFastScrollEnabled(true);

            // initLoader can throw IllegalStateException, so it is tried up to three times, 50 ms
            // apart. This blocks the caller for up to about 100 ms. After the third failure the
            // exception is rethrown and the method returns false.
            for (int retry = 0; retry < 3; retry++) {
                try {
                    // initLoader reuses an existing loader with the same id; onCreateLoader runs
                    // only when none exists.
                    mLoader = mActivity.getLoaderManager().initLoader(mLoaderId, args, this);
                    if (mLoader == null) {
                        throw new NullPointerException("mLoader is NULL");
                    }
                    break;
                } catch (IllegalStateException e) {
                    if (retry == 2) {
                        throw e;
                    }
                    trace("retry again");
                    // retry
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }catch(NullPointerException e) {
            e.printStackTrace();
            Log.e(Tag, "ContentProvider Initialize is Failed by NullPointerException.");
            // Clearing mLoader lets getLoader report a failed start as null.
            if (mLoader != null) {
                mLoader = null;
            }
            return false;
        }catch(IllegalStateException e) {
            e.printStackTrace();
            Log.e(Tag, "ContentProvider Initialize is Failed by IllegalStateException.");
            if (mLoader != null) {
                mLoader = null;
            }
            return false;
        }

        trace("initialize <<");

        return true;
    }

    /**
     * Reruns the query under the same loader id, so onCreateLoader is called again with the
     * current URI and selection arguments. It expects initialize to have created mAdapter; if not,
     * setting the binder throws and the method returns false. Any exception, including the
     * rethrown third IllegalStateException, yields false.
     */
    public boolean restart(Bundle args,
                           SimpleCursorAdapter.ViewBinder binder,
                           FilterQueryProvider queryProvider)
    {
        trace("restart >>");

        try {
            for (int retry = 0; retry < 3; retry++) {
                try {
                    Loader<Cursor> loader = mActivity.getLoaderManager().restartLoader(mLoaderId, args, this);
                    if (loader == null) {
                        Log.e(Tag, "Failed to restart Loader.");
                        throw new NullPointerException("loader is NULL");
                    }

                    // mLoader changes only once restartLoader has returned a loader.
                    mLoader = loader;
                    break;
                } catch (IllegalStateException e) {
                    if (retry == 2) {
                        throw e;
                    }
                    trace("retry again");
                    // retry
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            if ( binder != null ) {
                mAdapter.setViewBinder(binder);
            }
            if ( queryProvider != null ) {
                mAdapter.setFilterQueryProvider(queryProvider);
            }
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        trace("restart <<");

        return true;
    }

    /**
     * Looks the list view up again and reattaches the existing adapter, so a list recreated in the
     * activity shows the same rows.
     */
    public void resetAdapter() {
        trace("resetAdapter >>");
        getListView().setAdapter(mAdapter);
        getListView().setFastScrollEnabled(true);
    }

    public void filter(String keyword) {
        trace("filter >> keyword is " + keyword);

        if ( mAdapter == null ) {
            Log.e("ContentProviderList", "Adapter is null. create Adapter.");
            // An adapter made here isn't attached to any list; it only gives the filter something
            // to run against.
            mAdapter = createAdapter();
        }

        // The filter runs asynchronously and calls the FilterQueryProvider set on the adapter, if
        // any, with the keyword.
        mAdapter.getFilter().filter(keyword);
    }

    public SimpleCursorAdapter createAdapter() {
        // The cursor starts as null and the flags come from getFrags, which is 0, so the adapter
        // neither requeries nor observes content itself; onLoadFinished feeds it new cursors.
        return new SimpleCursorAdapter(
                getActivity(),
                getLayoutId(),
                null,
                getItemsFrom(),
                getItemsTo(),
                getFrags());
    }


    /**
     * NOT NULL と空文字 を除くQueryを生成する
     */
    public static String getValidColumnQuery(String column) {
        return "(" + column + " NOTNULL) AND (" + column + " != '' )";
    }

    /**
     * Puts value between single quotes after the operator in type; for ("name", "LIKE", "a%") it
     * gives "(name LIKE 'a%')".
     */
    public static String getCompareQuery(String column, String type, String value) {
        return "(" + column + " " + type + " " + "'" + value + "')";
    }

    /**
     * Leaves a "?" placeholder, so the value comes from the selection arguments; "id" gives "(id =
     * ?)".
     */
    public static String getStoredQuery(String column) {
        return "(" + column + " = ?)";
    }


    /**
     * Returns null when there is no adapter, no cursor yet, or the position is outside the
     * cursor's rows; otherwise the adapter's shared cursor, moved to that row.
     */
    protected Cursor getCursorAtPosition(final int position) {
        final SimpleCursorAdapter adapter = mAdapter;
        if (adapter == null) {
            return null;
        }
        final Cursor cursor = adapter.getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor;
    }

    /**
     * Each typed accessor below throws a RuntimeException naming the position and column when the
     * row can't be reached, then reads the column looked up by name.
     */
    public String getStringAtPosition(final int position, String key)  {
        final Cursor cursor = getCursorAtPosition(position);
        if ( cursor == null ) {
            throw new RuntimeException("Failed to move cursor to " + position + " of " + key);
        }

        return cursor.getString(cursor.getColumnIndex(key));
    }

    public int getIntAtPosition(final int position, String key) {
        final Cursor cursor = getCursorAtPosition(position);
        if ( cursor == null ) {
            throw new RuntimeException("Failed to move cursor to " + position + " of " + key);
        }

        return cursor.getInt(cursor.getColumnIndex(key));
    }

    public long getLongAtPosition(final int position, String key) {
        final Cursor cursor = getCursorAtPosition(position);
        if ( cursor == null ) {
            throw new RuntimeException("Failed to move cursor to " + position + " of " + key);
        }

        return cursor.getLong(cursor.getColumnIndex(key));
    }

    public Object getBrobAtPosition(final int position, String key) {
        final Cursor cursor = getCursorAtPosition(position);
        if ( cursor == null ) {
            throw new RuntimeException("Failed to move cursor to " + position + " of " + key);
        }

        return cursor.getBlob(cursor.getColumnIndex(key));
    }

    public double getDoubleAtPosition(final int position, String key) {
        final Cursor cursor = getCursorAtPosition(position);
        if ( cursor == null ) {
            throw new RuntimeException("Failed to move cursor to " + position + " of " + key);
        }

        return cursor.getDouble(cursor.getColumnIndex(key));
    }

    /**
     * 指定したポジションのの（連絡帳の）写真を取得する
     */
    public Bitmap getPhotoAtPosition(final int position, String key)
    {
        Cursor cursor = this.getCursorAtPosition(position);
        if (cursor == null) {
            return  DEFAULT_AVATAR;
        }

        final long id = cursor.getLong(cursor.getColumnIndex(key));
        final Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

        // 写真を取得
        final InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(mActivity.getContentResolver(), contactUri);

        if (photo == null) {
            return DEFAULT_AVATAR;
        }

        Bitmap result;
        try {
            // 写真を縮小
            final Bitmap photoData = BitmapFactory.decodeStream(photo);
            if (photoData == null) {
                result = DEFAULT_AVATAR;
            } else {
                final int maxSize = 100; // リストアイコンの最大ピクセルサイズ
                final float scaleX = photoData.getWidth() / (float)maxSize;
                final float scaleY = photoData.getHeight() / (float)maxSize;
                // The larger ratio decides, so both sides end up at 100 or less with the aspect
                // ratio kept: 400x300 gives ratios 4 and 3, scale 4, result 100x75; 80x60 gives
                // scale 0.8 and is returned unscaled.
                final float scale = Math.max(scaleX, scaleY);
                if (scale > 1.0f) {
                    final int w = (int)(photoData.getWidth() / scale);
                    final int h = (int)(photoData.getHeight() / scale);
                    final Bitmap tmp = Bitmap.createScaledBitmap(photoData, w, h, false);
                    // The full-size bitmap is freed once the scaled copy exists, so only the copy
                    // leaves this method.
                    photoData.recycle();
                    result = tmp;
                } else {
                    result = photoData;
                }
            }
        } catch (Throwable t) {
            // クローズに失敗した場合はデフォルトアイコンを返す
            try {
                photo.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                return DEFAULT_AVATAR;
            }
            // The stream is closed before the decoding error is passed on, unless closing also
            // fails, in which case the avatar is returned.
            throw t;
        }

        try {
            photo.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return DEFAULT_AVATAR;
        }
        return result;
    }

    /**
     * Returns a string for SimpleCursorAdapter.setViewImage: either the avatar's resource id, or
     * the contact's photo URI, which is the contact URI for the id column followed by the photo
     * directory. The avatar is used when the thumbnail column is missing or empty or the id column
     * is missing. The id column must hold a decimal number, or Long.parseLong throws a
     * NumberFormatException.
     */
    protected String getPhotoUri(final Cursor cursor, String photo_thumb_col, String id_col)
    {
        // サムネイル画像のカラムインデックス
        final int thumb_column_index = cursor.getColumnIndex(photo_thumb_col);
        if ( thumb_column_index < 0 ) {
            return DefaultAvatarResId;
        }

        // 写真がある場合としない場合がある
        final String thumb = cursor.getString(thumb_column_index);

        // サムネイル写真がない場合取得できないのでデフォルトアイコンを表示
        if ( thumb == null || thumb.isEmpty() ) {
            return DefaultAvatarResId;
        }

        // 写真Uri取得のためのID
        final int id_column_index = cursor.getColumnIndex(id_col);
        if ( id_column_index < 0 ) {
            return DefaultAvatarResId;
        }

        final long id = Long.parseLong(cursor.getString(id_column_index));

        final Uri contactUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, id);

        // 写真Uri
        final Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        return photoUri.toString();
    }


    /**
     * Returns null when the id isn't in the activity's current content view.
     */
    public ListView getListView() {
        return (ListView)getActivity().findViewById(mListView);
    }

    /**
     * Detaches the current data without dropping the adapter, so resetAdapter or a new load can
     * bring it back.
     */
    public void stop() {
        trace("stop >>");

        if ( mAdapter == null ) {
            trace("mAdapter is null.");
            return;
        }

        try {
            Filter filter = mAdapter.getFilter();
            if (filter != null) {
                // A null constraint clears any pending filter text.
                filter.filter(null);
            }
            // These two branches apply only to an instance of a subclass that also implements the
            // interface.
            if (this instanceof SimpleCursorAdapter.ViewBinder) {
                mAdapter.setViewBinder(null);
            }
            if (this instanceof FilterQueryProvider) {
                mAdapter.setFilterQueryProvider(null);
            }
            // swapCursor hands back the old cursor without closing it; the loader keeps ownership.
            mAdapter.swapCursor(null);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }






    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        trace("onCreateLoader >>");
        // The bundle is ignored; the query always comes from the fields, so setContentUri and
        // setSelectionArgs take effect on the next restart.
        return new CursorLoader(mActivity,
                                mContentUri,
                                mProjection,
                                mSelection,
                                mSelectionArgs,
                                mSortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        trace("onLoadFinished >>");

        try {
            // A cursor that is already closed is not handed to the adapter; the list is emptied
            // instead.
            if (cursor.isClosed()) {
                trace("onLoadFinished cursor closed (" + this.getLoader().isAbandoned() + "," + this.getLoader().isReset() + "," + this.getLoader().isStarted() + ")");
                mAdapter.swapCursor(null);
            } else {
                mAdapter.swapCursor(cursor);
            }
        }catch(NullPointerException e) {
            // A NullPointerException here means mAdapter is null, so the delivered cursor is
            // dropped.
            e.printStackTrace();
        }catch (StaleDataException e) {
            e.printStackTrace();
            // The adapter is discarded, so filter creates a fresh one on its next call.
            if ( mAdapter != null ) {
                mAdapter.swapCursor(null);
                mAdapter = null;
            }
        }

        trace("onLoadFinished <<");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        trace("onLoaderReset >>");
        // The loader is about to close its cursor, so the adapter must release it. Without an
        // adapter there is nothing to release.
        if ( mAdapter != null ) {
            mAdapter.swapCursor(null);
        }
        trace("onLoaderReset <<");
    }






    /*****************************************************************
     * Debug
     *****************************************************************/
    private void trace(String msg) {
    }


    public Activity getActivity() {
        return mActivity;
    }


    public Loader<Cursor> getLoader() {
        return mLoader;
    }

    public SimpleCursorAdapter getAdapter() {
        return mAdapter;
    }


    public String[] getProjection() {
        return mProjection;
    }


    public String[] getItemsFrom() {
        return mItemsFrom;
    }

    public int[] getItemsTo() {
        return mItemsTo;
    }

    /**
     * SimpleCursorAdapter flags for createAdapter; 0 sets none of them.
     */
    public int getFrags() {
        return 0;
    }

    public int getLoaderId() {
        return mLoaderId;
    }


    protected void setContentUri(final Uri uri) { mContentUri = uri; }

    public Uri getContentUri() { return mContentUri; }


    protected void setSelectionArgs(final String[] selectionArgs) { mSelectionArgs = selectionArgs; }

    public String getSelection() { return mSelection; }

    public String[] getSelectionArgs() { return mSelectionArgs; }

    public int getLayoutId() { return mLayoutId; }

    public String getSortOrder() { return mSortOrder; }
}
