/*
 * Abstract base for panes shown inside MainActivity's pane_place_holder. Construction inflates the
 * pane's layout into that holder, and subclasses override the hooks updatePane, setListener,
 * restartLoader, onResume and onPause. The call-controller and click callbacks here are all
 * no-ops. Static helpers build SQLite selection strings for contacts queries. The activity is
 * reached through mCategory, so each activity lookup dereferences it.
 */
package jp.co.brarara.livytalk;

import android.app.Dialog;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.callcontroller.ICallListener;

public abstract class Pane implements ICallListener, View.OnClickListener, View.OnLongClickListener,
										AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String Tag = "Pane"; //$NON-NLS-1$

	public interface OnItemClickListener {

		boolean onClickList(int position);
	}
	
	protected static final String DISPLAY_NAME_ORDER = Contacts.SORT_KEY_PRIMARY;
	protected static final String STATE = "state";
	protected static final String AND = " AND ";

	protected Category mCategory;
	
	private int mIconId;
	
	private int mLayoutId;
	
	//音声通話可能な番号の検索MIME条件
	//SQLite Where句用
	protected static final String NUMBER_MIME_SELECTION = getCompareQuery(
			Data.MIMETYPE, "=", CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

	//ﾃｰﾌﾞﾙｸｴﾘ用             
	protected static final String GROUP_MIME_SELECTION = getCompareQuery(
			GroupMembership.MIMETYPE, "=", GroupMembership.CONTENT_ITEM_TYPE);
	
	/**
	 * A NullPointerException from setView, such as a null category or a missing place holder, is
	 * printed, and mCategory is left null.
	 */
	public Pane(Category category, int iconId, int layoutId, int menuIds[]) {
		
		trace("constructor >>");
		
		try {
			
			mCategory = category;
			mIconId = iconId;
			mLayoutId = layoutId;
			setView();
			
		} catch (NullPointerException e) {
			
			e.printStackTrace();
			if (mCategory != null) {
				
				mCategory = null;
			}
		}
		
		trace("constructor <<");
	}

	protected void setView() {

		trace("setView >>");
		
		MainActivity mainActivity = getActivity();
		
		ViewGroup placeHolder = (ViewGroup) mainActivity.findViewById(R.id.pane_place_holder);
		// getClass() throws NullPointerException when the holder is missing, which the
		// constructor's catch handles.
		placeHolder.getClass();
		
		// With a root given, inflate attaches the layout to the holder and returns the holder
		// itself. getLayout expects the layout at child 0, which holds after onPaneLeave has
		// emptied the holder.
		ViewGroup child = (ViewGroup) mainActivity.getLayoutInflater().inflate(mLayoutId, placeHolder);
		child.getClass();
		
		trace("setView <<");
	}

	/**
	 * Re-inflates first, then refills and reattaches listeners, because the new views start with
	 * no data or listeners.
	 */
	protected void resetView() {
		
		setView();
		
		updatePane();
		
		setListener();
	}
	
	protected void setListener(){
		
		return;
	}
	
	protected void updatePane(){
		
		trace("updatePane >>");
		
		return;
	}
	
	protected void onPaneLeave() {
		
		trace("onPaneLeave >>");
		
		ViewGroup placeHolder = (ViewGroup) getActivity().findViewById(R.id.pane_place_holder);
		// Emptying the holder lets the next pane's layout become child 0.
		placeHolder.removeAllViews();
	}

	protected void restartLoader(){
		
	}
	
	//SQLiteクエリ用Formatter
	protected static String getValidColumnQuery(String column) {
		
		// For example, "data1" gives "(data1 NOTNULL) AND (data1 != '' )", which matches rows
		// where the column is neither NULL nor empty.
		return "(" + column + " NOTNULL) AND (" + column + " != '' )";
		
	}
	
	//SQLiteクエリ用Formatter
	protected static String getCompareQuery(String column, String operation,
			String value) {
		
		// The value is placed between single quotes as given; for example, ("mimetype", "=", "x")
		// gives "(mimetype = 'x')".
		return "(" + column + " " + operation + " '" + value + "')";
	}

	//SQLiteクエリ用Formatter
	protected static String getStoredQuery(String column) {
		
		// The ? is bound from the query's selectionArgs.
		return "(" + column + " = ?)";
	}

	protected ViewGroup getLayout() {
		
		return (ViewGroup) ((ViewGroup) getActivity().findViewById(R.id.pane_place_holder))
				.getChildAt(0);
		
	}

	protected View getChildView(int viewId) {
		
		// viewId is used as a child index within the layout, not as a view ID.
		return getLayout().getChildAt(viewId);
	}
	
	protected MainActivity getActivity() {
		
		return mCategory.getMainActivity();
	}

	public CallController getCallController() {
		
		return getActivity().getCallController();
	}
	
	protected Bundle getBundle() {
		
		return null;
	}

	/**
	 * The base returns null, so setListViewPosition and getListViewPosition rely on a subclass
	 * overriding this.
	 */
	protected ListView getListView() {
		
		return null;
	}

	protected void setListViewPosition(int position) {
		trace("setListViewPosition >> position is " + position);
		getListView().setSelection(position);
	}
	
	protected int getListViewPosition() {
		
		trace("getListPosition >>");
		
		return getListView().getFirstVisiblePosition();
	}

	protected int getIcon() {
		
		return mIconId;
	}

	public void onConfigurationChanged() {
		
		trace("onConfigurationChanged >>");
		
		// The activity rebuilds the whole view; the pane does nothing more itself.
		getActivity().resetView();
	}

	/**
	 * Called from Category when MainActivity resumes; the shown pane reloads what it needs.
	 */
	public void onResume() {
		
	}

	/**
	 * Called from Category when MainActivity pauses; the shown pane releases what it holds.
	 */
	public void onPause() {
		
	}

	public Dialog onCreateDialog(int id, Bundle args) {
		
		trace("onCreateDialog >>");
		
		return null;
	}
	
	//ﾘｱｸｼｮﾝ系 start
	
	@Override
	public void onChangeCallControllerState(CallConstants.ControllerState controllerState,
			CallConstants.Result result) {
		
	}

	@Override
	public void onCompleteAuthentication(CallConstants.LicenseState saveState,
			CallConstants.Result result) {
		
	}

	@Override
	public void onError(CallConstants.Result result) {
		
	}

	@Override
	public void onChangeCallState(CallConstants.CallState state, CallConstants.Result result) {
		
	}

	@Override
	public void onChangePreview(SurfaceView preview,
			CallConstants.VideoInputDevice videoInputDevice) {
		
	}

	@Override
	public void onCompleteRecordingAudio(CallConstants.Result result) {
		
	}

	@Override
	public void onCompletePlayAudioFile(CallConstants.Result result) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		return false;
	}

	//ﾘｱｸｼｮﾝ系 end

	private void trace(String msg) {
	}
}
