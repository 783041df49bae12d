package jp.co.brarara.livytalk;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Stack;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.callcontroller.ICallListener;

/**
 * Holds one menu of MultiIconsButton views and a stack of Panes. All call events are forwarded to
 * the pane on top of the stack.
 */
public class Category implements View.OnClickListener, ICallListener, View.OnTouchListener {
	/** Log tag. */
	private static final String Tag = "Category";
	
	/** Information of button. */
	SparseArray<ButtonInfo> mButtons;
	
	/** Parent activity. */
	MainActivity mActivity;
	
	/** View ID. */
	int mParentId;
	
	/** Current selected button's ID. */
	int mCurrentIcon;
	
	/** Current pane. */
	Stack<Pane> mCurrentPane;
	
	/**
	 * This class help to pass Category to Pane.
	 */
	public interface OnClickListener {
		/**
		 * Returning true makes Category mark the clicked button as selected.
		 */
		boolean onClickMenu(int vId);
	}
	
	/**
	 * Constructor.
	 * @param activity Parent activity.
	 * @param viewId View ID.
	 */
	public Category(MainActivity activity, int viewId) {
		trace( "Category Constructor >>" );
		mActivity = activity;
		mParentId = viewId;
		// -1 means no button is selected. updateButtons treats any negative value as "none".
		mCurrentIcon = -1;
		mCurrentPane = new Stack<Pane>();
		// mButtons stays null and no pane exists until initialize() runs, so methods that peek the
		// stack need initialize first.
		setView();
		trace( "Category Constructor <<" );
	}
	
	/**
	 * Initialize this class.
	 * @param listener View's listener.
	 */
	protected void initialize(OnClickListener listener) {
		trace( "initialize >>" );
		mButtons = new SparseArray<Category.ButtonInfo>();
		
		// Pushes the first pane. Later peek() calls rely on the stack being non-empty.
		createPane();
		
		setListener();

		LinearLayout menuLayout = getMenuLayout();
		int count = menuLayout.getChildCount();
		for (int i=0; i<count; i++) {
			View object = menuLayout.getChildAt(i);
			if (object instanceof MultiIconsButton) {
				MultiIconsButton button = (MultiIconsButton) object;
				int[] ids = button.getIcons();
				
				ButtonInfo info = new ButtonInfo(ids, listener);
				int size = ids.length;
				// Every icon of one button maps to the same ButtonInfo instance. updateButtons
				// relies on that shared reference to tell which icons belong together.
				for (int j=0; j<size; j++) {
					mButtons.append(ids[j], info);
				}
			}
		}
		
		setUnreadIcon();
		setDefaultSelected();
		trace( "initialize <<" );
	}
	
	/**
	 * Initialize view.
	 */
	protected void setView(){
		trace( "setView >>" );
		ViewGroup placeholder = (ViewGroup)mActivity.findViewById(R.id.category_place_holder);
		// Old category views are removed first so only one menu is inflated into the placeholder.
		if(placeholder != null)
			placeholder.removeAllViews();
		mActivity.getLayoutInflater().inflate(mParentId, placeholder);
		trace( "setView <<" );
	}
	
	/**
	 * Reset view when screen lotation.
	 */
	protected void resetView() {
		trace( "resetView >>" );
		// Reset views.
		setView();
		mCurrentPane.peek().resetView();
		// Reset listener.
		setListener();
		// Get current selected button.
		selectButton(mCurrentIcon);
		// Set unread icon if it is necessary.
		setUnreadIcon();
	}
	
	/**
	 * Set button listener in Pane.
	 */
	protected void setListener() {
		trace( "setListener >>" );
		LinearLayout menuLayout = getMenuLayout();
		if (menuLayout == null) {
			Log.e(Tag, "Could not to find layout.");
			throw new NullPointerException("MainMenu mLayout is null.");
		}
		int count = menuLayout.getChildCount();
		// Set listener to all buttons in this layout.
		for (int i=0; i<count; i++) {
			View object = menuLayout.getChildAt(i);
			if (object instanceof MultiIconsButton) {
				MultiIconsButton button = (MultiIconsButton) object;
				button.setOnClickListener(this);
				button.setOnTouchListener(this);
			}
		}
		trace( "setListener <<" );
	}
	
