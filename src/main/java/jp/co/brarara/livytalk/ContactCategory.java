/*
 * Shows the detail screen for one contact picked in ContactsPane. The name and photo come from the
 * Bundle built there, the organization comes from a separate Contacts query, and a list holds that
 * contact's phone and email rows. The constructor calls createView, which builds a
 * ContentProviderList over the Contacts Data table, fills the header views and registers this
 * object as the item click listener. setViewValue turns each row's numeric type into a localized
 * label. Tapping a phone row asks the activity for dialog 1 with the number, and tapping an email
 * row opens a mail chooser.
 */
package jp.co.brarara.livytalk;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import jp.co.brarara.callcontroller.CallConstants;

public class ContactCategory extends Category implements SimpleCursorAdapter.ViewBinder,
        AdapterView.OnItemClickListener {
    /**
     * The layout resource id doubles as the pane icon returned by getPaneIcon and as the first
     * argument to ContentProviderList.
     */
    private static final int IconId = R.layout.contact_category;
    private static final int ListviewId = R.id.contact_listview;

    private static final int LayoutItem = R.layout.contact_item;

    /**
     * This field shadows the android.net.Uri class within this class, which is why onItemClick
     * writes out android.net.Uri.parse in full.
     */
    private static final Uri Uri = ContactsContract.Data.CONTENT_URI;
    private static final String NAME = "name";
    private static final String DATA = ContactsContract.Data.DATA1;
    private static final String TYPE = ContactsContract.Data.DATA2;
    private static final String LABEL = ContactsContract.Data.DATA3;
    private static final String ICON = "icon";

    /**
     * The number or address (DATA1) is bound to contacts_name, and the type code (DATA2) is bound
     * to contacts_number, where setViewValue replaces the code with its label.
     */
    private static final String[] ItemsFrom = { DATA, TYPE };
    private static final int[] ItemsTo = { R.id.contacts_name, R.id.contacts_number };
    /**
     * Each row gets a sort key: Phone rows get 1, Email rows 2 and anything else 3. For a contact
     * with two emails and one phone, the phone row therefore comes first.
     */
    private static final String orderBy = "CASE " + ContactsContract.Data.MIMETYPE + " WHEN '"
            + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' THEN 1 WHEN '"
            + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "' THEN 2 ELSE 3 END";

    /**
     * The three placeholders are filled in order by the selectionArgs built in createView: the
     * contact id, then the Phone MIME type, then the Email MIME type.
     */
    private static final String Selection = ContactsContract.Data.CONTACT_ID + "=?" + " AND ("
            + ContactsContract.Data.MIMETYPE + " = ? OR " + ContactsContract.Data.MIMETYPE + " = ?)";

    private static final String Tag = "ContactCategory";

    private MainActivity mActivity;
    private ContentProviderList mContentProviderList;
    private Bundle mBundle;

    /**
     * The bundle is expected to carry the keys id, name and icon, as put by
     * ContactsPane.onItemClick, and it is kept so getBundle can return it.
     */
    public ContactCategory(MainActivity activity, int selectIcon, Bundle bundle) {
        super(activity, selectIcon);
        trace("Constructor >>");
        mActivity = activity;
        mBundle = bundle;
        // createView finds the contact header views with findViewById, so those views must already
        // be in the activity's view hierarchy when the constructor runs.
        createView(bundle);
    }

    @Override
    protected void initialize(Category.OnClickListener listener) {
        trace("initialize >>");
        // listview create
        if (mContentProviderList != null) {
            mContentProviderList.restart(null, this, null);
            mContentProviderList.resetAdapter();
        }
        trace("initialize <<");
    }

    public void createView(Bundle bundle) {
        trace("createView >>");
        try {
            // create listview
            int id = bundle.getInt("id");
            String name = bundle.getString("name");
            Bitmap icon = (Bitmap) bundle.getParcelable("icon");

            // contact id and Phone & Email mime types
            String[] selectionArgs = { Integer.toString(id),
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };

            // listview create
            mContentProviderList = new ContentProviderList(IconId, Uri, mActivity, ListviewId,
                    LayoutItem, null, Selection, selectionArgs, ItemsFrom, ItemsTo, orderBy);
            mContentProviderList.initialize(null, this, null);
            mContentProviderList.resetAdapter();

            ImageView userIcon = (ImageView) mActivity.findViewById(R.id.contact_icon);
            // These exceptions go to the RuntimeException handler below, which prints them and
            // skips the header values and the click listener; the list stays set up.
            if (userIcon == null)
                throw new NullPointerException("userIcon is null.");

            TextView userName = (TextView) mActivity.findViewById(R.id.contact_name);
            if (userName == null)
                throw new NullPointerException("userName is null.");

            TextView userOrganization = (TextView) mActivity
                    .findViewById(R.id.contact_organization);
            if (userOrganization == null)
                throw new NullPointerException("userOrganization is null.");

            ListView listview = (ListView) mActivity.findViewById(ListviewId);

            // display user general parameter
            userIcon.setImageBitmap(icon);
            userName.setText(name);
            // The organization query runs synchronously here, so the caller waits for the
            // provider.
            userOrganization.setText(getOrganization(id));

            listview.setOnItemClickListener(this);

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        trace("createView <<");
    }

    // TODO:非同期で load したほうが良い!?
    private String getOrganization(int id) {
        trace("getOrganization >>");
        ContentResolver cr = mActivity.getContentResolver();
        // The result stays empty when there is no resolver, when the query returns null, or when
        // the contact has no Organization row.
        String organization = "";

        if (cr == null) {
            Log.e(Tag, "getContentResolver Failed");
            return organization;
        }

        String[] selectionArgs = { Integer.toString(id),
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, (String[]) null,
                ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE
                        + " = ?", selectionArgs, null);

        if (c == null) {
            Log.e(Tag, "organization query Failed");
            return organization;
        }

        try {
            // Only the first Organization row is used, and its DATA1 column holds the company
            // name.
            if (c.moveToFirst()) {
                organization = c.getString(c.getColumnIndex(ContactsContract.Data.DATA1));
            }
        } finally {
            // Closing in finally releases the cursor even if reading the column throws.
            c.close();
        }

        return organization;
    }

    @Override
    public boolean setViewValue(View v, Cursor c, int columnIndex) {
        // Returning false leaves binding to SimpleCursorAdapter, which sets the column text
        // itself; that is how DATA1 is shown unchanged.
        if (!(v instanceof TextView))
            return false;
        try {
            // Only the DATA2 type column is rewritten. For example, a phone row whose type is
            // Phone.TYPE_MOBILE shows the localized mobile label.
            if (columnIndex == c.getColumnIndex(ContactsContract.Data.DATA2)) {
                CharSequence typeLabel = getTypeLabel(c, columnIndex);
                // A row that is neither phone nor email has no label, so the adapter shows its raw
                // type value.
                if (typeLabel == null)
                    return false;
                ((TextView) v).setText(typeLabel);
                return true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private CharSequence getTypeLabel(Cursor cursor, int columnIndex) {
        String mimeType = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data.MIMETYPE));
        // matches tests the row's whole MIME type against the constant to choose between the Phone
        // and Email label tables.
        if (mimeType.matches(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
            // getTypeLabel uses the DATA3 text as the label when the type is the custom type.
            return ContactsContract.CommonDataKinds.Phone.getTypeLabel(mActivity.getResources(),
                    cursor.getInt(columnIndex),
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3)));
        } else if (mimeType.matches(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
            return ContactsContract.CommonDataKinds.Email.getTypeLabel(mActivity.getResources(),
                    cursor.getInt(columnIndex),
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3)));
        }
        return null;
    }

    @Override
    public Bundle getBundle() {
        return mBundle;
    }

    @Override
    public void onResume() {
        trace("onResume >>");
    }

    @Override
    public void onPause() {
        trace("onPause >>");
    }

    /**
     * The steps must run in this order. The header text and drawable are read from the old views,
     * then setContentView replaces the hierarchy, then setView and initialize rebuild the list,
     * and last the saved values and click listener go onto the new views. Reading after
     * setContentView would only see the newly created views.
     */
    @Override
    public void onConfigurationChanged() {
        trace("onConfigurationChanged >>");

        // set
        TextView userName = (TextView) mActivity.findViewById(R.id.contact_name);
        CharSequence name = userName.getText();

        TextView userOrganization = (TextView) mActivity.findViewById(R.id.contact_organization);
        CharSequence org = userOrganization.getText();

        ImageView userIcon = (ImageView) mActivity.findViewById(R.id.contact_icon);
        Drawable image = userIcon.getDrawable();

        mActivity.setContentView(R.layout.main_frame);

        setView();
        initialize(null);

        // reset
        ((TextView) mActivity.findViewById(R.id.contact_name)).setText(name);
        ((TextView) mActivity.findViewById(R.id.contact_organization)).setText(org);
        ((ImageView) mActivity.findViewById(R.id.contact_icon)).setImageDrawable(image);
        ((ListView) mActivity.findViewById(R.id.contact_listview)).setOnItemClickListener(this);

        trace("onConfigurationChanged <<");
    }

    @Override
    protected void onLeave() {
        trace("onLeave >>");
        mContentProviderList.stop();
        super.onLeave();
    }

    @Override
    protected void onPaneLeave() {
        trace("onPaneLeave >>");
    }

    /**
     * Call-controller events are accepted but not acted on by this screen.
     */
    @Override
    public void onChangeCallControllerState(CallConstants.ControllerState newState,
            CallConstants.Result result) {
        trace("onChangeCallControllerState >>");
    }

    @Override
    public void onChangeCallState(CallConstants.CallState newState, CallConstants.Result result) {
        trace("onChangeCallState >>");
    }

    @Override
    public void onCompletePlayAudioFile(CallConstants.Result result) {
        trace("onCompletePlayAudioFile >>");
    }

    @Override
    public void onCompleteRecordingAudio(CallConstants.Result result) {
        trace("onCompleteRecordingAudio >>");
    }

    @Override
    public void onCompleteAuthentication(CallConstants.LicenseState licenseState,
            CallConstants.Result result) {
        trace("onCompleteAuthentication >>");
    }

    @Override
    public void onChangePreview(SurfaceView preview, CallConstants.VideoInputDevice newDevice) {
        trace("onChangePreview >>");
    }

    @Override
    public void onError(CallConstants.Result result) {
        trace("onError >>");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        trace("onItemClick >> " + position + " : " + id);
        try {
            // The cursor for the clicked row supplies both the MIME type, which selects the
            // action, and the DATA1 value that the action uses.
            Cursor cursor = mContentProviderList.getCursorAtPosition(position);
            String mimeType = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Data.MIMETYPE));
            String data = null;
            // Only phone and email rows act on a click; a row with any other MIME type does
            // nothing.
            if (mimeType.matches(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                data = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                Bundle bundle = new Bundle();
                bundle.putString("number", data);
                mActivity.showDialog(1, bundle);
            } else if (mimeType.matches(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                data = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                // mailto URI 指定 ACTION_SENDTO
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        android.net.Uri.parse("mailto:" + data));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(Intent.createChooser(intent,
                        mActivity.getString(R.string.send_mail)));
            }
        } catch (RuntimeException e) {
            // On failure the stack trace is printed and the method returns early, which skips the
            // closing trace.
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        trace("onItemClick <<");
    }

    @Override
    public int getPaneIcon() {
        return IconId;
    }

    private static void trace(final String mes) {
    }

}
