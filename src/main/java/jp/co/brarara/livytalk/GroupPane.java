/*
 * Lists the user's contact groups from the contacts provider, sorted by title, showing each
 * group's title and account name. The selection keeps rows with a title, id and account that are
 * not marked deleted and have no system id, so system-defined groups are left out. A tap reads the
 * group's id and title, leaves this pane, and asks the category to open the group contact pane.
 * That pane's constructor reads the same "id" and "title" keys.
 */
package jp.co.brarara.livytalk;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

public class GroupPane extends ContentProviderPane implements SimpleCursorAdapter.ViewBinder{
	private static final String Tag = "GroupPane";
	private static void trace(String message){
	}

	/**
	 * COLLATE LOCALIZED orders titles by the device locale's collation rather than by raw
	 * character codes.
	 */
	private static final String SortOrder = Groups.TITLE + " COLLATE LOCALIZED ASC";
	private static final Uri Uri = Groups.CONTENT_URI;
	private static final String[] Projection = new String[] {
		Groups.TITLE,
		Groups._ID,
		Groups.GROUP_VISIBLE,
		Groups.DELETED,
		Groups.SYSTEM_ID,
		Groups.ACCOUNT_NAME
	};
	// User-created, non-deleted groups only
	private static final String Selection =
		getValidColumnQuery(Groups.TITLE) + " AND " +
		getValidColumnQuery(Groups._ID) + " AND " +
		getValidColumnQuery(Groups.ACCOUNT_NAME) + " AND " +
		getCompareQuery(Groups.DELETED, "=", "0") + " AND " +
		"(" + Groups.SYSTEM_ID + " IS NULL " + ")";
	private static final String[] ItemsFrom = new String[]{
		Groups.TITLE,
		Groups.ACCOUNT_NAME
	};
	private static final int[] ItemsTo = new int[]{
		R.id.text_group_name,
		R.id.text_group_account_name
	};

	private static final int LayoutId = R.layout.group_pane;
	private static final int IconId = R.drawable.mim_contact_group;
	private static final int LayoutItem = R.layout.group_item;
	private static final int ListviewId = R.id.group_listview;

	/**
	 * The bundle is not used; everything the list needs comes from the static query definitions.
	 */
	public GroupPane(Category category, Bundle bundle) {
		super(
			category,
			IconId,
			LayoutId,
			ListviewId,
			Uri,
			LayoutItem,
			Projection,
			Selection,
			ItemsFrom,
			ItemsTo,
			SortOrder
		);
		trace("Constructor >>");
		trace("Constructor <<");
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Returning false leaves all binding to the adapter, which fills the two text views with
		// title and account name.
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View layout, int position, long id) {
		trace("onItemClick >>");
		// Without the list no row can be read, so the click is ignored.
		if(mContentProviderList == null){
			return;
		}
		
		try{
			int groupId = mContentProviderList.getIntAtPosition(position, Groups._ID);
			String title = mContentProviderList.getStringAtPosition(position, Groups.TITLE);

			Bundle bundle = new Bundle();
			bundle.putInt("id", groupId);
			bundle.putString("title", title);
			trace("onItemClick ID : " + groupId + ", Title : " + title);
			onPaneLeave();
			mCategory.updatePane(this.getIcon(), R.layout.group_contact_pane, true, bundle);
		}catch(RuntimeException e){
			e.printStackTrace();
			throw e;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