	/**
	 * Set default selected icon.
	 */
	private void setDefaultSelected() {
		trace( "setDefaultSelected >>" );
		
		LinearLayout menuLayout = null;
		// The main category starts with no button selected.
		if(R.layout.main_category == mParentId) {
			return;
		}
		else {
			menuLayout = getMenuLayout();
		}
		
		View buttonObj = menuLayout.getChildAt(0);
		if(buttonObj instanceof MultiIconsButton) {
			// The tag of each menu button must be an Integer icon ID.
			int icon = ((Integer)buttonObj.getTag()).intValue();
			selectButton(icon);
		}
		trace( "setDefaultSelected <<" );
	}
	
	/**
	 * Change  if history or record has unread one.
	 */
	protected void setUnreadIcon() {
		trace( "setUnreadIcon >>" );
		// If the current layout layout doesn't need to set unread icon,
		// this function will be ended.
		switch(mParentId) {
		case R.layout.history_category:
		case R.layout.main_category:
		case R.layout.record_category:
			break;
		default:
			return;
		}
		
		LinearLayout menuLayout = getMenuLayout();
		int count = menuLayout.getChildCount();
		// Check history and record, and set icon.
		for (int i=0; i<count; i++) {
			// The cast assumes every child of these menus is a MultiIconsButton.
			MultiIconsButton buttonObj = (MultiIconsButton) menuLayout.getChildAt(i);
			int id = (Integer)buttonObj.getTag();
			switch (id) {
			case R.drawable.mim_history:
			case R.drawable.mim_history_in:
				if(checkHistoryUnread()){
					// Index 1 of getIcons() is the unread variant, and index 0 the normal one.
					buttonObj.setImageResource(buttonObj.getIcons()[1]);
				}
				break;
			case R.drawable.mim_record:
			case R.drawable.mim_record_unread:
				if(checkRecordUnread()){
					buttonObj.setImageResource(buttonObj.getIcons()[1]);
				}
				break;
			default:
				break;
			}
		}
		
		trace( "setUnreadIcon <<" );
	}

