/*
 * Shows a list of recorded calls from RecordContentProvider, filtered by a selection string, and
 * lets the user play, delete or call back from any row. As the list's ViewBinder, setViewValue
 * sends each mapped column to a setter that looks up the contact name or photo, formats the date
 * or duration, or picks a kind or read-state icon. A tap, or the first long-press menu item, opens
 * dialog 6, built by createRecordPlayDialog. That dialog marks the row read, prepares one shared
 * MediaPlayer and wires the play, seek, rewind and forward controls, while RunnableUpdateTime
 * polls the player every 50 ms on myHandler. Dialog 7 confirms deleting one row by _id or every
 * row that matches the pane's selection, and the lifecycle and call-state callbacks stop playback.
 */
package jp.co.brarara.livytalk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import jp.co.brarara.callcontroller.CallConstants;

/**
 * Acts both as the row binder for the list adapter and as the long-press handler, so one instance
 * owns the player, the open dialog and the handler that all of its callbacks share.
 */
public class RecordPane extends ContentProviderPane
		implements SimpleCursorAdapter.ViewBinder ,  AdapterView.OnItemLongClickListener {

	private static final String Tag = "RecordPane";

	private static final int Layout_Id = R.layout.record_pane;
	private static final int Layout_Item = R.layout.record_item;
	private static final int ListView_Id = R.id.record_listview;

	/**
	 * Parallel to Items_To: the column at each index fills the view at the same index. "number"
	 * appears twice so that one column feeds both the name text and the contact photo, and
	 * setViewValue tells them apart by view type.
	 */
	private static final String[] Items_From = {
			"number", "duration",  "date", "number", "type", "new"};
	private static final int[] Items_To = {
			R.id.record_name, R.id.record_duration, R.id.record_date, R.id.record_icon, R.id.record_reckind, R.id.record_readkind};
	/**
	 * Where clauses passed as the selection. In the row binders, type 0 shows the talk icon and
	 * new 0 shows the read icon, so SELECTION_RECORD lists talk records and SELECTION_OLD lists
	 * read ones; SELECTION_ALL applies no filter.
	 */
	public static final String SELECTION_RECORD = "type = 0";
	public static final String SELECTION_ALL = null;
	public static final String SELECTION_OLD = "new = 0";
	public static final String SELECTION_NEW = "new = 1";
	private static final String NO = "no";
	/**
	 * Sentinel sent as the NO extra of dialog 7 to mean delete every listed row; any value above
	 * zero is a row _id.
	 */
	private static final int DeleteAll = -1;
	/**
	 * Single player shared by the play dialog, its buttons and RunnableUpdateTime. Null means
	 * nothing is loaded, and startPlayingRecord refuses to start while it is set.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Kept so that a delete-all removes exactly the rows matching the filter this pane lists.
	 */
	private String mSelection;
	/**
	 * Runs mRunnable; removeCallbacksAndMessages(null) on this handler is what stops the progress
	 * polling.
	 */
	private Handler myHandler = new Handler();
	/**
	 * Last play dialog built, kept so that onPause and onChangeCallState can close it.
	 */
	private AlertDialog playRecordDialog;
	// Common order
	private static final String SortOrder = "date DESC";

	/**
	 * One reusable progress updater; createRecordPlayDialog binds it to the dialog's views before
	 * posting it.
	 */
	private RunnableUpdateTime mRunnable = new RunnableUpdateTime();
	public static int oneTimeOnly = 0;
	/**
	 * @brief constructor
	 */
	public RecordPane(Category category, int id, String selection, Bundle argv) {
		super(category,
				id,
				Layout_Id,
				ListView_Id,
				RecordContentProvider.CONTENT_URI,
				Layout_Item,
				null,
				selection,
				Items_From,
				Items_To,
				SortOrder
				);

        trace("Constructor >>");
        try{
            mMediaPlayer = null;
            //Set selection string
            mSelection = selection;
        }catch(NullPointerException e){
            e.printStackTrace();
            throw e;
        }
		trace("Constructor <<");
	}

	/* (非 Javadoc)
	 * @see android.widget.SimpleCursorAdapter.ViewBinder#setViewValue(android.view.View, android.database.Cursor, int)
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Returning false lets the adapter bind the column its default way. Any exception is
		// swallowed and also yields false, so one bad row does not stop the list from binding.
		try{
            // The name text and the photo both come from "number", so the view's type decides
            // which setter runs.
            if (columnIndex == cursor.getColumnIndex("number")) {
                if(view instanceof ImageView) {
                    return setIcon(view, cursor, R.id.record_icon);
                } else if(view instanceof TextView) {
                    return setName(view, cursor, R.id.record_name);
                } else {
                    return false;
                }
            } else if (columnIndex == cursor.getColumnIndex("date")) {
                return setDate(view, cursor, columnIndex);
            } else if (columnIndex == cursor.getColumnIndex("duration")) {
                return setDuration(view, cursor, columnIndex);
            } else if (columnIndex == cursor.getColumnIndex("type")) {
                return setRecKind(view, cursor, columnIndex);
            } else if (columnIndex == cursor.getColumnIndex("new")) {
                return setReadKind(view, cursor, columnIndex);
            }
            return false;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }

	}

	/**
	 * Writes the contact's display name for the row's number, or a name that CallInfo derives from
	 * the number. Returns false, leaving the default binding, when the view is not text, the
	 * number is null or empty, or a lookup throws.
	 */
	protected boolean setName(View view, Cursor cursor, int textId){

		if( !(view instanceof TextView)) return false;
		try{
    		String name = null;
    		String number = cursor.getString(cursor.getColumnIndex("number"));
    		TextView textView = (TextView)view.findViewById(textId);
    		if( textView == null) return false;

    		if (CallInfo.isNumberDisplayable(number)){

                // The phone lookup can match several contacts; the first match's name is used.
                Cursor contactCursor = getContactCursor(cursor, new String[]{"display_name"});

    			try{
    				if (contactCursor != null && contactCursor.moveToFirst()){
    					name = contactCursor.getString(contactCursor.getColumnIndex
    									(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
    					// A second match appends the and_others suffix; for example, two contacts
    					// sharing one number show the first name plus that suffix.
    					if (contactCursor.moveToNext()){
    						name = name + getActivity().getString(R.string.and_others);
    					}
    				}
    			}finally{
                    // Closed in finally so the contacts cursor is released even if reading the
                    // name throws.
                    if( contactCursor != null ){
                        contactCursor.close();
                    }
    			}
    		}

    		// Also covers numbers that CallInfo reports as not displayable, which skip the
    		// contacts query entirely.
    		if(name == null || name.isEmpty()){
    			if (number == null || number.isEmpty()) return false;
    			name = CallInfo.getNameFromNumber(getActivity(), number);
    		}

    		mContentProviderList.getAdapter().setViewText(textView, name);

    		return true;
        }catch(Exception e){
            e.printStackTrace();
        }
		return false;
	}

	//顔写真表示処理
	protected boolean setIcon(View view, Cursor cursor, int imageId){

		// Uses the photo_id and _id columns of the first lookup match to get a photo URI through
		// the list helper; otherwise it shows the avatar drawable.
		if( !(view instanceof ImageView)) return false;
		try{
    		String icon = null;
    		String number = cursor.getString(cursor.getColumnIndex("number"));
    		ImageView imageView = (ImageView)view.findViewById(imageId);
    		if( imageView == null) return false;

    		if (CallInfo.isNumberDisplayable(number)) {

                Cursor contactCursor = getContactCursor(cursor, new String[]{"photo_id", "_id"});

    			try{
    				if (contactCursor != null && contactCursor.moveToFirst()){
    					icon = mContentProviderList.getPhotoUri(contactCursor,
									ContactsContract.Contacts.PHOTO_ID,
									ContactsContract.Contacts._ID);
    				}
    			}finally{
                    if( contactCursor != null ){
                        contactCursor.close();
                    }
    			}
    		}

    		if(icon == null || icon.isEmpty()){
    			trace("icon is null.");
    			// The resource id is passed as a string because setViewImage takes the image as a
    			// string value.
    			icon = String.valueOf(R.drawable.image_avatar);
    		}


    		mContentProviderList.getAdapter().setViewImage(imageView, icon);
    		return true;

        }catch(Exception e){
            e.printStackTrace();
        }
		return false;
	}

	/**
	 * The date column holds epoch milliseconds. The pattern comes from the date_format string
	 * resource, and a new formatter is built for each row.
	 */
	private boolean setDate(View view, Cursor cursor, int dateId){
		if( !(view instanceof TextView)) return false;
		try{
    		TextView textView = (TextView)view.findViewById(R.id.record_date);
    		if( textView == null) return false;
    		long time = cursor.getLong(dateId);
    		SimpleDateFormat formatter = new SimpleDateFormat(getActivity().getString(R.string.date_format));
    		mContentProviderList.getAdapter().setViewText(textView, formatter.format(time));

    		return true;
        }catch(Exception e){
            e.printStackTrace();
        }
		return false;
	}

	/**
	 * The duration column is read as a string of whole seconds and parsed; a non-numeric value
	 * throws, is caught, and makes the method return false.
	 */
	private boolean setDuration(View view, Cursor cursor, int durationId){
		if( !(view instanceof TextView)) return false;
		try{
    		TextView textView = (TextView)view.findViewById(R.id.record_duration);
    		if( textView == null) return false;
    		int time = Integer.parseInt(cursor.getString(durationId));
    		String timeText;

    		// Under a minute shows seconds only; otherwise it shows minutes and the remainder, so
    		// 125 gives 2 and 5.
    		if(time < 60){
    			timeText = String.format(getActivity().getString(R.string.sec_format), time);
    		}else{
    			timeText = String.format(getActivity().getString(R.string.record_sec_format), time / 60, time % 60 );
    		}

    		mContentProviderList.getAdapter().setViewText(textView, timeText);
    		return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
	}

	/**
	 * Maps type 0 to the talk icon and 1 to the answer icon; any other value returns false and
	 * leaves the default binding.
	 */
	private boolean setRecKind(View view, Cursor cursor, int recKindId){
		if( !(view instanceof ImageView)) return false;
		try{
    		ImageView imageView = (ImageView)view.findViewById(R.id.record_reckind);
    		if( imageView == null) return false;

    		String recKindString;
    		int recKind = cursor.getInt(recKindId);
    		switch (recKind){
    		case 0:
        		recKindString= String.valueOf(R.drawable.si_record_talk);
    			break;
    		case 1:
    			recKindString= String.valueOf(R.drawable.si_record_answer);
    			break;
    		default:
    			return false;
    		}

    		mContentProviderList.getAdapter().setViewImage(imageView, recKindString);

    		return true;
       }catch(Exception e){
            e.printStackTrace();
       }
	   return false;
	}

	/**
	 * Maps new 0 to the read icon and 1 to the unread icon; updateReadKind sets the flag to 0 when
	 * a record is played.
	 */
	private boolean setReadKind(View view, Cursor cursor, int recKindId){
		if( !(view instanceof ImageView)) return false;
		try{
    		ImageView imageView = (ImageView)view.findViewById(R.id.record_readkind);
    		if( imageView == null) return false;

    		String readKindString;
    		int readKind = cursor.getInt(recKindId);
    		switch (readKind){
    		case 0:
    			readKindString= String.valueOf(R.drawable.si_record_read);
    			break;
    		case 1:
    			readKindString= String.valueOf(R.drawable.si_record_unread);
    			break;
    		default:
    			return false;
    		}

    		mContentProviderList.getAdapter().setViewImage(imageView, readKindString);

    		return true;
        }catch(Exception e){
            e.printStackTrace();
        }
		return false;
	}

	/**
	 * Returns a string resource id used as a dialog title: type 0 gives the talk title, 1 the
	 * absence title, and any other value the play-error string.
	 */
	private int getRecKind(Cursor cursor){

		int recKind = cursor.getInt(cursor.getColumnIndex("type"));

		switch (recKind){
		case 0:
			return R.string.record_talk;
		case 1:
			return R.string.record_absence;
		}

		return R.string.error_lt_record_play_error;
	}


	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {

		trace("onItemClick >>");

        //権限を確認
        if (!AppUtils.isPermissionSufficient(getActivity(), AppUtils.REQUEST_ID_PERMISSIONS_STORAGE)) {
            // Without storage permission the request is issued and this tap does nothing more, so
            // the user must tap again once permission is granted.
            AppUtils.checkAndRequestPermissions(getActivity(), AppUtils.REQUEST_ID_PERMISSIONS_STORAGE);
            return;
        }

		// Dialog 6 is built by onCreateDialog from this bundle's position, which indexes the
		// list's cursor.
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		getActivity().showDialog(6, bundle);

		trace("onItemClick <<");
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos,
			long id) {

		trace("onItemLongClick >>");

		// Base menu: play, audio call, delete, delete all. The licensed menu inserts video call at
		// index 2, which shifts every later index by one; the click listener's switch accounts for
		// this.
		String[] items = {
				getActivity().getString(R.string.record_play),
				getActivity().getString(R.string.contact_audio),
				getActivity().getString(R.string.delete),
				getActivity().getString(R.string.delete_all)
				};

		//Neon IDの認証とライセンス認証をチェック
		final boolean isLicenseFree = getActivity().checkNeon() && getActivity().checkTrialState();
		// Both checks on the activity must pass for video calling to be offered.
		if (isLicenseFree){
			items = new String[] {
					getActivity().getString(R.string.record_play),
					getActivity().getString(R.string.contact_audio),
					getActivity().getString(R.string.contact_video),
					getActivity().getString(R.string.delete),
					getActivity().getString(R.string.delete_all)
					};
		}

		// The row's values are read now, while the cursor is at pos, rather than when the user
		// picks an item.
		Cursor cursor = mContentProviderList.getCursorAtPosition(pos);

		String number = cursor.getString(cursor.getColumnIndex("number"));
		int no = cursor.getInt(cursor.getColumnIndex("_id"));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(getRecKind(cursor));

		// setInfo copies the position, number and _id into the listener and returns it, so each
		// menu acts on the row that was pressed.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		    int mPosition;
		    String mNumber;
            int mNo;
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					Bundle bundle = new Bundle();
					bundle.putInt("position", mPosition);
					bundle.putInt(NO, mNo);
					// which is the tapped index in items. Example: index 3 is delete in the
					// licensed menu, so dialog 7 gets the row _id; in the base menu index 3 is
					// delete all, so NO is overwritten with DeleteAll.
					switch (which) {
					case 0:
						getActivity().showDialog(6, bundle);
						break;

					case 1:
						getActivity().connect(mNumber, CallConstants.MediaType.AUDIO);
						break;

					case 2:
						if (isLicenseFree) {
							getActivity().connect(mNumber, CallConstants.MediaType.VIDEO_AUDIO);
						} else {
							getActivity().showDialog(7, bundle);
						}
						break;

					case 3:
					    if (isLicenseFree) {
					        getActivity().showDialog(7, bundle);
	                    } else {
	                        bundle.putInt(NO, DeleteAll);
	                        getActivity().showDialog(7, bundle);
	                    }
						break;

					case 4:
						bundle.putInt(NO, DeleteAll);
						getActivity().showDialog(7, bundle);
						break;

					}

				}catch(NullPointerException e){
					// A failure while acting on the choice tears down the activity's call
					// controller and closes the menu. The RuntimeException branch does the same.
					e.printStackTrace();
					getActivity().getCallController().onDestroy();
					dialog.dismiss();
				}catch(RuntimeException e){
					e.printStackTrace();
					getActivity().getCallController().onDestroy();
					dialog.dismiss();
				}
			}

            DialogInterface.OnClickListener setInfo(int pos, String number, int no){
                this.mPosition = pos;
                this.mNumber = number;
                this.mNo = no;

                return this;
            }

		}.setInfo(pos, number, no);

		builder.setItems(items, listener);
		builder.create().show();

		trace("onItemLongClick <<");
		// Returning true consumes the long press, so the normal item click does not also fire.
		return true;
	}

	@Override
	public void onResume() {

		trace("onResume >>");

		try{
           // Reloads the records and rebinds the adapter each time the pane resumes, so rows added
           // or changed in the meantime appear; this is skipped until the list exists.
           if( mContentProviderList != null){
                restartLoader();
                mContentProviderList.resetAdapter();
            }
		}catch(RuntimeException e){
			e.printStackTrace();
			throw e;
		}

		trace("onResume <<");
	}

    @Override
    public void onPause() {
        trace("onPause >>");
        try{

			// Releases the player before dismissing. The dismiss listener then calls
			// stopPlayingRecord again, which only clears the already-null field.
			if (mMediaPlayer != null) {
				stopPlayingRecord();
			}

			if (playRecordDialog != null && playRecordDialog.isShowing()) {
				playRecordDialog.dismiss();
			}


        }catch(RuntimeException e){
            e.printStackTrace();
            throw e;
        }
        trace("onPause <<");
    }

	@Override
	public Dialog onCreateDialog(int id, Bundle bundle) {
		trace("onCreateDialog >>");
		// Id 6 builds the player dialog from the bundle's position and id 7 builds the delete
		// confirmation from its NO value; other ids return null.
		switch(id){
		case 6:
			return createRecordPlayDialog(bundle.getInt("position"));
		case 7:
			return createDeleteDialog(bundle.getInt(NO));
		}
		return null;
	}

	@Override
	public void onChangeCallState(CallConstants.CallState state, CallConstants.Result reason) {

		trace("onChangeCallState");

		// A 3G call, an incoming call or an expired incoming call ends playback and closes the
		// player dialog; other states leave both alone.
		switch( state){
		case IN3GCALL:
		case INCOMING:
		case INCOMING_EXPIRED:
			stopPlayingRecord();
			if (playRecordDialog != null && playRecordDialog.isShowing()) {
				playRecordDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPaneLeave(){
		trace("onPaneLeave >>");

		// Leaving the pane stops the audio but does not dismiss playRecordDialog.
		if (mMediaPlayer != null) {
			stopPlayingRecord();
		}

		// SUPER
		super.onPaneLeave();
	}

	/**
	 * Looks up contacts by phone number through PhoneLookup's filter URI, with the number
	 * URL-encoded, and projects the given columns. The caller must close the returned cursor,
	 * which may be null.
	 */
	private Cursor getContactCursor(Cursor cursor, String[] imgProjection) {
		String number = cursor.getString(cursor.getColumnIndex("number"));
		return getActivity().getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                imgProjection, null, null, null);
    }

    private void updateReadKind(Cursor cursor){

    	trace("updateReadKind >>");

    	if (cursor == null ){
    		Log.e(Tag, "cursor is invalit value");
    		return;
    	}

		// Records that are already read (new = 0) skip the write, so replaying a record does not
		// touch the database again.
		int readKind = cursor.getInt(cursor.getColumnIndex("new"));
		if (readKind == 0){
			//既読
			trace("this record already read");
			return;
		}

    	int mNo = cursor.getInt(cursor.getColumnIndex("_id"));
		ContentValues values = new ContentValues();
	    values.put("new", 0);

	    ContentResolver resolver = getActivity().getContentResolver();
	    if (resolver == null){
	        trace("contentResolver is null");
	        return;
	    }

	    // Only the one row is updated, with its _id bound as an argument.
	    String where = "_id = ?";
	    String[] selectionArgs = new String[]{Integer.toString(mNo)};

		int result = resolver.update(RecordContentProvider.CONTENT_URI, values, where, selectionArgs );

		// A zero count, for example because the row was deleted meanwhile, is only logged.
		if (result <= 0){
			Log.e(Tag, "Record DB UPDATE is Failed.");
		}
    	trace("updateReadKind <<");
	}

    private void deleteRecordDB(int no) {
        trace("deleteRecordDB >>");
        try {
            int result = 0;
            String[] selectionArgs = null;
            String selection = null;

            // A positive no deletes that row by _id. DeleteAll, or any value at or below zero,
            // falls back to mSelection, so the delete covers exactly what the pane lists; a null
            // selection applies no filter.
            if (no > 0){
                selectionArgs = new String[] {
                        Integer.toString(no)
                    };
            	selection = "_id = ?";
            }else {
            	selection = mSelection;
            }


            ContentResolver resolver = getActivity().getContentResolver();
            if (resolver == null){
                trace("contentResolver is null");
                return;
                }
            result = resolver.delete(RecordContentProvider.CONTENT_URI,
                    selection, selectionArgs);

            if (result <= 0) {
                Log.e(Tag, "Record DB delete failed");
            }

            // Reload data
            restartLoader();
            trace("result = " + result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        trace("deleteRecordDB <<");
    }

	/**
	 * Builds dialog 6 for the row at position. It fills in the name, date and total length, marks
	 * the record read, prepares the player, wires the controls and then starts playback itself.
	 * Returns null if a player is already loaded or preparation fails, and rethrows runtime
	 * failures.
	 */
	private Dialog createRecordPlayDialog(int position) {

		trace("showRecordPlayDialog() >>");

		try{
			Cursor cursor = mContentProviderList.getCursorAtPosition(position);

			//Layout
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.record_dialog, null);

			// Name
			String name = null;
			String number = cursor.getString(cursor.getColumnIndex("number"));
			TextView textView = (TextView)view.findViewById(R.id.record_dialog_name);

			// Unlike the list binder, this also checks the contacts permission before querying,
			// and otherwise falls back to the name derived from the number.
			if (CallInfo.isNumberDisplayable(number) && AppUtils.isPermissionSufficient(getActivity(), AppUtils.REQUEST_ID_PERMISSIONS_CONTACTS)){
				Cursor contactCursor = null;
				try{
					contactCursor = getContactCursor(cursor,
							new String[]{"display_name"});
					if (contactCursor.moveToFirst()) {
						name = contactCursor.getString(contactCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						if (contactCursor.moveToNext()) {
							name = name + getActivity().getString(R.string.and_others);
						}
					}
				}finally{
					if (contactCursor != null) {
						contactCursor.close();
					}
				}
			}

			if(name == null || name.isEmpty()){
				name = CallInfo.getNameFromNumber(getActivity(), number);
			}
				textView.setText(name);

			// Date
			textView = (TextView)view.findViewById(R.id.record_dialog_date);

			long time = cursor.getLong(cursor.getColumnIndex("date"));
			SimpleDateFormat formatter = new SimpleDateFormat(getActivity().getString(R.string.date_format));
			textView.setText(formatter.format(time));

			// Captured before playback so that the delete button keeps this row's _id.
			final int mNo = cursor.getInt(cursor.getColumnIndex("_id"));

			//Update read kind flag of Record DB　"Old"
			updateReadKind(cursor);

			// The controls are built only when a new player was prepared; otherwise the method
			// falls through and returns null.
			if (startPlayingRecord(cursor)) {


				// Time
				textView = (TextView)view.findViewById(R.id.record_dialog_time);

			    // Both values are milliseconds read from the freshly prepared player; startTime is
			    // its position at preparation.
			    final double finalTime = mMediaPlayer.getDuration();
			    final double startTime = mMediaPlayer.getCurrentPosition();

				StringBuffer timeText = new StringBuffer();
				timeText.append(getActivity().getString(R.string.talk_time_record)).append(" : ");

				// Example: 75000 ms is 1 minute, so the minutes form is used with 75 - 60 = 15
				// seconds; 42000 ms is under a minute and shows 42 seconds.
				if(TimeUnit.MILLISECONDS.toMinutes((long) finalTime) < 1){
					timeText.append(String.format(getActivity().getString(R.string.sec_format), TimeUnit.MILLISECONDS.toSeconds((long) finalTime)));
				}else{
					timeText.append(String.format(getActivity().getString(R.string.record_sec_format),
							TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
							TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))
						));

				}
				textView.setText(timeText.toString());

	            final TextView tvPassed = (TextView) view.findViewById(R.id.tvPassed);
	            final TextView tvRemain = (TextView) view.findViewById(R.id.tvRemain);

	            final SeekBar spMediaPlayer = (SeekBar) view.findViewById(R.id.sbMediaPlayer);
	            spMediaPlayer.setEnabled(true);
	            // The seek bar works in milliseconds, so its progress maps directly onto seekTo
	            // positions.
	            spMediaPlayer.setMax((int) finalTime);
	            spMediaPlayer.setProgress((int) startTime);

	            spMediaPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	                @Override
	                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	                    try {

	                        if (mMediaPlayer != null) {
	                            // Only user drags seek the player; progress set by
	                            // RunnableUpdateTime arrives with fromUser false and is ignored.
	                            if (fromUser){
	                                // this is when actually seekbar has been seeked to a new position
	                                mMediaPlayer.seekTo(progress);
	                            }

	                        } else if (mMediaPlayer == null){
	                            // if user trying to change seekbar progress position manually when but there is no mMediaPlayer created yet!
	                            // this is just for safety
	                            seekBar.setProgress(0);
	                        }

	                    }catch (Exception e)
	                    {
	                        // A seek failure disables the bar instead of retrying.
	                        Log.e("seek bar", "" + e);
	                        seekBar.setEnabled(false);
	                    }
	                }

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
	            });


	            final ImageButton btnRewind = (ImageButton) view.findViewById(R.id.btnRewind);
	            // Rewind and forward stay disabled until play is pressed, and pausing disables
	            // them again.
	            btnRewind.setEnabled(false);

	            final ImageButton btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
	            final ImageButton btnForward = (ImageButton) view.findViewById(R.id.btnForward);
	            btnForward.setEnabled(false);



	            tvRemain.setText(String.format(getActivity().getString(R.string.record_time_format),
		    				TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
	        		    	TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))
		                ));

	            tvPassed.setText(String.format(getActivity().getString(R.string.record_time_format),
		    				TimeUnit.MILLISECONDS.toMinutes((long) startTime),
	        		    	TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))
		                ));


	            btnPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Toggles playback. Pausing disables skipping; resuming restarts polling
						// and re-enables skipping.
						if( mMediaPlayer.isPlaying() ){
							// pause
							mMediaPlayer.pause();
							btnPlay.setImageResource(R.drawable.record_player_play);
							btnRewind.setEnabled(false);
							btnForward.setEnabled(false);

						}else{

							// When the position equals the full length, playback restarts from the
							// beginning instead of starting at the end.
							if ((mMediaPlayer.getCurrentPosition()) == finalTime) {
								mMediaPlayer.seekTo(0);
							}
							mMediaPlayer.start();
							// Posting the runnable again resumes progress updates.
							myHandler.postDelayed(mRunnable, 50);

							btnPlay.setImageResource(R.drawable.record_player_pause);
							btnRewind.setEnabled(true);
							btnForward.setEnabled(true);
                        }

					}

	            });


	            btnRewind.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mMediaPlayer.isPlaying()){
							// Steps back 5 seconds, clamped at 0: from 12000 ms it seeks to 7000,
							// and from 3000 ms to 0. Does nothing while paused.
							if ((mMediaPlayer.getCurrentPosition()) > 5000){
									mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() - 5000);
								}else {
									mMediaPlayer.seekTo(0);
								}
						}

					}

	            });


	            btnForward.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if( mMediaPlayer.isPlaying() ){
							// Steps forward 5 seconds, clamped to the duration: with 60000 ms in
							// total and 57000 played, it seeks to 60000.
							if (mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition() > 5000){
		    						mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + 5000);
							}else {
									mMediaPlayer.seekTo(mMediaPlayer.getDuration());
							}
						}

					}

	            });



				// On completion the icon returns to play, polling stops and the player rewinds, so
				// the next press of play starts from zero.
				mMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						btnPlay.setImageResource(R.drawable.record_player_play);
						myHandler.removeCallbacksAndMessages(null);
						mMediaPlayer.seekTo(0);
						tvPassed.setText(String.format(getActivity().getString(R.string.record_time_format),
						 				0, 0));

						// Resets the bar to the position captured when the player was prepared.
						spMediaPlayer.setProgress((int) startTime);

					}

				});


				//再生　→　閉じる
				playRecordDialog = new AlertDialog.Builder(getActivity())
						.setTitle(getRecKind(cursor))
						.setView(view)
						.setPositiveButton(getActivity().getString(R.string.record_close), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.setNegativeButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
							int mNo;
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Bundle bundle = new Bundle();
								bundle.putInt(NO, mNo);
								// Opens the delete confirmation for this row and closes the player
								// dialog, whose dismiss listener stops playback.
								getActivity().showDialog(7, bundle);
								dialog.dismiss();
							}

				            DialogInterface.OnClickListener setInfo(int no){
				                this.mNo = no;
				                return this;
				            }

						}.setInfo(mNo))

					    .create();

			// Runs on any dismissal, including close, delete, pause and call state. Polling stops,
			// the player is released, the list reloads to show the new read flag, and removeDialog
			// makes the next open rebuild dialog 6 for the newly chosen row.
			playRecordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						myHandler.removeCallbacksAndMessages(null);
						stopPlayingRecord();
						restartLoader();
						getActivity().removeDialog(6);
					}
			});

			// Touches outside the dialog are ignored, so playback ends only through its buttons or
			// a lifecycle or call-state event.
			playRecordDialog.setCanceledOnTouchOutside(false);

			// Binds the updater to this dialog's views before posting it; the play button click
			// that follows starts the player.
			mRunnable.init(tvPassed, tvRemain, spMediaPlayer);
			myHandler.postDelayed(mRunnable, 50);


			// The simulated click takes the not-playing branch, so audio begins as soon as the
			// dialog is created.
			btnPlay.performClick();

			return playRecordDialog;
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
		return null;


	}

	//ここから削除 ダイアログ表示
    private Dialog createDeleteDialog(int no) {
		trace("showDeleteDialog >>");

		// A positive no sets the title and message for one record; any other value sets them for
		// deleting all.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(no > 0 ? R.string.delete : R.string.delete_all)
				.setMessage(no > 0 ? R.string.delete_message : R.string.delete_all_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					int mNo;
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK deletes through deleteRecordDB, which reloads the list itself.
						deleteRecordDB(mNo);
						dialog.cancel();
				    }

			            DialogInterface.OnClickListener setInfo(int no){
			                this.mNo = no;
			                return this;
			            }

			        }.setInfo(no))

			       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        }
		    }).create();

		// Runs after OK or cancel. It reloads the list, calls the category's releaseRecordUnread,
		// and removes dialog 7 so that the next request builds it with its new NO value.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				restartLoader();
				mCategory.releaseRecordUnread();
				getActivity().removeDialog(7);
			}
		});

		return dialog;

	}

	/**
	 * 録音データを再生する。
	 *
	 * @param cursor - Cursor of Record DB
	 */
	private boolean startPlayingRecord(Cursor cursor) {

		// Prepares the player from the row's file_path but does not start it; playback begins from
		// the play button. Returns false when a player already exists, the path is empty, or
		// preparation fails, and releases any partly built player.
		trace("startPlayingRecord >>");

		try{
    		if (mMediaPlayer != null){
    			trace ("Record is already playing");
    			return false;
    		}

    		String record_path = cursor.getString(cursor.getColumnIndex("file_path"));
    		if (record_path == null || record_path.isEmpty()){
    			getActivity().showErrorToast(LivyTalkResult.RECORD_READ_ERROR);
    			return false;
    		}

    		mMediaPlayer = new MediaPlayer();

    		mMediaPlayer.setDataSource(record_path);
    		// prepare runs synchronously, so the duration is available to the caller on return.
    		mMediaPlayer.prepare();

    		// Called only after the file has been prepared, before playback begins.
    		mCategory.releaseRecordUnread();

        }catch(IOException e){
            e.printStackTrace();
            getActivity().showErrorToast(LivyTalkResult.RECORD_PLAY_ERROR);
            mMediaPlayer.release();
            mMediaPlayer = null;
            return false;
        }catch(IllegalStateException e){
            e.printStackTrace();
            if( mMediaPlayer != null){
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            return false;
        }
		return true;
	}

	private void stopPlayingRecord() {

		trace("stopPlayingRecord >>");
        try{
    		if(mMediaPlayer != null ){
                // stop is called only while playing; reset then returns the player to idle.
                if(mMediaPlayer.isPlaying()){
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();

    		}

        }catch(Exception e){
            e.printStackTrace();

        }finally{
                // The finally block releases and clears the player even if stop or reset threw, so
                // a later startPlayingRecord can create a new one.
                if( mMediaPlayer != null){
                    mMediaPlayer.release();
                }
                mMediaPlayer = null;
        }


    }

    /**
     * Every 50 ms it copies the player position into the passed-time label and the seek bar,
     * reposting itself until the position reaches the duration or the player is gone.
     */
    private class RunnableUpdateTime implements Runnable{

        TextView tvPassed;
        TextView tvRemain;
        SeekBar spMediaPlayer;

        public Runnable init(TextView tvPassed, final TextView tvRemain, final SeekBar spMediaPlayer){
            this.tvPassed = tvPassed;
            this.tvRemain = tvRemain;
            this.spMediaPlayer = spMediaPlayer;

            return this;
        }


        @Override
        public void run() {

        	if(mMediaPlayer != null){
                // Once the end is reached, removeCallbacksAndMessages(null) clears every pending
                // post on myHandler, not just this runnable.
                if(mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration()){

                    double timePassed = mMediaPlayer.getCurrentPosition();

    				// Uses the same minutes-and-remainder split as the total length: 125000 ms
    				// gives 2 and 5.
    				tvPassed.setText(String.format(getActivity().getString(R.string.record_time_format),
    				 				TimeUnit.MILLISECONDS.toMinutes((long)timePassed),
    				 	        	TimeUnit.MILLISECONDS.toSeconds((long)timePassed) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)timePassed))
    			 	                ));

                    spMediaPlayer.setProgress( (int) timePassed);

                    myHandler.postDelayed(this, 50);

                }else{
                	myHandler.removeCallbacksAndMessages(null);
                }

            } else {
            	myHandler.removeCallbacksAndMessages(null);
            }
        }

    }

	private void trace(String mText) {
	}
}
