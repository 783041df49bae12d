/*
 * Answers each query by turning the URI's path into a table or view of an in-memory SQLite
 * database and a where clause, which is joined to the caller's own selection with AND. add writes
 * rows into the same tables and then notifies AUTHORITY_URI, the URI every returned cursor
 * watches, so that cursors already handed out learn of the change.
 */
package jp.co.brarara.livytalk.run;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Stands for the device's contacts provider (authority "com.android.contacts"), which Robolectric
 * lacks. Keeps contacts, their data rows (phone, e-mail, organization, photo, group membership) and
 * groups in an in-memory SQLite database and answers the app's queries on them: contacts and their
 * name filter, data rows and the phone filter, phone lookup by number, a contact's photo, and groups.
 * Read-only for the app; tests add contacts with {@link #add}.
 */
public class ContactsStandIn extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                + " sort_key TEXT, lookup TEXT, photo_id INTEGER)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
        mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT UNIQUE, account_name TEXT,"
                + " group_visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, system_id TEXT)");
        mDb.execSQL("CREATE VIEW view_data AS SELECT data.*, display_name, sort_key, lookup, photo_id"
                + " FROM data JOIN contacts ON contacts._id = contact_id");
        mDb.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, photo_id,"
                + " lookup, data1 AS number, mimetype FROM view_data");
        return true;
    }

    /**
     * Adds a contact as the user would in the contacts app. Items holding '@' become e-mail
     * addresses, others mobile numbers; company, photo (image bytes) and group may be null.
     */
    public long add(String name, String company, byte[] photo, String group, String... items) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("sort_key", name);
        v.put("lookup", name);
        long id = mDb.insert("contacts", null, v);
        for (String item : items) {
            boolean mail = item.contains("@");
            data(id, mail ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE, item,
                    mail ? Email.TYPE_HOME : Phone.TYPE_MOBILE, null);
        }
        if (company != null) {
            data(id, Organization.CONTENT_ITEM_TYPE, company, Organization.TYPE_WORK, null);
        }
        if (photo != null) {
            v.clear();
            v.put("photo_id", data(id, Photo.CONTENT_ITEM_TYPE, null, 0, photo));
            mDb.update("contacts", v, "_id = ?", new String[] {String.valueOf(id)});
        }
        if (group != null) {
            mDb.execSQL("INSERT OR IGNORE INTO groups (title, account_name) VALUES (?, ?)",
                    new Object[] {group, "local"});
            data(id, GroupMembership.CONTENT_ITEM_TYPE, DatabaseUtils.stringForQuery(mDb,
                    "SELECT _id FROM groups WHERE title = ?", new String[] {group}), 0, null);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return id;
    }

    private long data(long contact, String mimetype, String data1, int type, byte[] blob) {
        ContentValues v = new ContentValues();
        v.put("contact_id", contact);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        v.put("data2", type);
        v.put("data15", blob);
        return mDb.insert("data", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        String where = null;
        String[] args = {};
        if (table.equals("contacts") && path.size() == 3 && path.get(2).equals(
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
            // contacts/<id>/photo: the contact's photo row
            table = "data";
            where = "contact_id = ? AND mimetype = ?";
            args = new String[] {path.get(1), Photo.CONTENT_ITEM_TYPE};
        } else if (table.equals("contacts") && path.size() > 1) {
            // contacts/filter/<text>: names with a word starting with the text
            where = "(' ' || display_name) LIKE ?";
            args = new String[] {"% " + (path.size() > 2 ? path.get(2) : "") + "%"};
        } else if (table.equals("phone_lookup")) {
            // phone_lookup/<number>: the contacts holding that number
            where = "mimetype = ? AND number = ?";
            // The number must equal the stored data1 text exactly, unlike Android's contacts
            // provider, whose phone lookup matches numbers written in different formats.
            args = new String[] {Phone.CONTENT_ITEM_TYPE, path.get(1)};
        } else if (table.equals("data")) {
            table = "view_data";
            if (path.size() > 1) {
                // data/phones/filter/<text>: phone rows whose name word or number starts with it
                String text = path.size() > 3 ? path.get(3) : "";
                where = "mimetype = ? AND ((' ' || display_name) LIKE ? OR data1 LIKE ?)";
                args = new String[] {Phone.CONTENT_ITEM_TYPE, "% " + text + "%", text + "%"};
            }
        }
        if (where != null) {
            selection = selection == null ? where : "(" + selection + ") AND " + where;
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, args);
        }
        Cursor c = mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return c;
    }

    /** contacts/<id>/photo as a file, which list rows show through the photo's URI. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {"data15"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(getContext().getCacheDir(), "photo" + uri.getPathSegments().get(1));
            Files.write(file.toPath(), c.getBlob(0));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike Android's contacts provider, which returns MIME types
        // such as Contacts.CONTENT_TYPE.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Throws here and in update and delete, unlike Android's contacts provider, which accepts
        // writes from apps that hold the contacts write permission.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
