/*
 * Lists one direction of the call history held in HistoryContentProvider, newest first: outgoing
 * rows when the pane is built with direction true, every other call type otherwise. The pane is
 * its own ViewBinder, turning each row's columns into a contact photo, media and direction icons,
 * a name and a formatted date. A tap shows activity dialog 1 with the row's number. A long tap
 * shows dialog 4, a menu built here that can place a call or open dialog 5, a confirmation that
 * deletes one row or every row of this pane's direction and then reloads. mDirection chooses the
 * selection, the missed-call icon and the menu title.
 */
package jp.co.brarara.livytalk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import jp.co.brarara.callcontroller.CallConstants;

public class HistoryPane extends ContentProviderPane implements SimpleCursorAdapter.ViewBinder {
	private static final String Tag = "HistoryPane";
	private static final int LayoutId = R.layout.history_pane;
	private static final int ListviewId = R.id.history_listview;
	private static final int LayoutItem = R.layout.history_item;
	/**
	 * ItemsFrom and ItemsTo are paired by index, so both arrays must keep the same order; the _id
	 * column is bound to the photo icon, but setIcon reads the number column to find the photo.
	 */
	private static final String[] ItemsFrom = new String[] {
			"_id", "media_type", "type",
			"name", "date" };
	private static final int[] ItemsTo = new int[] { R.id.history_icon,
			R.id.history_mediatype,R.id.history_direction, R.id.history_name,  R.id.history_date };
	/**
	 * Matches every type except outgoing, so incoming and missed calls both land in the incoming
	 * pane.
	 */
	private static final String SelectionIn = "type != "
			+ CallLog.Calls.OUTGOING_TYPE;
	private static final String SelectionOut = "type = "
			+ CallLog.Calls.OUTGOING_TYPE;
	private static final String SortOrder = "date DESC";
	private boolean mDirection = false;
	/**
	 * Delete-all marker stored under "_id"; createDeleteDialog and deleteCallLog treat any id that
	 * is not above zero as delete all.
	 */
	private static final long DeleteAll = -1;