	/**
	 * Check record has unread one.
	 */
	private boolean checkRecordUnread() {
		trace( "checkRecordUnread >>" );
		boolean result = false;
		Cursor cursor = null;
		try {
			// The selection string "new" is passed as is. Any row returned counts as unread.
			cursor = mActivity.getContentResolver().query(RecordContentProvider.CONTENT_URI, null, "new", null, null );
			if(cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Check history has unread one.
	 */
	private boolean checkHistoryUnread() {
		trace( "checkHistoryUnread >>" );
		boolean result = false;
		
		String[] projection = { "new", "type" };
		// Only rows with new=1 and type 3 count as unread history.
		String where = "new=? AND type=3";
		String[] args = { "1" };
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(HistoryContentProvider.CONTENT_URI, projection, where, args, null );
			if(cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Update all history unread.
	 */
	private void releaseHistoryUnread() {
		trace( "releaseHistoryUnread >>" );
		String[] args = { "1" };
		ContentValues values = new ContentValues();
		// Clears every unread history flag, then restores the normal icon on the history button.
		values.put("new", "0");
		mActivity.getContentResolver().update(HistoryContentProvider.CONTENT_URI, values, "new=?", args);

		LinearLayout menuLayout = getMenuLayout();
		int count = menuLayout.getChildCount();

		// Change Unread Icon.
		for (int i=0; i<count; i++) {
			MultiIconsButton buttonObj = (MultiIconsButton) menuLayout.getChildAt(i);
			int id = (Integer)buttonObj.getTag();
			switch (id) {
			case R.drawable.mim_history_in:
				buttonObj.setImageResource(buttonObj.getIcons()[0]);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Update all record unread.
	 */
	protected void releaseRecordUnread() {
		trace( "releaseRecordUnread >>" );
		
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(RecordContentProvider.CONTENT_URI, null, "new", null, null );
			// The icon is reset only when no unread record remains. A null cursor throws here, the
			// exception is caught below, and the icon is left as it is.
			if(cursor.getCount() <= 0) {
				LinearLayout menuLayout = getMenuLayout();
				int count = menuLayout.getChildCount();
				
				// Change Unread Icon.
				for (int i=0; i<count; i++) {
					MultiIconsButton buttonObj = (MultiIconsButton) menuLayout.getChildAt(i);
					int id = (Integer)buttonObj.getTag();
					switch (id) {
					case R.drawable.mim_record_unread:
						buttonObj.setImageResource(buttonObj.getIcons()[0]);
						break;
					default:
						break;
					}
				}
			}			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Create history, contact and recordPane.
	 * Set first Pane at start up.
	 */
	private void createPane() {
		trace( "createPane >>" );
		
		Pane pane = null;
		switch (mParentId) {
		case R.layout.main_category:
			pane = new ContactsPane(this, R.layout.main_pane, null);
			break;
		case R.layout.contacts_category: 
			pane = new ContactsPane(this, R.drawable.mim_contact_all, null);
			break;
		case R.layout.history_category:
			pane = new HistoryPane(this, R.drawable.mim_history_out, true, null);
			break;
		case R.layout.record_category:
			pane = new RecordPane(this, R.drawable.mim_record, RecordPane.SELECTION_ALL, null);
			break;
		default:
			Log.e(Tag, "null.");
			break;
		}
		mCurrentPane.push(pane);
		mCurrentPane.peek().updatePane();
		trace( "createPane <<" );
	}
	
	/**
	 * Change pane.
	 * @param parentId Layout ID.
	 * @param vId Icon Id.
	 * @param isBackSupported True is supported back button.
	 * @param bundle Bundle what will be transfered information to Pane from previous Pane.
	 * @return True is complete to change pane.
	 */
	public boolean updatePane(int parentId, int vId, boolean isBackSupported, Bundle bundle) {
		trace( "updatePane >>" );
		if (mCurrentPane == null) {
			return false;
		}
		
		// With isBackSupported false, the new pane replaces the top one. With true, the old pane
		// stays underneath so popPane can return to it.
		if (!mCurrentPane.isEmpty()) {
			// If isBackSupported is false, the current pane is popped here.
			if (!isBackSupported) {
				mCurrentPane.pop();
			}
		}
		
		Pane pane = null;
		switch (vId) {
		case R.drawable.mim_history:
		case R.drawable.mim_history_out:
		case R.drawable.mim_history_new:
			pane = new HistoryPane(this, R.drawable.mim_history_out, true, bundle);
			break;
		case R.drawable.mim_history_in:
		case R.drawable.mim_history_notify:
			pane = new HistoryPane(this, R.drawable.mim_history_in, false, bundle);
			// Opening incoming history marks all history as read.
			releaseHistoryUnread();
			break;
		case R.drawable.mim_contact:
		case R.drawable.mim_contact_all:
			// Delete group contact list in stack.
			if( parentId == R.layout.group_contact_pane ) {
				// The loop body runs at most once, and only when the stack holds exactly one pane.
				// A size of 1 pops that pane; a size of 2 pops nothing.
				for (int i = mCurrentPane.size(), j = 1; i == j; i--) {
					// Pane in stack is removed.
					Pane temp = mCurrentPane.pop();
					temp.onPaneLeave();
					trace("mCurrentPane size is "+mCurrentPane.size());
				}
			}
			pane = new ContactsPane(this, R.drawable.mim_contact, bundle);
			break;
		case R.drawable.mim_contact_group:
			pane = new GroupPane(this, bundle);
			break;
		case R.drawable.mim_record:
		case R.drawable.mim_record_all:
		case R.drawable.mim_record_new:
			pane = new RecordPane(this, R.drawable.mim_record, RecordPane.SELECTION_ALL, bundle);
			break;
		case R.drawable.mim_record_talk:
			pane = new RecordPane(this, R.drawable.mim_record_talk, "type = 0", bundle);
			break;
		case R.drawable.mim_record_read:
			pane= new RecordPane(this, R.drawable.mim_record_read, "new = 0", bundle);
			break;
		case R.drawable.mim_record_unread:
		case R.drawable.mim_record_unread_new:
			pane = new RecordPane(this, R.drawable.mim_record_unread, "new = 1", bundle);
			break;
		case R.drawable.mim_dial:
			pane = new DialPane(this, bundle);
			break;
		case R.layout.main_pane:
			pane = new ContactsPane(this, R.layout.main_pane, bundle);
			break;
		case R.layout.group_contact_pane:
			pane = new GroupContactPane(this, bundle);
			break;
		default:
			Log.e(Tag, "Failed to Update View.");
			trace( "Unknown pane : "+vId );
			// The top pane may already have been popped above when this returns false.
			return false;
		}
		// Push pane.
		mCurrentPane.push(pane);
		// Update pane.
		mCurrentPane.peek().updatePane();
		return true;
	}
	
	/**
	 * Remove DialPane from stack.
	 * If not to activate DialPane, nothing happen.
	 */
	protected void removeDialPane() {
		trace( "removeDialPane >>" );
		// At least two panes are needed so one remains after removal.
		if( mCurrentPane.size() <= 1 ) {
			trace( "mCurrentPane size under one." );
			return;
		}
		// mCurrentIcon still names the previous button here, because onClick calls this before
		// selectButton.
		if( mParentId == R.layout.main_category && mCurrentIcon == R.drawable.mim_dial ) {
			// DialPane is on the stack.
			mCurrentPane.pop();
			// The pane exposed by the pop is also notified that it is left.
			mCurrentPane.peek().onPaneLeave();
		}
		trace( "removeDialPane <<" );
	}
	
	/**
	 * Pop Pane.
	 * @return True is Successful to pop pane.
	 */
	protected boolean popPane(){
		trace( "popPane >>" );
		// Call subPane leave event.
		onPaneLeave();
		if (mCurrentPane.size() <= 1) {
			// There is only one Pane, or stack is empty.
			return false;
		}
		// Update Category after pop that.
		if (!mCurrentPane.isEmpty()) {
			// After the pop, the icon and bundle of the pane now on top are used to rebuild it.
			int icon = mParentId;
			mCurrentPane.pop();
			return mActivity.updateCategory(icon, getPaneIcon(), false, getBundle());
		}
		return false;
	}
	
	/**
	 * Select button at Category.
	 * @param id Icon Id.
	 */
	public void selectButton(int id) {
		trace( "selectButton >>" );
		// Set current icon Id.
		mCurrentIcon = id;
		// Update buttons.
		updateButtons();
		trace( "selectButton <<" );
	}
	
	/**
	 * Update selected button.
	 */
	private void updateButtons() {
		trace( "updateButtons >>" );
		LinearLayout menuLayout = getMenuLayout();
		try {
			// A negative or unregistered icon deselects every button.
			ButtonInfo currentId = (mCurrentIcon < 0) ? null : mButtons.get(mCurrentIcon);
			if (currentId == null) {
				// No information is registered for the current icon.
				trace( "mCurrentIcon < 0." );
				int count = menuLayout.getChildCount();
				for (int i=0; i<count; i++) {
					MultiIconsButton object = (MultiIconsButton) menuLayout.getChildAt(i);
					object.setSelected(false);
				}
			} else {
				int count = menuLayout.getChildCount();
				for (int i=0; i<count; i++) {
					MultiIconsButton buttonObj = (MultiIconsButton) menuLayout.getChildAt(i);
					int buttonKey = (Integer)buttonObj.getTag();
					ButtonInfo obj = mButtons.get(buttonKey);
					// Check if this is same Category or not.
					if( obj == null ) {
						trace( "this Category is other Category." );
						// Stops at the first button with no registered info. Buttons after it keep
						// their previous state.
						break;
					}
					boolean result = obj.equals(currentId);
					// The current icon belongs to this button but is not the one it shows, so
					// switch the button to it.
					if (result && buttonKey != mCurrentIcon) {
						buttonObj.changeIcon(buttonKey);
					}
					buttonObj.setSelected(result);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		trace( "updateButtons <<" );
	}
	
	/**
	 * Remove all views of this category.
	 */
	protected void onLeave() {
		trace( "onLeave >>" );
		// Destroy all views.
		ViewGroup category = (ViewGroup)mActivity.findViewById(R.id.category_place_holder);
		category.removeAllViews();
	}
	
	/**
	 * Notify the current pane that it is left.
	 */
	protected void onPaneLeave() {
		trace( "onPaneLeave >>" );
		mCurrentPane.peek().onPaneLeave();
	}
	/**
	 * Restart AdapterLoader.
	 */
	protected void restartLoader() {
		trace( "restartLoader >>" );
		mCurrentPane.peek().restartLoader();
	}
	
	/** Return CallController. */
	public CallController getCallController() {
		return mActivity.getCallController();
	}
	
	/** Return current pane's icon ID. */
	public int getPaneIcon() {
		return mCurrentPane.peek().getIcon();
	}

	/** Return bundle that was recieved by pane set on forefront. */
	public Bundle getBundle() {
		return mCurrentPane.peek().getBundle();
	}
	
	/** return menu Layout. */
	public LinearLayout getMenuLayout() {
		return (LinearLayout)mActivity.findViewById(R.id.menu);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true from onTouch consumes the event, so the view's own click never
				// fires. Clicks therefore reach onClick only from ACTION_UP here.
				v.setBackgroundResource(R.drawable.bgm_pressed);
				break;
			case MotionEvent.ACTION_UP:
				v.setSelected(true);
				onClick(v);
				break;
			default:
				return false;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Down and up events are consumed here.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		trace( "onClick >>" );
		if (v == null) {
			Log.e(Tag, "Could not get View.");
			return;
		}
		if (!(v instanceof MultiIconsButton)) {
			Log.e(Tag, "View is not Button.");
			return;
		}
		int clickedId = (Integer)v.getTag();
		// Clicking the already selected icon does nothing.
		if(clickedId == mCurrentIcon) {
			// If already pushed current button, not do nothing.
			trace( "Current button was pressed at onClick" );
			trace( "onClick <<" );
			return;
		}

		ButtonInfo clickedInfo = mButtons.get(clickedId);
		// Call to onPaneLeave.
		onPaneLeave();
		// Remove the DialPane from pane stack if it is there.
		removeDialPane();
		
		// The button is selected only if the listener returns true.
		if(clickedInfo.getListener().onClickMenu(clickedId)) {
			selectButton(clickedId);
		}
		trace( "onClick <<" );
	}
	
	/**
	 * When MainActivity's onResume method has been called, call this method.
	 */
	public void onResume() {
		trace( "onResume >>" );
		
		setUnreadIcon();
		mCurrentPane.peek().onResume();
	}
	
	/**
	 * When MainActivity's onPause method has been called, call this method.
	 */
	public void onPause() {
		trace( "onPause >>" );
		mCurrentPane.peek().onPause();
	}
	
	/**
	 * When screen rotation happens, this method recreates views.
	 */
	public void onConfigurationChanged() {
		trace( "onConfigurationChanged >>" );
		try {
			// Stays 0 when the pane has no list and getListViewPosition throws
			// NullPointerException.
			int index = 0;
			try {
				// Get list position if it has list.
				index = mCurrentPane.peek().getListViewPosition();
			} catch (NullPointerException e) {
				// Pane doesn't have list.
			}
			
			// Call onConfigurationChanged function of Pane.
			mCurrentPane.peek().onConfigurationChanged();
			
			// Reflect the list position if it has list.
			mCurrentPane.peek().setListViewPosition(index);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * When MainActivity calls onCreateDialog method, this method is called.
	 */
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		trace( "onCreateDialog >>" );
		Dialog dialog = mCurrentPane.peek().onCreateDialog(id, bundle);
		return dialog;
	}
	
	/**
	 * When MainActivity calls onActivityResult method, this method is called.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		trace( "onActivityResult >>" );
	}
	
	@Override
	public void onChangeCallControllerState(CallConstants.ControllerState state, CallConstants.Result result) {
		trace( "onChangeCallControllerState >>" );
		// Only the top pane receives call events. Panes lower in the stack get none.
		mCurrentPane.peek().onChangeCallControllerState(state, result);
	}

	@Override
	public void onChangeCallState(CallConstants.CallState state, CallConstants.Result result) {
		trace( "onChangeCallState >>" );
		mCurrentPane.peek().onChangeCallState(state, result);
	}

	@Override
	public void onCompleteAuthentication(CallConstants.LicenseState state, CallConstants.Result result) {
		trace( "onCompleteAuthentication >>" );
		// Call the top Pane.
		mCurrentPane.peek().onCompleteAuthentication(state, result);
	}

	@Override
	public void onCompletePlayAudioFile(CallConstants.Result result) {
		trace( "onCompletePlayAudioFile >>" );
		// Call the top Pane.
		mCurrentPane.peek().onCompletePlayAudioFile(result);
	}
	
	@Override
	public void onCompleteRecordingAudio(CallConstants.Result result) {
		trace( "onCompleteRecordingAudio >>" );
		// Call the top Pane.
		mCurrentPane.peek().onCompleteRecordingAudio(result);
	}

	@Override
	public void onChangePreview(SurfaceView surface, CallConstants.VideoInputDevice device) {
		trace( "onChangePreview >>" );
		// Call the top Pane.
		mCurrentPane.peek().onChangePreview(surface, device);
	}

	@Override
	public void onError(CallConstants.Result result) {

	}

	private void trace(String string) {
	}

	class ButtonInfo {
		int[] mIcons;
		OnClickListener mListener;
		/**
		 * Stores the array and listener references. One instance is shared by all icons of one
		 * button.
		 */
		ButtonInfo(int[] icons, OnClickListener listener) {
			mListener = listener;
			mIcons = icons;
		}
		int[] getIcons() {
			return mIcons;
		}
		OnClickListener getListener() {
			return mListener;
		}
	}

	/** @return Current selected button's icon ID. */
	public int getCurrentButton() {
		return mCurrentIcon;
	}

	/** @return Category's layout ID. */
	public int getLayoutId() {
		return mParentId;
	}
	
	/**
	 * @return Parent activity.
	 */
	public MainActivity getMainActivity() {
		return mActivity;
	}
}
