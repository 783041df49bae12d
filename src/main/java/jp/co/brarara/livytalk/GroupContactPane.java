/*
 * Lists the contact data rows of one contact group, picked by the int "id" in the given bundle,
 * under the bundle's "title". The constructor gives the superclass a selection keeping rows that
 * have a display name, match GROUP_MIME_SELECTION, and whose DATA1 equals that id, then restarts
 * the list loader with the bundle. setViewValue binds contact photos, and a tap packs the
 * contact's id, name and photo into a new bundle and switches the activity to the contact
 * category. The title is applied again after a configuration change, and getBundle hands back the
 * stored bundle.
 */
package jp.co.brarara.livytalk;

import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class GroupContactPane extends ContentProviderPane implements SimpleCursorAdapter.ViewBinder
{
	private static final String Tag = "GroupContactPane";
	private static void trace(String message){
	}

	private static final Uri Uri = ContactsContract.Data.CONTENT_URI;
	private static final String[] Projection = new String[]{
		ContactsContract.Data._ID,
		ContactsContract.Data.DISPLAY_NAME,
		ContactsContract.Data.PHOTO_ID,
		ContactsContract.Data.CONTACT_ID,
		ContactsContract.Data.MIMETYPE,
		ContactsContract.Data.DATA1
	};
	/**
	 * Paired by position with ItemsTo: the display name goes to the name text and the contact id
	 * to the icon view, where setViewValue replaces it with the photo.
	 */
	private static final String[] ItemsFrom = new String[]{
		ContactsContract.Data.DISPLAY_NAME,
		ContactsContract.Data.CONTACT_ID
	};
	private static final int[] ItemsTo = new int[]{
		R.id.contacts_name,
		R.id.contacts_icon
	};

	private static final int LayoutId = R.layout.group_contact_pane;
	private static final int IconId = R.layout.group_contact_pane;
	private static final int LayoutItem = R.layout.contacts_item;
	private static final int ListviewId = R.id.group_contact_listview;

	private Bundle mBundle;
	private String mTitle;

	/**
	 * The bundle is read inside the super call, before the try below, so it must be non-null
	 * there.
	 */
	public GroupContactPane(Category category, Bundle bundle) {
		super(
			category,
			LayoutId,
			IconId,
			ListviewId,
			Uri,
			LayoutItem,
			Projection,
			getValidColumnQuery(ContactsContract.Data.DISPLAY_NAME) + " AND " + GROUP_MIME_SELECTION + " AND " + getCompareQuery(ContactsContract.Data.DATA1, "==", String.valueOf(bundle.getInt("id"))) ,
			ItemsFrom,
			ItemsTo
		);
		trace("Constructor >>");
		try {
			mTitle = bundle.getString("title");
			TextView view = (TextView) getActivity().findViewById(R.id.group_contact_title);
			// A missing or empty title shows as blank text.
			if (mTitle == null || mTitle.isEmpty()) {
				view.setText("");
			}
			else {
				view.setText(mTitle);
			}
			mContentProviderList.restart(bundle, this, null);
			// mBundle is set only after the restart succeeds; if the title lookup or restart
			// throws NullPointerException, it stays null and getBundle returns null.
			mBundle = bundle;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		trace("Constructor <<");
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		final String strIdColumnContact = ContactsContract.Data.CONTACT_ID;
		final String strIdColumnPhoto = ContactsContract.Data.PHOTO_ID;

		boolean isHandle = false;
		// Only image views are handled: the photo URI is found from the row's photo and contact
		// ids and set on the view. Text views return false, so SimpleCursorAdapter binds them
		// itself.
		if (view instanceof ImageView) {
			try {
				ImageView imageView = (ImageView) view;
				String uri = mContentProviderList.getPhotoUri(cursor, strIdColumnPhoto, strIdColumnContact);
				mContentProviderList.getAdapter().setViewImage(imageView, uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Counted as handled even when loading the photo failed, so the adapter does not apply
			// its own binding to the image view.
			isHandle = true;
		}

		trace("setViewValue <<");
		return isHandle;
	}
	
	public Loader<Cursor> onCreateLoader(int id, Bundle paramsBundle) {
		trace("onCreateLoader >>");

		// Without arguments no loader is created.
		if(paramsBundle==null){
			return null;
		}
		
		try{
			// Selection args come from the string "groupId" in the loader arguments, which is a
			// different key from the int "id" the constructor puts into the selection.
			mContentProviderList.setSelectionArgs(new String[]{
				paramsBundle.getString("groupId")
			});
		}catch(Exception e){
			e.printStackTrace();
		}

		return mContentProviderList.onCreateLoader(id, paramsBundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View layout, int position, long id) {
		trace("onItemClick >> " + position + " : " + id);

		final String idColumnContact = ContactsContract.Data.CONTACT_ID;
		final String idColumnName = ContactsContract.Data.DISPLAY_NAME;
		int contactId = mContentProviderList.getIntAtPosition(position, idColumnContact);
		String name = mContentProviderList.getStringAtPosition(position, idColumnName);
		Bitmap icon = mContentProviderList.getPhotoAtPosition(position, idColumnContact);
		// Bundle for the contact category: the contact id, the display name, and the photo bitmap
		// as a parcelable.
		Bundle bundle = new Bundle();
		bundle.putInt("id", contactId);
		bundle.putString("name", name);
		bundle.putParcelable("icon", icon);

		// This pane is left before the activity is asked to switch category with the new bundle.
		onPaneLeave();
		getActivity().updateCategory(getIcon(), R.layout.contact_category, true, bundle);

		trace("onItemClick << " + position + " : " + contactId + " : " + name);
	}

	@Override
	public void onConfigurationChanged() {
		trace("onConfigurationChanged >>");
		super.onConfigurationChanged();
		TextView view = (TextView) getActivity().findViewById(R.id.group_contact_title);
		// Puts the saved title back on the title view after the superclass has handled the change;
		// a null title shows as empty text.
		view.setText(mTitle);
	}

	@Override
	protected Bundle getBundle() {
		return mBundle;
	}

}