	public HistoryPane(Category category, int id, boolean direction, Bundle bundle) {
		super(category, id, LayoutId, ListviewId, HistoryContentProvider.CONTENT_URI, LayoutItem, null,
				direction ? SelectionOut : SelectionIn, ItemsFrom, ItemsTo, SortOrder);
		trace("Constructor >>");
		// Set before restart so that work started by restart sees the pane's real direction.
		mDirection = direction;
		if(mContentProviderList != null) {
			mContentProviderList.restart(bundle, this, null);
		}
		trace("Constructor <<");
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		try {
			if (columnIndex == cursor.getColumnIndex("_id")) {
				return setIcon(view, cursor, R.id.history_icon);
			} else if (columnIndex == cursor.getColumnIndex("media_type")) {
				return setMediaType(view, cursor, columnIndex);
			} else if (columnIndex == cursor.getColumnIndex("type")) {
				return setDirection(view, cursor, columnIndex);
			} else if (columnIndex == cursor.getColumnIndex("name")) {
				return setName(view, cursor, columnIndex, R.id.history_name);
			} else if (columnIndex == cursor.getColumnIndex("date")) {
				return setDate(view, cursor, columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Looks up a contact photo only when the number is displayable and contacts permission is
	 * held; otherwise it falls back to the avatar drawable. The resource id goes in as a decimal
	 * string because SimpleCursorAdapter.setViewImage treats a string that parses as an integer as
	 * a resource id and anything else as a URI.
	 */
	protected boolean setIcon(View view, Cursor cursor, int id) {
		if(!(view instanceof ImageView)) {
			return false;
		}
		try {
			// findViewById returns the view itself when its id matches, so this also works when
			// view is the icon.
			ImageView imageView = (ImageView)view.findViewById(id);
			if(imageView == null) {
				return false;
			}
			String number = cursor.getString(cursor.getColumnIndex("number"));
			String strUri = null;
			if(CallInfo.isNumberDisplayable(number) && AppUtils.isPermissionSufficient(getActivity(), AppUtils.REQUEST_ID_PERMISSIONS_CONTACTS)) {
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				Cursor photoCursor = getActivity().getContentResolver().query(uri,
						new String[] {ContactsContract.PhoneLookup.PHOTO_ID, ContactsContract.PhoneLookup._ID},
						null, null, null);
				if(photoCursor != null) {
					try {
						if(photoCursor.moveToFirst()) {
							strUri =  mContentProviderList.getPhotoUri(photoCursor, ContactsContract.PhoneLookup.PHOTO_ID, ContactsContract.PhoneLookup._ID);
						}
					} finally {
						// Closed in finally so the lookup cursor is released even if reading the
						// photo URI throws.
						photoCursor.close();
					}
				}
			}
			if (strUri == null || strUri.isEmpty()) {
				trace("icon is null.");
				strUri = String.valueOf(R.drawable.image_avatar);
			}
			mContentProviderList.getAdapter().setViewImage(imageView, strUri);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean setMediaType(View view, Cursor cursor, int columnIndex) {
		if(!(view instanceof ImageView)) {
			return false;
		}
		try {
			ImageView imageView = (ImageView) view.findViewById(R.id.history_mediatype);
			if(imageView == null) {
				return false;
			}
			// Any value other than 0 or 1 is logged and returns false, handing the view back to
			// the adapter.
			int mediaType = cursor.getInt(columnIndex);
			String name;
			// 0: audio, 1: video
			switch (mediaType) {
				case 0:
					name = String.valueOf(R.drawable.si_call_audio);
					break;
				case 1:
					name = String.valueOf(R.drawable.si_call_video);
					break;
				default:
					Log.e(Tag, "Failed to get MediaType.");
					return false;
			}
			mContentProviderList.getAdapter().setViewImage(imageView, name);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean setDirection(View view, Cursor cursor, int columnIndex) {
		if(!(view instanceof ImageView)) {
			return false;
		}
		try {
			ImageView imageView = (ImageView) view.findViewById(R.id.history_direction);
			if(imageView == null) {
				return false;
			}
			int direction = cursor.getInt(columnIndex);
			String name;
			switch (direction) {
				case CallLog.Calls.INCOMING_TYPE:
					name = String.valueOf(R.drawable.si_incall_established);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					name = String.valueOf(R.drawable.si_outcall_established);
					break;
				case CallLog.Calls.MISSED_TYPE:
					// A missed call has one type for both panes, so the icon follows the pane
					// direction instead of the row.
					name = mDirection ? String.valueOf(R.drawable.si_outcall_missed) : String.valueOf(R.drawable.si_incall_missed);
					break;
				default:
					Log.e(Tag, "Failed to get Direction.");
					return false;
			}
			mContentProviderList.getAdapter().setViewImage(imageView, name);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	protected boolean setDate(View view, Cursor cursor, int columnIndex) {
		if(!(view instanceof TextView)) {
			return false;
		}
		try {
			TextView textView = (TextView)view.findViewById(R.id.history_date);
			if(textView == null) {
				return false;
			}
			// The date column holds epoch milliseconds, formatted with the pattern in
			// R.string.date_format; a new formatter is built for each row.
			long value = cursor.getLong(columnIndex);
			SimpleDateFormat formatter = new SimpleDateFormat(
					getActivity().getString(R.string.date_format));
			String date = formatter.format(value);
			mContentProviderList.getAdapter().setViewText(textView, date);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		trace("onItemClick >>");
		try {
			// The number is read by list position and passed in a Bundle; dialog 1 is not built by
			// this pane's onCreateDialog.
			String number = mContentProviderList.getStringAtPosition(position, "number");
			Bundle bundle = new Bundle();
			bundle.putString("number", number);
			getActivity().showDialog(1, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		trace("onItemClick <<");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
		trace("onItemLongClick >>");
		if (position < 0)
			return false;
		try {
			Cursor cursor = mContentProviderList.getCursorAtPosition(position);
			String number = cursor.getString(cursor.getColumnIndex("number"));
			// Both number and _id go into the bundle: the menu needs the number to call and the
			// delete dialog needs the id.
			Long id = cursor.getLong(cursor.getColumnIndex("_id"));
			Bundle bundle = new Bundle();
			bundle.putString("number", number);
			bundle.putLong("_id", id);
			// 4: history dialog
			getActivity().showDialog(4, bundle);
			trace("onItemLongClick <<");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onResume() {
		trace("onResume >>");
		try {
			if (mContentProviderList != null) {
				// Reloads the query and then resets the adapter so rows changed while paused are
				// shown; runtime errors are logged and rethrown.
				restartLoader();
				mContentProviderList.resetAdapter();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
		trace("onResume <<");
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		trace("onCreateDialog >>");
		Dialog dialog = null;
		switch (id) {
			case 4:
				dialog = createHistoryDialog(args);
				break;
			case 5:
				dialog = createDeleteDialog(args);
				break;
		}
		return dialog;
	}
	/**
	 * The menu has four items (audio, video, delete, delete all) when both activity checks pass,
	 * else three with video left out. The title joins the pane's direction label with the contact
	 * name for the number.
	 */
	private Dialog createHistoryDialog(final Bundle args) {
		trace("createHistoryDialog >>");
		String number = args.getString("number");
		String name = CallInfo.getNameFromNumber(getActivity(), number);
		String[] items = new String[] { getActivity().getString(R.string.contact_audio),
				getActivity().getString(R.string.delete),
				getActivity().getString(R.string.delete_all) };
		final boolean isLicenseFree = getActivity().checkNeon() && getActivity().checkTrialState();
		Dialog ret = new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getString(mDirection ? R.string.history_out : R.string.history_in) + " : " + name)
				.setItems(isLicenseFree ? new String[] { getActivity().getString(R.string.contact_audio),
						getActivity().getString(R.string.contact_video),
						getActivity().getString(R.string.delete),
						getActivity().getString(R.string.delete_all) } : items,
					new DialogInterface.OnClickListener() {
						Bundle mBundle;
						String mNumber;
						// Stores the number and the shared args bundle in the anonymous listener
						// and returns it, so it can be passed inline to setItems.
						DialogInterface.OnClickListener setInfo(String number, Bundle bundle) {
							mNumber = number;
							mBundle = bundle;
							return this;
						}
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Without the video item, the later items move up by one
							try {
								// Example: without video the list is audio, delete, delete all, so
								// which 2 means delete all; with video, which 2 means delete and
								// which 3 means delete all.
								switch(which)
								{
									case 0:
										getActivity().connect(mNumber, CallConstants.MediaType.AUDIO);
										break;
									case 1:
										if(isLicenseFree) 
										{
											getActivity().connect(mNumber, CallConstants.MediaType.VIDEO_AUDIO);
										} else {
											getActivity().showDialog(5, mBundle);
										}
										break;
									case 2:
										if(isLicenseFree) 
										{
											getActivity().showDialog(5, mBundle);
										} else {
											// Overwrites _id in the same bundle dialog 4 was shown
											// with, so dialog 5 reads -1 and asks to delete
											// everything.
											mBundle.putLong("_id", DeleteAll);
											getActivity().showDialog(5, mBundle);
										}
										break;
									case 3:
										mBundle.putLong("_id", DeleteAll);
										getActivity().showDialog(5, mBundle);
										break;
									default:
										break;
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
								throw e;
							} catch (RuntimeException e) {
								e.printStackTrace();
								throw e;
							}
						}
					}.setInfo(number, args)
				)
				.create();
		ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The activity keeps managed dialogs after their first creation; removing it on
				// dismiss makes the next showDialog(4) call onCreateDialog again with the new
				// row's bundle.
				getActivity().removeDialog(4);
			}
		});
		return ret;
	}
	private Dialog createDeleteDialog(final Bundle args) {
		trace("createDeleteDialog >>");
		// Bundle.getLong gives 0 when _id is missing, which also counts as delete all here.
		final long id = args.getLong("_id");
		AlertDialog ret = new AlertDialog.Builder(getActivity()).setTitle(id > 0 ? R.string.delete : R.string.delete_all)
				.setMessage(id > 0 ? R.string.delete_message : R.string.delete_all_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					long mId;
					// Takes the id into the anonymous listener; the boxed argument is unboxed on
					// assignment.
					DialogInterface.OnClickListener setInfo(Long id) {
						mId =id;
						return this;
					}
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCallLog(mId);
						dialog.dismiss();
					}
				}.setInfo(id))
				.setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
		trace("createDeleteDialog <<");
		ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Removed on dismiss so the title and the id are rebuilt for the next row rather
				// than reused.
				getActivity().removeDialog(5);
			}
		});
		return ret;
	}
	/**
	 * A positive id deletes that single row by _id; any other value deletes every row matching
	 * this pane's selection, leaving the other direction intact. The loader is then restarted so
	 * the list shows the change.
	 */
	private void deleteCallLog(long id) {
		trace("deleteCallLog >>");
		if (id > 0) {
			getActivity().getContentResolver().delete(HistoryContentProvider.CONTENT_URI, "_id = ?",
					new String[] { String.valueOf(id) });
		} else {
			getActivity().getContentResolver().delete(HistoryContentProvider.CONTENT_URI,
					mDirection ? SelectionOut : SelectionIn, null);
		}
		restartLoader();
		trace("deleteCallLog <<");
	}
	/**
	 * The body is empty, so the trace calls in this class produce no output.
	 */
	private void trace(String msg) {
	}
}
