/*
 * Drives one pane whose list is filled from a content provider through a ContentProviderList. The
 * constructor wires click listeners, then creates the list only when the pane's resource id falls
 * in a group whose permission check passes, and starts its loader with this pane as both
 * ViewBinder and FilterQueryProvider. updatePane restarts the query, and onPaneLeave detaches the
 * data before the base pane's own handling. setIcon and setName are binding helpers that fill an
 * ImageView or TextView from the current cursor row, with fallbacks to a default avatar and to a
 * name looked up from the number.
 */
package jp.co.brarara.livytalk;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ContentProviderPane extends Pane implements FilterQueryProvider, SimpleCursorAdapter.ViewBinder
{
    /*********************************************************************
     * Fields
     ********************************************************************/
    private static final String Tag = "ContentProviderPane";
    /**
     * Column names shared by the binding helpers; setName reads the "number" column by that
     * literal name.
     */
    protected static final String ID = "id";
    protected static final String NAME = "name";
    protected static final String NUMBER = "number";
    protected static final String ICON = "icon";
    protected static final String TITLE = "title";
    protected static final String DATE = "date";
    protected static final String POSITION = "position";


    /*********************************************************************
     * Private Fields
     ********************************************************************/
    private int mListViewId;

    /*********************************************************************
     * Public Method
     ********************************************************************/

    public ContentProviderPane(jp.co.brarara.livytalk.Category category,
                                 int contentViewResid,
                                 int title,
                                 int listViewResid,
                                 Uri uri,
                                 int itemViewResid,
                                 String[] projection,
                                 String selection,
                                 String[] from,
                                 int[]    to)
    {
        // Uses "sort_key" as the sort order.
        this(category,
             contentViewResid,
             title,
             listViewResid,
             uri,
             itemViewResid,
             projection,
             selection,
             from,
             to,
             "sort_key");
    }


    public ContentProviderPane(jp.co.brarara.livytalk.Category category,
                                                int contentViewResid,
                                                int title,
                                                int listViewResid,
                                                Uri uri,
                                                int itemViewResid,
                                                String[] projection,
                                                String selection,
                                                String[] from,
                                                int[]    to,
                                                String   sort)
    {
        // Uses no selection arguments.
        this(category,
             contentViewResid,
             title,
             listViewResid,
             uri,
             itemViewResid,
             projection,
             selection,
             null,
             from,
             to,
             sort);
    }

    public ContentProviderPane(jp.co.brarara.livytalk.Category category,
                                 int contentViewResid,
                                 int title,
                                 int listViewResid,
                                 Uri uri,
                                 int itemViewResid,
                                 String[] projection,
                                 String selection,
                                 String[] selectionArgs,
                                 String[] from,
                                 int[]    to,
                                 String   sort)
    {
        // The list view id is passed to the base pane as a one-element array.
        super(category, contentViewResid, title, new int[]{listViewResid});

        trace("Constructor >>");

        // Set before setListener, because getListView reads it to find the list.
        mListViewId = listViewResid;

        setListener();

        // The list is built only when required ends true. Contact panes depend on the contacts
        // permission, and history panes always qualify. Record panes qualify on Android 11 and
        // later, and otherwise depend on the storage permission. A later matching group overrides
        // an earlier one.
        boolean required = false;
        if ( contentViewResid == R.layout.main_pane                  ||
             contentViewResid == R.drawable.mim_contact_all          ||
             contentViewResid == R.drawable.mim_contact              ||
             contentViewResid == R.layout.group_contact_pane         ||
             contentViewResid == R.drawable.mim_contact_group        ||
             contentViewResid == R.drawable.mim_dial
        ) {
            required = AppUtils.isPermissionSufficient(getActivity(), AppUtils.REQUEST_ID_PERMISSIONS_CONTACTS);
        }
        if ( contentViewResid == R.drawable.mim_history_out ||
             contentViewResid == R.drawable.mim_history_in
        ) {
            required = true;
        }

        if (contentViewResid == R.drawable.mim_record || // Android11以降は権限を確認しない
            contentViewResid == R.drawable.mim_record_read ||
            contentViewResid == R.drawable.mim_record_unread ||
            contentViewResid == R.drawable.mim_record_talk
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                required = true;
            } else {
                required = AppUtils.isPermissionSufficient(getActivity(), AppUtils.REQUEST_ID_PERMISSIONS_STORAGE);
            }
        }

        if ( required ) {
            // contentViewResid doubles as the loader id, so each pane's loader is separate from
            // the others in the activity's LoaderManager.
            mContentProviderList = new ContentProviderList(contentViewResid,
                    uri,
                    getActivity(),
                    listViewResid,
                    itemViewResid,
                    projection,
                    selection,
                    selectionArgs,
                    from,
                    to,
                    sort);
        }

        if ( mContentProviderList != null ) {
            // Passing this as binder and query provider routes setViewValue and runQuery to this
            // class; a false result from initialize is not checked.
            mContentProviderList.initialize(null, this, this);
            mContentProviderList.resetAdapter();
        }

        trace("Constructor <<");
    }

    @Override
    protected void updatePane() {
        trace("updatePane >>");
        if ( mContentProviderList != null ) {
            // Reruns the query before the adapter is reattached to the list view, which may have
            // been recreated.
            restartLoader();
            mContentProviderList.resetAdapter();
        } else {
            // Reached when the permission check in the constructor failed, so the pane has no
            // list.
            Log.e("ContentProviderPane", "ContentProviderList is null.");
        }
    }

    @Override
    protected void onPaneLeave() {
        trace("onPaneLeave >>");
        if ( mContentProviderList != null ) {
            // Detaches the cursor before the base pane handles leaving.
            mContentProviderList.stop();
        }
        super.onPaneLeave();
    }

    @Override
    protected void restartLoader() {
        trace("restartLoader >>");
        if ( mContentProviderList != null ) {
            mContentProviderList.restart(null, this, this);
        }
    }


    /*********************************************************************
     * QueryProvider
     ********************************************************************/
    @Override
    public Cursor runQuery(CharSequence keyword) {
        trace("runQuery >> keyword : " + keyword);
        // Gives no cursor for any keyword.
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    /*-------------------------*
     * OnListClickListener
     *-------------------------*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)  { }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }


    /*-------------------------*
     * ViewBinder
     *------------------------*/
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning false leaves every view to SimpleCursorAdapter's default text or image
        // binding.
        return false;
    }

    @Override
    protected void setListener() {
        trace("setListener >>");
        ListView listView = getListView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }


    @Override
    protected ListView getListView() {
        return (ListView)getActivity().findViewById(mListViewId);
    }


    /*********************************************************************
     * Protected method
     ********************************************************************/
    protected ContentProviderList mContentProviderList;

    /**
     * Binds a contact photo: thumb and number are column names passed to getPhotoUri, and
     * columnIndex is used as the id of the ImageView to find. Returns true once the view is found,
     * including when there is no list to set the image through. Returns false for a non-image
     * view, a missing view or any exception.
     */
    protected boolean setIcon(View view, Cursor cursor, int columnIndex, String thumb, String number) {
        // 対象ではない場合は処理しない
        if (!(view instanceof ImageView)) {
            return false;
        }

        try {
            ImageView imageView = view.findViewById(columnIndex);
            if (imageView == null) {
                return false;
            }
            String iconPath = null;
            if ( mContentProviderList != null ) {
                iconPath = mContentProviderList.getPhotoUri(cursor, thumb, number);
            }
            if ( iconPath == null || iconPath.isEmpty() ) {
                trace("icon is null.");
                // The resource id as a string, which setViewImage can accept like a URI.
                iconPath = String.valueOf(R.drawable.image_avatar);
            }

            if (mContentProviderList != null) {
                mContentProviderList.getAdapter().setViewImage(imageView, iconPath);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes the name column into the TextView found by the id nameColumnIndex. An empty name is
     * replaced with a name looked up from the row's "number" column. If the number is empty as
     * well, it returns false and the view is not written. Any exception, such as a missing list,
     * also gives false.
     */
    protected boolean setName(View view, Cursor cursor, int columnIndex, int nameColumnIndex) {
        // 対象ではない場合は処理しない
        if (!(view instanceof TextView)){
            return false;
        }

        try {
            final TextView nameView = (TextView) view.findViewById(nameColumnIndex);

            if (nameView == null) {
                return false;
            }

            String nameText = cursor.getString(columnIndex);
            if ( nameText == null || nameText.isEmpty() ) {
                // If the row has no "number" column, getColumnIndex returns -1 and the read that
                // follows throws, which ends in false.
                int col = cursor.getColumnIndex("number");
                String number = cursor.getString(col);
                if ( number == null || number.isEmpty() ) {
                    return false;
                }
                nameText = CallInfo.getNameFromNumber(getActivity(), number);
            }

            mContentProviderList.getAdapter().setViewText(nameView, nameText);

            return true;
        }catch(Exception e) {
            e.printStackTrace();
        }

        return false;

    }



    /*********************************************************************
     * Private method
     ********************************************************************/
    private void trace(String msg) {
    }


}
