/*
 * Builds and drives the settings screen: a list of SettingArrayItem rows filled from the
 * CallController and from the "HIKARI_SHARED_PREFERENCE" preferences file, where tapping a row
 * opens a dialog or an activity, or shows a toast. Each row carries an integer tag that is also
 * its dialog id. The click listener forwards the tag to showDialog, and onCreateDialog maps it
 * back to a builder method here. Every dialog built in this class removes itself from the activity
 * on dismiss, so the next showDialog builds it again from current values. Any saved change,
 * resume, controller state change or authentication result rebuilds every row through
 * createAllItems. The advanced dialog stops SIP registration while it is open and restarts it when
 * it closes, and it opens a small file browser for choosing certificate files.
 */
package jp.co.brarara.livytalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;

/**
 * Settings pane within the main activity. mActivity, getMainActivity, getCallController, setView
 * and the base onCreateDialog used below are inherited from Category; the on... callbacks at the
 * end are Category hooks that this pane overrides.
 */
public class SettingCategory extends Category {

	private static final String Tag = "SettingCategory";
	/**
	 * Request code passed to startActivityForResult for the system ringtone picker and matched
	 * again in onActivityResult; it must differ from RequestGallery or the two results would be
	 * handled by the same branch.
	 */
	private static final int RequestCodeRingtonePicker
		=	3;
	/**
	 * Request code for the image picker launched from the file-sending dialog; onActivityResult
	 * stores the picked image path when this code comes back.
	 */
	private static final int RequestGallery
		=	2;
	/**
	 * Dialog id for the certificate file browser rather than a list row tag; it shares the
	 * onCreateDialog switch with the ids 100 to 113, so it has to stay outside that range.
	 */
	private static final int SelectFile = 114;
    /**
     * Preference key holding the auto-answer flag; createAutoAnswerItem reads it (default false)
     * and the auto-answer dialog writes it.
     */
    public static final String HIKARI_SETTINGS_AUTO_ANSWER    = "HIKARI_SETTINGS_AUTO_ANSWER";
    /**
     * Inclusive bounds used by every port check in the advanced dialog, so 0 and 65535 both pass
     * while 65536 or -1 are rejected.
     */
    private static final int MaxSipPort = 65535;
	private static final int MinSipPort = 0;
	/**
	 * Name of the synthetic "go up" entry in the file browser; clicking an entry with this exact
	 * name strips the last path component instead of appending the name.
	 */
	private static final String PARENT_PATH = "../";
	/**
	 * Read once when the class loads; it is the browser's starting directory and also the
	 * directory at which getItems stops offering the parent entry.
	 */
	public final static String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * The ids from here to AutoAnswer serve both as the tag stored in each list row and as the
	 * dialog id given to showDialog, which lets the click listener pass a row's tag straight
	 * through to onCreateDialog.
	 */
	public static final int UNKNOWN
		=	100;
	public static final int License
		=	101;
	public static final int FixedAmount
		=	102;
	public static final int RingTone
		=	103;
	public static final int ResponceTime
		=	104;
	public static final int RecordTime
		=	105;
	public static final int FileSending
		=	106;
	public static final int TalkTime
		=	107;
	public static final int AdvanceSetting
		=	108;
	public static final int LicenseText
		=	109;
    public static final int Version
        =   110;
    public static final int EchoCanceller
        = 111;
    public static final int SavePromotionCode
        = 112;
	private static final int AutoAnswer
		=	113;
    /**
     * Accepted range, in seconds, for the ringing term in the response-time dialog; for example 4
     * and 31 are rejected while 5 and 30 are accepted.
     */
    public static final int RECORD_AUTOREPLY_MIN = 5;
    public static final int RECORD_AUTOREPLY_MAX = 30;
    public static final int RECORD_AUTOREPLY_DEFAULT = 15;
    /**
     * Accepted range for the answering record term in the record-time dialog; input outside 10 to
     * 60 shows SETTING_RECORDING_TIME_ERROR and saves nothing.
     */
    public static final int RECORD_RECORDTIME_MIN = 10;
    public static final int RECORD_RECORDTIME_MAX = 60;
    public static final int RECORD_RECORDTIME_DEFAULT = 15;
	/**
	 * Standard SIP ports for plain and TLS transport. When the service-type spinner changes, a
	 * port still set to one of these defaults is swapped for the other one, and custom ports are
	 * left as they are.
	 */
	private static final int SipPort_UDP = 5060;
	private static final int SipPort_TLS = 5061;

	/**
	 * The two values stored under "HIKARI_SETTINGS_FIXED_AMOUNT_TIME" depending on the radio
	 * button; East is the default when the key is missing, and any stored value other than East is
	 * shown as West.
	 */
	private final int FixedAmountTimeEast = 1680000;
	private final int FixedAmountTimeWest = 10680000;

    /**
     * Adapter of the file browser list; it stays null until createSelectFileDialog builds it, so
     * updateDirectory may only run after that dialog exists.
     */
    private ArrayAdapter<Item> mListAdapter
        =   null;

    /**
     * Entries shown by the file browser. createSelectFileDialog replaces this list and
     * updateDirectory clears and refills the same object, so the adapter and the click handler,
     * which indexes by position, always see one shared list.
     */
    private List<Item> mListFilesAnddirectories
        =   new ArrayList<Item>();

    /**
     * Current browser directory. As a field it keeps the last visited directory between openings
     * of the browser, except on Android versions after Q, where createSelectFileDialog resets it
     * on each opening.
     */
    private String mDirectoryPath
        =   SDCARD_DIR;

    /**
     * Rows of the settings list; the same list object is handed to mAdapter, so createAllItems
     * clearing and refilling it changes what the list shows.
     */
    private ArrayList<SettingArrayItem> mSettingItems;

    /**
     * Adapter bound to the settings ListView, created once in the constructor and re-attached by
     * updateAllItems and onConfigurationChanged.
     */
    private SettingAdapter mAdapter;

	/**
	 * Wires the pane in a fixed order: empty row list, adapter around it, rows filled, adapter
	 * attached, click listener installed. getListView looks the list up in the activity's current
	 * content view, so the layout holding R.id.setting_listview must already be set when this
	 * runs.
	 */
	public SettingCategory(MainActivity mainActivity, int categoryId) {
		super(mainActivity, categoryId);
		trace("Constructor >>");

		mSettingItems
			=	new ArrayList<SettingArrayItem>();

		mAdapter
			=	new SettingAdapter(getMainActivity(), R.layout.setting_category, this.mSettingItems);

		// Fills mSettingItems before the adapter is attached, so the list shows the complete rows
		// on its first draw.
		this.createAllItems();

		ListView	settingList
			=	this.getListView();

		settingList.setAdapter(this.mAdapter);

		this.setListener();
	}

	/**
	 * Shared helper for rows whose title is a string resource; the info text is passed in and
	 * clickId becomes the row's tag used by the click listener.
	 */
	private SettingArrayItem createItem(int titleId, String infoText, int clickId)
	{
		SettingArrayItem item
            =   new SettingArrayItem(mActivity.getString(titleId), infoText, clickId);

        return item;
	}

	/**
	 * Chooses the row title from the licence state. A null controller leaves the state at ERROR,
	 * and any state not named in the switch also falls back to the error title; the info text is
	 * the same fixed string for every state.
	 */
	private SettingArrayItem createLicenseStateItem()
	{
        trace("createLicenseStateItem");
		CallController controller
            =   this.getCallController();
        CallConstants.LicenseState state
            =   CallConstants.LicenseState.ERROR;
        if (controller != null) {
            state
		        =	controller.getTrialState();
        }
        int titleId
            =   R.string.settings_charges_title_error;

		switch (state) {
			case BOUGHT: {
				titleId
                    =   R.string.settings_charges_title_buy;
			} break;

			case TRIAL_EXPIRED: {
				titleId
                    =   R.string.settings_charges_title_expired;
			} break;

			case IN_TRIAL: {
				titleId
                    =   R.string.settings_charges_title_testting;
			} break;

			case IN_PROGRESS: {
                titleId
                    =   R.string.settings_charges_title_in_progress;
            } break;

			// Covers ERROR and any other LicenseState value, keeping the error title chosen above.
			default: {
                titleId
                    =   R.string.settings_charges_title_error;
			}
		}

		SettingArrayItem item
			=	this.createItem(titleId, this.getString(R.string.settings_charges_info), SettingCategory.License);

        return item;
	}

    /**
     * Info text shows on or off according to the controller's echo-canceller flag; tapping the row
     * goes through showEchoCancellerDialog, which checks the licence state first.
     */
    private SettingArrayItem createEchoCancellerItem()
    {
        trace("createEchoCancellerItem");
        CallController controller
            =   this.getCallController();
        boolean available
            =   controller.isEchoCancellerAvailable();
        SettingArrayItem item
            =   new SettingArrayItem(getString(R.string.settings_echo_canceller), getString(available ? R.string.echo_cancellr_on : R.string.echo_cancellr_off), SettingCategory.EchoCanceller);
        return item;
    }

	/**
	 * Static row; createAllItems adds it only when the stored fixed-amount time is greater than
	 * zero.
	 */
	private SettingArrayItem createFixedAmountItem()
	{
        trace("createFixedAmountItem");
		SettingArrayItem item
            =   new SettingArrayItem(getString(R.string.fixed_amount_title_menu), getString(R.string.settings_advance_info), SettingCategory.FixedAmount);
        return item;
	}

    /**
     * Turns the stored ringtone file path into a readable title: it finds the MediaStore audio row
     * whose DATA column equals the path, builds a content URI from that row's _ID, and asks
     * RingtoneManager for the title. An empty path, no matching row, or no Ringtone all give the
     * default ringtone label.
     */
    private SettingArrayItem createRingToneItem()
    {
        trace("createRingToneItem");
        String titleName
            =   null;

        String   ringTonePath
                =   this.getCallController().getRingTonePath();

        if ((ringTonePath != null) && !ringTonePath.isEmpty()) {

            ContentResolver contentResolver
                =   mActivity.getContentResolver();

            // Picks the MediaStore audio table that matches the path, so the query below and the
            // URI built from the row id refer to the same table.
            Uri   contentUri
                    =   MediaStore.Audio.Media.getContentUriForPath(ringTonePath);

            // Exact match on the DATA column; only the first matching row is used, so a path with
            // duplicate rows resolves to whichever row the provider returns first.
            Cursor cursor
                =   contentResolver.query(contentUri,
                    new String[] { MediaStore.Audio.Media._ID,
                                   MediaStore.Audio.Media.DATA },
                                   MediaStore.Audio.Media.DATA + " =?",
                                   new String[] { ringTonePath },
                                   null);
            Uri ringtoneUri = null;

            try {

                if (null != cursor) {

                    if (cursor.moveToFirst()) {

                        // Appends the row id to the table URI, for example id 42 gives the table
                        // URI followed by "/42", which is the form RingtoneManager accepts.
                        ringtoneUri
                            =   Uri.withAppendedPath(contentUri, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))));
                    }
                }

            } finally {

                if (null != cursor) {

                    cursor.close();
                }
            }

            if (null != ringtoneUri) {

                Ringtone    ringtone
                                =   RingtoneManager.getRingtone(mActivity, ringtoneUri);

                // RingtoneManager can return null for a URI it cannot open; the default label is
                // used then rather than a null title.
                if (null != ringtone) {

                    titleName
                        =   ringtone.getTitle(mActivity);

                    trace("RingToneTitle is " + titleName);

                }
                else {

                    titleName
                        =   this.getString(R.string.settings_ringtone_default);
                }

            }
            else {

                titleName
                    =   this.getString(R.string.settings_ringtone_default);
            }
            
        }
        else {

                titleName
                    =   this.getString(R.string.settings_ringtone_default);
        }

        SettingArrayItem item
            =   createItem(R.string.settings_ringtone, titleName, SettingCategory.RingTone);
        
        return item;
    }

	/**
	 * Reads the auto-answer flag from the preferences file, defaulting to false, and shows on or
	 * off as the info text; the row tag is AutoAnswer, whose click path requires a permission
	 * first.
	 */
	private SettingArrayItem createAutoAnswerItem()
	{
		trace("createAutoAnswerItem");
		SharedPreferences pref = this.mActivity.getSharedPreferences("HIKARI_SHARED_PREFERENCE", Context.MODE_PRIVATE);
		boolean isAutoAnswer = pref.getBoolean(HIKARI_SETTINGS_AUTO_ANSWER, false);
		int stringId;
		if(isAutoAnswer) {
			stringId = R.string.on;
		}
		else {
			stringId = R.string.off;
		}
		SettingArrayItem item = new SettingArrayItem(getString(R.string.settings_auto_accept), getString(stringId), SettingCategory.AutoAnswer);
		return item;
	}

    /**
     * Info text joins the ringing term formatted with R.string.sec_format, then " : ", then the on
     * or off label of the answering mode, so one row reports both values that the response-time
     * dialog edits.
     */
    private SettingArrayItem createResponseTimeToAnswerSettingItem()
    {
        trace("createResponseTimeToAnswerSettingItem");
        SettingArrayItem item = null;
        int ringing_term = this.getCallController().getRingingTerm();
        boolean isAnswering = this.getCallController().getAnsweringMode();
        int stringId;
        if(isAnswering) {
        	stringId = R.string.on;
        }
        else {
        	stringId = R.string.off;        	
        }
        String infoString = getString(stringId);
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(getString(R.string.sec_format), ringing_term));
        sb.append(" : ");
        sb.append(infoString);
        
        item
            =   createItem(R.string.settings_answer_time, sb.toString(), SettingCategory.ResponceTime);

        return item;
    }

    /**
     * Info text is the answering record term formatted with the same seconds format used by the
     * response-time row.
     */
    private SettingArrayItem createRecordTimeItem()
    {
        trace("createRecordTimeItem >>");
        SettingArrayItem item
            =   createItem(R.string.settings_record_time, String.format(getString(R.string.sec_format), this.getCallController().getAnsweringRecordTerm()), SettingCategory.RecordTime);
        
        return item;
    }

    /**
     * Info text is the stored accumulated talk time in hours:minutes:seconds form from
     * getTotalTalkTime.
     */
    private SettingArrayItem createTotalTalkTimeItem()
    {
        trace("createTotalTalkTimeItem >>");
        SettingArrayItem item
            =   createItem(R.string.settings_talk_time, getTotalTalkTime(), SettingCategory.TalkTime);

        return item;
    }

    /**
     * Shows an extension or number only while the controller is IDLE. With an NGN gateway it
     * prefers the NGN extension and falls back to the plain extension number; otherwise it shows
     * the SIP number. In any other state, or when the chosen value is empty, the generic info text
     * is used.
     */
    private SettingArrayItem createAdvancedSettingItem()
    {
        trace("createAdvancedSettingItem >>");
        String extension
            =   "";

        CallController controller
            =   this.getCallController();

        // Outside IDLE the extension stays "", which selects the generic info text below.
        if (CallConstants.ControllerState.IDLE == controller.getCallControllerState()) {
            if (controller.isNgnGateway()) {
                extension
                    =   controller.getNgnExtensionNumber();
                if ((extension == null) || extension.isEmpty()) {
                    extension
                        =   controller.getExtensionNumber();
                }
            }
            else {
                extension
                    =   controller.getSipNumber();
            }
        }
        
        String info
            =   null;
    
        // An empty or null result falls back to the generic text; otherwise a prefix string is
        // concatenated directly with the number.
        if (extension == null || extension.isEmpty()) {

            info
                =   this.getString(R.string.settings_advance_info);
            
        }
        else {

            info
                =   (this.getString(R.string.settings_advance_extension_info) + extension);
        }
        
        SettingArrayItem item
            =   createItem(R.string.settings_advance, info, SettingCategory.AdvanceSetting);

        return item;
    }

    /**
     * Row that opens LicenseTextActivity; the info text is the same string the licence-state row
     * uses.
     */
    private SettingArrayItem createLicenseTextItem()
    {
        SettingArrayItem item
            =   createItem(R.string.settings_license_text, this.getString(R.string.settings_charges_info), SettingCategory.LicenseText);

        return item;
    }

    /**
     * Added by createAllItems only when the licence is not BOUGHT; its dialog comes from the main
     * activity rather than from this class.
     */
    private SettingArrayItem createSavingPromotionCodeItem()
    {
        SettingArrayItem item
            =   createItem(R.string.settings_charges_code_input_for_saving, this.getString(R.string.settings_advance_info), SettingCategory.SavePromotionCode);

        return item;
    }

    /**
     * Shows the installed versionName without its last dot-separated part, for example "2.3.1"
     * becomes "2.3". A name without any dot makes lastIndexOf return -1 and substring throws,
     * which createAllItems catches as a RuntimeException, leaving the later rows out.
     */
    private SettingArrayItem createVersionItem() throws NameNotFoundException
    {
        trace("createVersionItem >>");
        PackageManager  manager
            =   null;
        PackageInfo info
	        =   null;
        String versionName
            =   null;
        SettingArrayItem item
            =   null;

        try {

            manager
                =	mActivity.getPackageManager();
            // Looks up this app's own package by its fixed package name; a NameNotFoundException
            // is rethrown to createAllItems, which logs it and stops adding rows at this point.
            info
                =   manager.getPackageInfo("jp.co.brarara.livytalk", PackageManager.GET_META_DATA);
            versionName
                =   info.versionName;
            versionName
                =   versionName.substring(0, versionName.lastIndexOf("."));
            item
                =   createItem(R.string.settings_version, versionName, SettingCategory.Version);

        }
        catch (NameNotFoundException e) {

            throw e;
        }

        return item;
    }

	/**
	 * Builds the file-sending row with a thumbnail of the chosen image. The first decode reads
	 * only the dimensions, then the image is decoded again, subsampled to roughly 100 by 75
	 * pixels. When no path is stored, or the image cannot be decoded, the built-in pause drawable
	 * is used instead.
	 */
	private SettingArrayItem createFileSendImageItem()
	{
        trace("createFileSendImageItem >>");
        String infoText
            =   getString(R.string.settings_mute_image);

        Bitmap imageBmp
            =   null;

        String muteImagePath
            =   this.getCallController().getVideoFilePath();
        trace("muteImagePath : " + muteImagePath);

        if ((muteImagePath != null) && !muteImagePath.isEmpty()) {

            {
                BitmapFactory.Options   options
                    =   new BitmapFactory.Options();
    
                // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills
                // outWidth and outHeight, so large images are measured without loading their
                // pixels.
                options.inJustDecodeBounds
                    =   true;
    
                BitmapFactory.decodeFile(muteImagePath, options);
		
                // Sample size is the larger of the two ratios plus one. For example 1600 by 1200
                // gives max(16+1, 16+1) = 17, and a 50 by 40 image gives 1, meaning full size.
                // BitmapFactory rounds a sample size down to a power of two, so 17 acts as 16.
                int sampleSize
                    =   Math.max((int)((options.outWidth / 100)) + 1,
                                (int)((options.outHeight / 75)) + 1);
                
                options.inJustDecodeBounds
                    =   false;
                
                options.inSampleSize
                    =   sampleSize;
                
    
                imageBmp
                    =   BitmapFactory.decodeFile(muteImagePath, options);
    
                // A null result covers unreadable or non-image files; the pause drawable keeps the
                // row from showing an empty image.
                if (null == imageBmp) {
    
                    imageBmp
                        =   BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.image_video_pause);
                }
            }
            
        }
        else {

            imageBmp
                =   BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.image_video_pause);
        }

        // This constructor takes title, info and bitmap; the info is null because the thumbnail
        // takes its place.
        SettingArrayItem item
            =   new SettingArrayItem(infoText, null, imageBmp, SettingCategory.FileSending);

        return item;
	}

	/**
	 * The dialog itself comes from the main activity; this method only adds the dismiss hook so
	 * the activity drops its cached copy and builds a fresh one next time.
	 */
	private Dialog createLicenseStateSettingDialog()
	{
        trace("createLicenseStateSettingDialog >>");
        Dialog dialog
            =   null;
        dialog
            =   this.mActivity.createUpdateLicenseStateDialog();

		// removeDialog is needed because showDialog otherwise reuses the first instance, which
		// would keep showing the licence state from the first opening.
		DialogInterface.OnDismissListener dismissListener
            =	new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SettingCategory.this.mActivity.removeDialog(SettingCategory.License);
                    }
                };

		dialog.setOnDismissListener(dismissListener);

		return dialog;
	}

	/**
	 * Edits five numbers, each bound by index to one preference key, plus an east/west radio
	 * choice. All fields are loaded from preferences when the dialog is built. OK checks every
	 * field against the controller's maximum digit count before committing anything, and one field
	 * that is too long means none are saved.
	 */
	private Dialog createFixedAmountSettingDialog()
	{
        trace("createFixedAmountSettingDialog >>");
        final AlertDialog   dialog;

        // Read once when the dialog is built, so a change to the controller's limit while the
        // dialog is open is not seen by the OK handler.
        final int MAX_NUMBER_DIGITS
            =   this.getCallController().getMaxTelephoneNumberDigits();
                
        // KEY[i] and editText[i] must stay in the same order; both loops below pair them only by
        // index.
        final String    KEY[]
            =   { "HIKARI_SETTINGS_FIXED_AMOUNT_ONE", "HIKARI_SETTINGS_FIXED_AMOUNT_TWO",
                  "HIKARI_SETTINGS_FIXED_AMOUNT_THREE", "HIKARI_SETTINGS_FIXED_AMOUNT_FOUR",
                  "HIKARI_SETTINGS_FIXED_AMOUNT_FIVE"};

        final View  layout
            =   LayoutInflater.from(mActivity).inflate(R.layout.fixed_amount_setting_dialog, null);

        final EditText[]    editText
            =    { (EditText)layout.findViewById(R.id.fixed_amount_register_one_edit),
                   (EditText)layout.findViewById(R.id.fixed_amount_register_two_edit),
                   (EditText)layout.findViewById(R.id.fixed_amount_register_three_edit),
                   (EditText)layout.findViewById(R.id.fixed_amount_register_four_edit),
                   (EditText)layout.findViewById(R.id.fixed_amount_register_five_edit) };

        final SharedPreferences   sharedPreferences
            =    this.mActivity.getSharedPreferences("HIKARI_SHARED_PREFERENCE", Context.MODE_PRIVATE);

		// Missing key reads as East, matching the default createAllItems uses when it decides
		// whether to show this row.
		int fixedAmountTime = sharedPreferences.getInt("HIKARI_SETTINGS_FIXED_AMOUNT_TIME", FixedAmountTimeEast);

		final RadioButton east
			= (RadioButton) layout.findViewById(R.id.radio_east);
		final RadioButton west
			= (RadioButton) layout.findViewById(R.id.radio_west);
		// Only an exact East value checks the east radio; any other stored value, West or
		// otherwise, checks west.
		if(fixedAmountTime == FixedAmountTimeEast) {
			west.setChecked(false);
			east.setChecked(true);
		}
		else {
			west.setChecked(true);
			east.setChecked(false);
		}

        for (int i = 0; i < editText.length; i++) {

            editText[i].setText(sharedPreferences.getString(KEY[i], ""));
        }

        // The inflated form is wrapped in a ScrollView so that all five fields stay reachable when
        // the form is taller than the dialog window.
        ScrollView  scrollView
            =   new ScrollView(this.mActivity);

        scrollView.addView(layout);

        dialog
            =   new AlertDialog.Builder(this.mActivity)
                    .setTitle(R.string.fixed_amount_title)
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

		                    @Override
			                public void onClick(final DialogInterface dialog, final int which) {
                                // The editor collects the changes in memory; they reach the
                                // preferences file only through the commit after the loop, so
                                // throwing inside the loop discards every pending change.
                                try {
                                    SharedPreferences.Editor    editor
                                        =   sharedPreferences.edit();

                                    // The checked radio decides which of the two fixed values is
                                    // written; when neither radio is checked, East is written.
                                    editor.putInt("HIKARI_SETTINGS_FIXED_AMOUNT_TIME", west.isChecked() ? FixedAmountTimeWest : FixedAmountTimeEast);
                                    
                                    for (int i = 0; i < editText.length; i++) {

                                        String  value
                                            =   editText[i].getText().toString();

                                        // For example, with a maximum of 11 digits, a 12-character
                                        // entry throws here and skips the commit. Only the length
                                        // is checked; the content of the text is not.
                                        if (MAX_NUMBER_DIGITS < value.length()) {

                                            throw new RuntimeException();
                                        }

                                        editor.putString(KEY[i], value);
                                    }
    
                                    // commit writes synchronously, so updateAllItems on the next
                                    // line reads the new values back.
                                    editor.commit();
    
                                    SettingCategory.this.updateAllItems();
                                }
                                catch (RuntimeException e) {

                                    // On failure every field is reset to its stored value and an
                                    // input-number error toast is shown; the dialog still closes,
                                    // because a standard AlertDialog button dismisses after its
                                    // listener runs.
                                    for (int i = 0; i < editText.length; i++) {

                                        editText[i].setText(sharedPreferences.getString(KEY[i], ""));
                                    }

                                    e.printStackTrace();
    
                                    SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.SETTING_INPUT_NUMBER_ERROR);
                                }
							}

						})
                    .setNegativeButton(android.R.string.cancel, null)
                        .create();

        // Removing the dialog on dismiss makes the next opening reload both the radios and the
        // fields from preferences.
        dialog.setOnDismissListener(
            new OnDismissListener() {

                @Override
                public void onDismiss(final DialogInterface arg0) {

                    SettingCategory.this.mActivity.removeDialog(SettingCategory.FixedAmount);
                }
            });

        return dialog;
	}

	/**
	 * Single-choice list in which index 0 means on and 1 means off, preselected from the
	 * controller. A tap applies immediately: it calls the controller, shows a toast on a
	 * non-successful result, rebuilds the rows and dismisses. If an exception is thrown it is only
	 * logged and the dialog stays open, because dismiss is skipped.
	 */
	private Dialog createEchoCancellerSettingDialog()
	{
        trace("createEchoCancellerSettingDialog >>");
        Dialog dialog
            =   null;
        String infoLabel
            =   this.getString(R.string.settings_echo_canceller);

        String[]    ar_InfoTypes
            =   { this.getString(R.string.echo_cancellr_on), this.getString(R.string.echo_cancellr_off)};

        int checkedItem
            =   1;

        CallController controller
            =   this.getCallController();

        // This overwrites the initial 1; the preselected index always reflects the controller's
        // current flag.
        checkedItem
            =   controller.isEchoCancellerAvailable() ? 0 : 1;

        dialog
            =   new AlertDialog.Builder(this.mActivity)
                    .setTitle(infoLabel)
                    .setSingleChoiceItems(ar_InfoTypes, checkedItem,
						new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps the list position to the flag; the order of ar_InfoTypes
                                // above must stay on, then off.
                                boolean available
                                    =   which == 0;
								CallConstants.Result result
                                    =   CallConstants.Result.SUCCESSFUL;
								try {
                                    result
                                        =   SettingCategory.this.getCallController().setEchoCancellerAvailable(available);

                                    if (result != CallConstants.Result.SUCCESSFUL) {
                                        SettingCategory.this.mActivity.showErrorToast(result);
                                    }
									// The rows are rebuilt even after a failed result, so the
									// echo-canceller row shows whatever state the controller now
									// reports.
									SettingCategory.this.updateAllItems();
									dialog.dismiss();

                                } catch (final ActivityNotFoundException e) {

                                    e.printStackTrace();

                                } catch (final RuntimeException e) {
                                        
                                    e.printStackTrace();
                                }
                            }

					})
					.create();
        
        dialog.setOnDismissListener(
            new OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {

                    SettingCategory.this.mActivity.removeDialog(SettingCategory.EchoCanceller);
                }
            });

        return dialog;
	}

	/**
	 * Plain item list, 0 for on and 1 for off; a setItems dialog closes on its own after a tap.
	 * The choice is written to the preferences flag, committed, and the rows are rebuilt;
	 * exceptions are only logged.
	 */
	private Dialog createAutoAnswerDialog()
	{
		trace("createAutoAnswerDialog");
		
		Dialog dialog = null;
		String infoLabel = getString(R.string.settings_auto_accept);
		String[] ar_InfoTypes = { this.getString(R.string.on), this.getString(R.string.off)};
		dialog = new AlertDialog.Builder(this.mActivity).setTitle(infoLabel).setItems(ar_InfoTypes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences   sharedPreferences;
                            SharedPreferences.Editor    editor;
                            try {
                                sharedPreferences
                                    =   SettingCategory.this.mActivity.getSharedPreferences("HIKARI_SHARED_PREFERENCE", Context.MODE_PRIVATE);
    
                                editor
                                    =   sharedPreferences.edit();
                                // A which value other than 0 or 1 writes nothing, and the commit
                                // then stores no change.
                                switch (which) {
                                case 0:
                                    editor.putBoolean(HIKARI_SETTINGS_AUTO_ANSWER, true);
                                    break;
                                case 1:
                                    editor.putBoolean(HIKARI_SETTINGS_AUTO_ANSWER, false);
                                    break;
                                }

                                editor.commit();
        
                                SettingCategory.this.updateAllItems();

                            } catch (final ActivityNotFoundException e) {

                                e.printStackTrace();

                            } catch (final RuntimeException e) {
                                    
                                e.printStackTrace();
                            }
						}

					}).create();

        dialog.setOnDismissListener(
            new OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {

                    SettingCategory.this.mActivity.removeDialog(SettingCategory.AutoAnswer);
                }
            });

		return dialog;
	}

    /**
     * Two choices: 0 clears the stored ringtone path, which makes the row show the default label,
     * and 1 opens the system ringtone picker. The picker's answer comes back to onActivityResult
     * under RequestCodeRingtonePicker, which stores the picked file path.
     */
    private Dialog createRingToneSettingDialog()
    {
        trace("createRingToneSettingDialog >>");
        Dialog dialog
            =   null;
        String infoLabel
            =   getString(R.string.settings_ringtone);

        String[]    ar_InfoTypes
            =   { this.getString(R.string.settings_ringer_default), this.getString(R.string.settings_ringer_select)};

        dialog
			=	new AlertDialog.Builder(this.mActivity).setTitle(infoLabel).setItems(ar_InfoTypes,

					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
                            Intent intent;
                            Uri currentPickedRingtone;
                            try {
                                // The default ringtone URI is preselected in the picker when no
                                // path has been stored yet.
                                Uri defaultUri
                                    =   RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                                switch (which) {
							    case 0:
                                    // A null path is the "default" marker that createRingToneItem
                                    // checks for.
                                    SettingCategory.this.getCallController().setRingTonePath(null);
                                    SettingCategory.this.updateAllItems();
                                    break;
                                case 1:			
							        
							        // The stored value is a path string from the DATA column, and
							        // Uri.parse is applied to it as it stands to preselect the
							        // current tone.
							        String path = SettingCategory.this.getCallController().getRingTonePath();
							        if(path == null || path.isEmpty()){
					                    currentPickedRingtone
					                        =   defaultUri;
							        } else {
								        Uri uri = Uri.parse(path);
								        currentPickedRingtone = uri;
							        }

		                            intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
													     .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentPickedRingtone);
		                            
		                            // Launched through the main activity, so the result is
		                            // delivered to the activity first and reaches this class
		                            // through its onActivityResult.
		                            SettingCategory.this.mActivity.startActivityForResult(intent, SettingCategory.RequestCodeRingtonePicker);
                                    break;
						        }

						    } catch (final ActivityNotFoundException e) {

                                e.printStackTrace();

						    } catch (final RuntimeException e) {

                                e.printStackTrace();
                            }
                    	}
                    
					}).create();

        dialog.setOnDismissListener(
            new OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {

                    SettingCategory.this.mActivity.removeDialog(SettingCategory.RingTone);
                }
            });

        return dialog;
    }
    
	/**
	 * Numeric field holding the ringing term and a toggle holding the answering mode. The field is
	 * not focusable while the mode is off and follows the toggle afterwards. OK rejects empty,
	 * non-numeric and out-of-range input with one toast and saves nothing; valid input saves the
	 * mode, then the term, and rebuilds the rows.
	 */
	private Dialog createResponseTimeToAnswerSettingDialog()
	{
        trace("createResponseTimeToAnswerSettingDialog >>");
        final boolean isAnswering
        	=	this.getCallController().getAnsweringMode();
        final EditText et
            =   new EditText(this.mActivity);

        et.setInputType(InputType.TYPE_CLASS_NUMBER);

        String   value
                =   String.valueOf(this.getCallController().getRingingTerm());

        et.setText(value);

		// setFocusable(false) also clears touch-mode focus, so the field cannot be edited while
		// the mode is off; the toggle listener restores both flags together.
		if(!isAnswering) {
			et.setFocusable(false);
		}
		
		final ToggleButton toggle = new ToggleButton(this.mActivity);
		toggle.setChecked(isAnswering);
        // Turning the mode on also moves focus to the field so the term can be typed straight
        // away.
        toggle.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    	et.setFocusable(isChecked);
                        et.setFocusableInTouchMode(isChecked);
                        if(isChecked) {
                            et.requestFocus();                    
                        }
					}
                });

        // The field and the toggle are stacked vertically under the dialog message.
        final LinearLayout ll = new LinearLayout(this.mActivity);
		ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(et);
        ll.addView(toggle);

        AlertDialog dialog
            =   new AlertDialog.Builder(this.mActivity)
                    .setTitle(R.string.settings_answer_time)
                    .setMessage(R.string.settings_answer_message)
                    .setView(ll)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

		                    @Override
			                public void onClick(final DialogInterface dialog, final int which) {

								try {
                                	boolean isChecked = toggle.isChecked();

	                                String sec = et.getText().toString();

	                                // getText().toString() does not return null; the empty check
	                                // is what rejects a cleared field before parseInt.
	                                if ((sec == null) || sec.isEmpty()) {

	                                    throw new RuntimeException("getText is null");
	                                }

	                                // parseInt throws NumberFormatException, itself a
	                                // RuntimeException, for input too long for an int, so that
	                                // case reaches the same toast as the range check.
	                                int value = Integer.parseInt(sec);

	                                // Bounds are inclusive: 5 and 30 pass, 4 and 31 throw.
	                                if ((value < RECORD_AUTOREPLY_MIN) || (RECORD_AUTOREPLY_MAX < value)) {

	                                    throw new RuntimeException("out of range");
	                                }

	                                // Both values are written only after validation passes, so a
	                                // rejected term never changes the mode either.
	                                SettingCategory.this.getCallController().setAnsweringMode(isChecked);
	                                SettingCategory.this.getCallController().setRingingTerm(value);

	                                SettingCategory.this.updateAllItems();
	                                
	                            } catch (RuntimeException e) {
	                                SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.SETTING_RESPONSE_TIME_ERROR);
	                            }
							}
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();

		DialogInterface.OnDismissListener dismissListener
            =	new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(final DialogInterface dialog) {

                        SettingCategory.this.mActivity.removeDialog(SettingCategory.ResponceTime);
                    }
                };

        dialog.setOnDismissListener(dismissListener);

        return dialog;
	}

    /**
     * Same pattern as the response-time dialog, with a single numeric field for the answering
     * record term validated against 10 to 60 seconds; failures show SETTING_RECORDING_TIME_ERROR
     * and leave the stored term unchanged.
     */
    private Dialog createRecordTimeDialog()
    {
        trace("createRecordTimeDialog >>");
        final EditText et
            =   new EditText(this.mActivity);

        et.setInputType(InputType.TYPE_CLASS_NUMBER);

        String   value
                =   String.valueOf(this.getCallController().getAnsweringRecordTerm());

        et.setText(value);

        final LinearLayout ll = new LinearLayout(this.mActivity);
		ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(et);

        AlertDialog dialog
            =   new AlertDialog.Builder(this.mActivity)
                    .setTitle(R.string.settings_record_time)
                    .setMessage(R.string.settings_recordtime_message)
                    .setView(ll)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

		                    @Override
			                public void onClick(final DialogInterface dialog, final int which) {

								try {
                                    
                                    String sec = et.getText().toString();

                                    if ((sec == null) || sec.isEmpty()) {

                                        throw new RuntimeException("getText is null");
                                    }

                                    int value = Integer.parseInt(sec);

                                    // Inclusive range, so for example 9 and 61 are rejected while
                                    // 10 and 60 are saved.
                                    if ((value < RECORD_RECORDTIME_MIN) || (RECORD_RECORDTIME_MAX < value)) {

                                        throw new RuntimeException("out of range");
                                    }

                                    SettingCategory.this.getCallController().setAnsweringRecordTerm(value);

                                    SettingCategory.this.updateAllItems();
	                                
	                            } catch (RuntimeException e) {
	                                SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.SETTING_RECORDING_TIME_ERROR);
	                            }
							}
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();

		DialogInterface.OnDismissListener dismissListener
            =	new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(final DialogInterface dialog) {

                        SettingCategory.this.mActivity.removeDialog(SettingCategory.RecordTime);
                    }
                };

        dialog.setOnDismissListener(dismissListener);

        return dialog;
    }

	/**
	 * Two choices: 0 clears the stored image path so the row falls back to the pause drawable, and
	 * 1 opens an image picker whose result is handled by onActivityResult under RequestGallery.
	 * Exceptions in either branch show SETTING_SAVE_ERROR.
	 */
	private Dialog createFileSendImageSettingDialog()
	{
        trace("createFileSendImageSettingDialog >>");
        Dialog dialog
            =   null;
        String infoLabel
            =   getString(R.string.settings_mute_image);

        String[]    ar_InfoTypes
            =   { this.getString(R.string.settings_image_default), this.getString(R.string.settings_image_select)};

        dialog
            =   new AlertDialog.Builder(this.mActivity)
                    .setTitle(infoLabel)
                    .setItems(ar_InfoTypes,

		                new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

                                switch (which) {

                                case 0:
                                    try {
                                        // A null path is what createFileSendImageItem treats as no
                                        // image chosen.
                                        SettingCategory.this.getCallController().setVideoFilePath(null);
                                        SettingCategory.this.updateAllItems();
 
                                    } catch (final Exception e) {

                                        e.printStackTrace();
                                        
                                        SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.SETTING_SAVE_ERROR);
                                    }
                                    break;

                                case 1:

                                    try {
                                        
                                        // ACTION_PICK with an image MIME type lets any installed
                                        // gallery-style app answer; if none is installed the
                                        // thrown exception is caught below.
                                        final Intent intent
                                            =   new Intent();

                                        intent.setType("image/*");

                                        intent.setAction(Intent.ACTION_PICK);

									    SettingCategory.this.mActivity.startActivityForResult(intent, RequestGallery);

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                        
                                        SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.SETTING_SAVE_ERROR);
                                    }
                                    break;

                                }

                            }

			            })
			            .create();

        dialog.setOnDismissListener(
            new OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {

                    SettingCategory.this.mActivity.removeDialog(SettingCategory.FileSending);
                }
            });
            
        return dialog;

	}

    /**
     * Shows the accumulated talk time. The clear button closes this dialog and opens a separate
     * confirmation; confirming writes 0 to the talk-time key, shows a success toast and rebuilds
     * the rows. The confirmation dialog is shown directly rather than through showDialog, so it
     * needs no removeDialog.
     */
    private Dialog createTotalTalkTimeSettingDialog()
    {
        trace("createTotalTalkTimeSettingDialog >>");
        Dialog dialog
            =   null;
        String totalTalkTime
            =   this.getTotalTalkTime();

        dialog
            =   new AlertDialog.Builder(this.mActivity)
                    .setTitle(R.string.settings_talk_time)
                    .setMessage(totalTalkTime)
                    .setPositiveButton(R.string.clear,
                        new DialogInterface.OnClickListener() {
		                    @Override
			                public void onClick(final DialogInterface dialog, final int which) {

			                    // Built and shown inside the click handler, so it appears after
			                    // the first dialog has been dismissed.
			                    new AlertDialog.Builder(SettingCategory.this.mActivity)
			                            .setTitle(R.string.settings_talk_time)
			                            .setMessage(R.string.delete_message)
			                            .setPositiveButton(android.R.string.ok,
			                                new DialogInterface.OnClickListener() {
			                    
							                    @Override
								                public void onClick(final DialogInterface dialog, final int which) {

								                    try {

	                                                    final SharedPreferences SP
	                                                        =   SettingCategory.this.mActivity.getSharedPreferences("HIKARI_SHARED_PREFERENCE", Context.MODE_PRIVATE);
		    
	                                                    SharedPreferences.Editor EDITOR
	                                                        =   SP.edit();
	                                                    // Zero milliseconds formats as "0:00:00" in
	                                                    // getTotalTalkTime.
	                                                    EDITOR.putLong("HIKARI_SETTINGS_TALK_TIME", 0L);
	                                                    EDITOR.commit();
	                                        
		                                                // The success message goes through showErrorToast
		                                                // with a DELETE_SUCCESSFUL code.
		                                                SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.DELETE_SUCCESSFUL);
		                                                SettingCategory.this.updateAllItems();
	                                        
                                                    } catch (final Exception e) {

                                                        e.printStackTrace();

                                                        SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.DELETE_FAILED);
											        }
												}
					                        }
								)
								.setNegativeButton(android.R.string.cancel, null)
					            .create()
                                    .show();

							}
					
                        })
					    .setNegativeButton(android.R.string.cancel, null)
					        .create();

        dialog.setOnDismissListener(
            new OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {

                    SettingCategory.this.mActivity.removeDialog(SettingCategory.TalkTime);
                }
            });

        return dialog;
    }

	/**
	 * Builds the advanced connection dialog: fills every field from the controller, installs
	 * validation and linkage listeners, and replaces the OK handler once the dialog is shown so
	 * that invalid input keeps it open. It stops registration before returning and returns null if
	 * that fails. On dismiss it stops registration again unless already STOPPED, then starts it,
	 * whether the settings were saved or not.
	 */
	private Dialog createAdvancedSettingDialog()
	{
        trace("createAdvancedSettingDialog >>");
        final AlertDialog   advancedSettingDialog;

        try {

            final CallController    controller
                =   this.getCallController();

            final boolean isNgn
                =   controller.isNgnGateway();

            String infoLabel
                =   getString(R.string.settings_advance);

            final View  layout
                =   LayoutInflater.from(this.mActivity).inflate(R.layout.advanced_setting_dialog, null);

            // The NGN toggle switches visible sections through updateLayout using the controller's
            // stored service type, not the current spinner selection.
            final ToggleButton  toggle
                =   (ToggleButton)layout.findViewById(R.id.settings_advanced_isngn_toggle);
            toggle.setChecked(isNgn);
            toggle.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                        SettingCategory.this.updateLayout(isChecked, controller.getServiceType(), layout);
                    }
                });

            // An empty or missing NGN extension is shown as an empty field.
            final EditText  extensionNumberEdit
                =   (EditText)layout.findViewById(R.id.settings_advanced_ngn_extension_edit);
            String  ngnExtensionNumber
                =   controller.getNgnExtensionNumber();
            if ((ngnExtensionNumber != null) && !ngnExtensionNumber.isEmpty()) {
                extensionNumberEdit.setText(ngnExtensionNumber);

            }
            else {
                extensionNumberEdit.setText("");
            }

		    // A stored NGN port of 0 or below is shown as empty, and saving an empty field stores
		    // 0 again.
		    final EditText etNgnLocalPort 
			    =	(EditText)layout.findViewById(R.id.settings_advanced_ngn_local_port_edit);
            int preValidNgnLocalPort
                =   controller.getNgnLocalPort();
            if (preValidNgnLocalPort <= 0) {
                etNgnLocalPort.setText("");
                etNgnLocalPort.setMaxWidth(etNgnLocalPort.getWidth());

            }
            else {
                etNgnLocalPort.setText(Integer.toString(preValidNgnLocalPort));
            }

            // The mobile-network toggle starts from the controller's flag; setParamsAdvanceSetting
            // saves it only on the SIP path.
            boolean mobileNetworkAvailable
                =   controller.isMobileNetworkAvailable();
            final ToggleButton useMobileToggleButton
                =   (ToggleButton)layout.findViewById(R.id.settings_advanced_use_mobile_network_toggle);
            useMobileToggleButton.setChecked(mobileNetworkAvailable);
            
            // The SIP fields are filled from the controller even in NGN mode, so switching the
            // toggle shows the current SIP values.
            final EditText sipServerAddressEdit
                =   (EditText)layout.findViewById(R.id.settings_advanced_sipserver_address_edit);
            sipServerAddressEdit.setText(controller.getSipServer());
            sipServerAddressEdit.setMaxWidth(sipServerAddressEdit.getWidth());

            final EditText sipPhoneNumberEdit
                =   (EditText)layout.findViewById(R.id.settings_advanced_sip_phone_number_edit);
            sipPhoneNumberEdit.setText(controller.getSipNumber());
            sipPhoneNumberEdit.setMaxWidth(sipPhoneNumberEdit.getWidth());

            final EditText sipUserNameEdit
                =   (EditText)layout.findViewById(R.id.settings_advanced_sip_username_edit);
            sipUserNameEdit.setText(controller.getSipUser());
            sipUserNameEdit.setMaxWidth(sipUserNameEdit.getWidth());

            final EditText sipPasswordEdit
                =   (EditText)layout.findViewById(R.id.settings_advanced_sip_password_edit);
            sipPasswordEdit.setText(controller.getSipPassword());
            sipPasswordEdit.setMaxWidth(sipPasswordEdit.getWidth());

            final EditText sipDomainEdit
                =   (EditText)layout.findViewById(R.id.settings_advanced_sip_domain_edit);
            sipDomainEdit.setText(controller.getSipDomain());
            sipDomainEdit.setMaxWidth(sipDomainEdit.getWidth());

            final EditText etSipLocalPort
                =   (EditText)layout.findViewById(R.id.settings_advanced_sip_local_port_edit);
            etSipLocalPort.setText(Integer.toString(controller.getSipLocalPort()));
            etSipLocalPort.setMaxWidth(etSipLocalPort.getWidth());

            final EditText etSipServerPort
                =   (EditText)layout.findViewById(R.id.settings_advanced_sip_server_port_edit);
            etSipServerPort.setText(Integer.toString(controller.getSipServerPort()));
            etSipServerPort.setMaxWidth(etSipServerPort.getWidth());

            final Spinner sipRegisterExpireSpinner
                =   (Spinner)layout.findViewById(R.id.settings_advance_sip_register_expire_time_spinner);

            final Spinner serviceTypeSpinner
                =   (Spinner)layout.findViewById(R.id.settings_advanced_service_type_spinner);

            final Spinner uriSchemeSpinner
                =   (Spinner)layout.findViewById(R.id.settings_advanced_uri_scheme_spinner);

            final Spinner certTypeSpinner
                =   (Spinner)layout.findViewById(R.id.settings_advanced_cert_type_spinner);

            final LinearLayout certFileName
                =   (LinearLayout)layout.findViewById(R.id.settings_advanced_cert_file_name);
            // SerializableEditText lets this field travel through a Bundle to the file browser
            // dialog, which writes the chosen path into it.
            final SerializableEditText   tlsCertFileName
                =   (SerializableEditText)layout.findViewById(R.id.settings_advanced_cert_file_name_edit);
            tlsCertFileName.setText(controller.getCertFileName());
            // Places the cursor after the last character of the loaded name.
            tlsCertFileName.setSelection(controller.getCertFileName().length());
            tlsCertFileName.setMaxWidth(tlsCertFileName.getWidth());
            
            final Button certSelectButton
                =   (Button)layout.findViewById(R.id.settings_advanced_cert_select_button);

            final LinearLayout certPass
                =   (LinearLayout)layout.findViewById(R.id.settings_advanced_cert_pass);
            final EditText  tlsCertPass
                =   (EditText)layout.findViewById(R.id.settings_advanced_cert_pass_edit);
            tlsCertPass.setText(controller.getCertPass());
            tlsCertPass.setMaxWidth(tlsCertPass.getWidth());
            
            final Spinner mediaTransportSpinner
                =   (Spinner)layout.findViewById(R.id.settings_advanced_media_transport_spinner);

            final LinearLayout layoutMediaCryptoType
                =   (LinearLayout)layout.findViewById(R.id.settings_advanced_media_crypto_type_layout);    

            final Spinner mediaCryptoSpinner
                =   (Spinner)layout.findViewById(R.id.settings_advanced_media_crypto_type_spinner);

			// Keep the SIP domain in step with the server address while both hold the same text.
			sipServerAddressEdit.addTextChangedListener(new TextWatcher() {
                // Recorded before each edit and consumed after it. Example: server and domain both
                // "abc", typing "d" into the server makes the domain "abcd" as well; once the
                // domain is changed to something else, later server edits no longer touch it.
                private boolean isSameText
                    =   false;
                @Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Compares against the server text as it was before this edit, so the domain
                    // follows only while the two were identical.
                    if (sipDomainEdit.getText().toString().equals(s.toString())) {
                        this.isSameText 
                            =   true;

                    }
                    else {
                        this.isSameText
                            =   false;

                    }
                }

				@Override
				public void afterTextChanged(Editable s) {
					// setText on the domain field does not fire this watcher, which is attached to
					// the server field only, so there is no loop.
					if(this.isSameText) {
						sipDomainEdit.setText(s);
					}
				}
			});

    		// Validates the local port when the field loses focus: non-numeric text, including an
    		// empty field, or a value outside 0 to 65535 is replaced with the controller's stored
    		// port and an invalid-port toast is shown.
    		etSipLocalPort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            	public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        try {
                    	    int localPortNumber
                    	        =   Integer.parseInt(etSipLocalPort.getText().toString());

    	                    if (localPortNumber < MinSipPort || localPortNumber > MaxSipPort) {
        	                    throw new NumberFormatException();
        	                }

                        }
                        catch (NumberFormatException e) {
                            etSipLocalPort.setText(""+controller.getSipLocalPort());
    
                            LivyTalkResult.showErrorToast(SettingCategory.this.mActivity.getApplicationContext(), LivyTalkResult.INVALID_PORT_NUMBER);
                        }
                    }
                }
            });

    		// Same check for the NGN port, except an empty field is accepted, since empty is how
    		// an unset port (stored as 0) is shown and saved.
    		etNgnLocalPort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            	public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        try {
                    	    String  strNgnPort
                    	        =   etNgnLocalPort.getText().toString();
    	                    if (!strNgnPort.isEmpty()) {
                            
                    	        int localPortNumber
                    	            =   Integer.parseInt(strNgnPort);

        	                    if (localPortNumber < MinSipPort || localPortNumber > MaxSipPort) {
            	                    throw new NumberFormatException();
            	                }
    	                    }

                        }
                        catch (NumberFormatException e) {
                            etNgnLocalPort.setText(""+controller.getNgnLocalPort());
    
                            LivyTalkResult.showErrorToast(SettingCategory.this.mActivity.getApplicationContext(), LivyTalkResult.INVALID_PORT_NUMBER);
                        }
                    }
                }
            });
            
            // Same focus-loss check for the SIP server port, reverting to the controller's stored
            // server port on bad input.
            etSipServerPort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        try {
                            
                            int serverPortNumber
                                =   Integer.parseInt(etSipServerPort.getText().toString());
                            if (serverPortNumber < MinSipPort || serverPortNumber > MaxSipPort) {
                                throw new NumberFormatException();
                            }

                        }
                        catch (NumberFormatException e) {
                            etSipServerPort.setText(""+controller.getSipServerPort());
                            LivyTalkResult.showErrorToast(SettingCategory.this.mActivity.getApplicationContext(), LivyTalkResult.INVALID_PORT_NUMBER);
                        }
                    }
                }
            });
            
            // Moves the cursor to the end after every change, including the path written in by the
            // file browser, so the end of a long path stays visible.
            tlsCertFileName.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    tlsCertFileName.setSelection(tlsCertFileName.getText().toString().length());
                }
            });

            // The edit view itself is placed in the Bundle, and createSelectFileDialog takes it
            // back out under the same string-resource key as its target field.
            certSelectButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    Bundle  bundle
                        =   new Bundle();

					bundle.putSerializable(getString(R.string.serializable), tlsCertFileName);

                    SettingCategory.this.getMainActivity().showDialog(SettingCategory.SelectFile, bundle);
                }
            });

            // The service-type spinner offers two entries: position 0 maps to UDP and position 1
            // to TLS.
            List<String>  ar_TlsTypes
                =   new ArrayList<String>();
            Resources resources
                =   this.mActivity.getResources();
            Collections.addAll(ar_TlsTypes, resources.getStringArray(R.array.generic_sip_type));

            // Only a stored UDP type selects row 0; every other stored type, including the TCP
            // variants, shows row 1.
            int index
                =   (controller.getServiceType().toValue() == CallConstants.GenericSipServiceType.GENERIC_SIP_UDP.toValue()) ? 0 : 1;
            SettingCategory.this.setupSpinner(serviceTypeSpinner, ar_TlsTypes, index);

            // Runs when the user changes the service type. It maps the position to UDP or TLS,
            // updates the visible sections, swaps default ports (5061 to 5060 for UDP, 5060 to
            // 5061 for TLS) while leaving custom ports, and sets the media transport to RTP for
            // UDP or SRTP for TLS. Bad port text only shows a toast here; the OK handler rejects
            // it later.
            final AdapterView.OnItemSelectedListener sipTransportListener
                =   new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            CallConstants.GenericSipServiceType serviceType
                                =   CallConstants.GenericSipServiceType.GENERIC_SIP_UDP;

                            switch (position) {
                            case 0:
		                        serviceType
                                    =   CallConstants.GenericSipServiceType.GENERIC_SIP_UDP;
                                break;
                            case 1:
                            default:
		                        serviceType
                                    =   CallConstants.GenericSipServiceType.GENERIC_SIP_TLS;
                                break;
                            }

                            // Uses the toggle's live state, so the section layout matches the
                            // dialog rather than the stored NGN flag.
                            SettingCategory.this.updateLayout(toggle.isChecked(), serviceType, layout);

                            switch (serviceType) {
                            case GENERIC_SIP_UDP:
                            case GENERIC_SIP_TCP:
                                {
    		                        try {
                                
                                        int localPort
                                            =   Integer.parseInt(etSipLocalPort.getText().toString());

                                        // Only the exact TLS default is swapped; for example 5070
                                        // stays 5070 when switching to UDP.
                                        if (localPort == SipPort_TLS) {

                                            etSipLocalPort.setText(""+SipPort_UDP);
                                        }
                                        else if ((localPort < MinSipPort) || (localPort > MaxSipPort)) {
                    	                    throw new NumberFormatException();
            	                        }
                                    }
                                    catch (NumberFormatException e) {
                                        LivyTalkResult.showErrorToast(SettingCategory.this.mActivity.getApplicationContext(), LivyTalkResult.INVALID_PORT_NUMBER);
                                    }

                                    try {
		                                int serverPort
	                                        =	Integer.parseInt(etSipServerPort.getText().toString());

                                        if (serverPort == SipPort_TLS) {

                                            etSipServerPort.setText(""+SipPort_UDP);
                                            
                                        }
        		                        else if ((serverPort < MinSipPort) || (serverPort > MaxSipPort)) {
	                    	                throw new NumberFormatException();
            	                        }                                		
                                    }
                                    catch (NumberFormatException e) {
                                        LivyTalkResult.showErrorToast(SettingCategory.this.mActivity.getApplicationContext(), LivyTalkResult.INVALID_PORT_NUMBER);
                                    }

                                    // Selecting RTP also fires the media transport listener, which
                                    // hides the crypto-type row.
                                    mediaTransportSpinner.setSelection(CallConstants.MediaTransport.RTP.toValue());

                                }
                                break;
                            case GENERIC_SIP_TLS:
                            case GENERIC_SIP_TCP_TLS:
                                {
    		                        try {
                                
                                        int localPort
                                            =   Integer.parseInt(etSipLocalPort.getText().toString());

                                        // Mirror of the UDP branch: an exact 5060 becomes 5061,
                                        // and any other value in range is kept.
                                        if (localPort == SipPort_UDP) {

                                            etSipLocalPort.setText(""+SipPort_TLS);
                                        }
                                        else if ((localPort < MinSipPort) || (localPort > MaxSipPort)) {
                    	                    throw new NumberFormatException();
            	                        }
                                    }
                                    catch (NumberFormatException e) {
                                        LivyTalkResult.showErrorToast(SettingCategory.this.mActivity.getApplicationContext(), LivyTalkResult.INVALID_PORT_NUMBER);
                                    }

                                    try {
		                                int serverPort
	                                        =	Integer.parseInt(etSipServerPort.getText().toString());

                                        if (serverPort == SipPort_UDP) {

                                            etSipServerPort.setText(""+SipPort_TLS);
                                            
                                        }
        		                        else if ((serverPort < MinSipPort) || (serverPort > MaxSipPort)) {
	                    	                throw new NumberFormatException();
            	                        }                                		
                                    }
                                    catch (NumberFormatException e) {
                                        LivyTalkResult.showErrorToast(SettingCategory.this.mActivity.getApplicationContext(), LivyTalkResult.INVALID_PORT_NUMBER);
                                    }

                                    // Reassigned to the controller's stored type, so the scheme
                                    // choice below depends on what was saved before, not on the
                                    // selection just made.
                                    serviceType
                                        =   controller.getServiceType();

                                    switch (serviceType) {
                                    case GENERIC_SIP_UDP:
                                    case GENERIC_SIP_TCP:
                                        {
                                            // When the stored type is plain UDP or TCP there is no
                                            // saved TLS scheme, so position 1 is preselected.
                                            uriSchemeSpinner.setSelection(1);
                                        }
                                        break;
                                    case GENERIC_SIP_TLS:
                                    case GENERIC_SIP_TCP_TLS:
                                        {
                                            // Spinner positions are the UriScheme value minus one,
                                            // matching the position + 1 used when the OK handler
                                            // saves.
                                            uriSchemeSpinner.setSelection(controller.getUriScheme().toValue() - 1);
                                        }
                                        break;
                                    }

                                    // Selecting SRTP makes the media transport listener show the
                                    // crypto-type row.
                                    mediaTransportSpinner.setSelection(CallConstants.MediaTransport.SRTP.toValue());

                                }
                                break;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };

            // The initial selection event is skipped; the transport listener is installed afterwards.
            serviceTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                        // Spinner selections are delivered after layout, so setupSpinner's initial
                        // setSelection arrives here. This placeholder absorbs that first callback
                        // and then installs the real listener; without it, opening the dialog
                        // would run the port swap and reset the media transport on unchanged data.
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            serviceTypeSpinner.setOnItemSelectedListener(sipTransportListener);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

            List<String>    ar_Scheme
                =   new ArrayList<String>();
            Collections.addAll(ar_Scheme, this.mActivity.getResources().getStringArray(R.array.uri_scheme));
            // The UriScheme value minus one gives the spinner position, the same mapping used by
            // the transport listener.
            index
                =   controller.getUriScheme().toValue() - 1;
            SettingCategory.this.setupSpinner(uriSchemeSpinner, ar_Scheme, index);

            List<String>    ar_CertType
                =   new ArrayList<String>();
            Collections.addAll(ar_CertType, this.mActivity.getResources().getStringArray(R.array.cert_format_type));
            // The certificate type is fixed at PEM and the spinner is disabled, so the listener
            // below only runs for this initial selection and leaves the file name and password
            // rows visible.
            index
                =   CallConstants.CertFormatType.PEM.toValue();
            SettingCategory.this.setupSpinner(certTypeSpinner, ar_CertType, index);
            certTypeSpinner.setEnabled(false);

            certTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Maps the position to a format type; types that check a certificate show the
                    // file and password rows, while NO_CHECK and SYSTEM hide them.
                    switch (CallConstants.CertFormatType.valueOf(position)) {

                    case PEM:
                    case ASN1:
                    case PKCS7_ASN1:
                    case PKCS7_PEM:
                    case PKCS12:
                        {
                            certFileName.setVisibility(View.VISIBLE);
                            certPass.setVisibility(View.VISIBLE);
                        }
	                    break;
                    case NO_CHECK:
                    case SYSTEM:
                        {
                            certFileName.setVisibility(View.GONE);
                            certPass.setVisibility(View.GONE);
                        }
	                    break;
                    default:
                        {
                            certFileName.setVisibility(View.VISIBLE);
                            certPass.setVisibility(View.VISIBLE);
                        }
                    }
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The expire-time strings are parsed as integers both here and in the OK handler, so
            // every entry in the array must be numeric.
            final List<String> ar_ExpireTimer
                =   new ArrayList<String>();
            Collections.addAll(ar_ExpireTimer, this.mActivity.getResources().getStringArray(R.array.sip_register_expire_time));

            int cacheTime
                =   controller.getSipRegisterExpireTimer();
            // The loop stops at the entry equal to the stored timer; when nothing matches, index
            // ends equal to the list size.
            for (index = 0; index < ar_ExpireTimer.size(); index++) {
                if (cacheTime == Integer.parseInt(ar_ExpireTimer.get(index))) {

                    break;
                }
            }
            SettingCategory.this.setupSpinner(sipRegisterExpireSpinner, ar_ExpireTimer, index);

            List<String>    ar_TransportType
                =   new ArrayList<String>();
            Collections.addAll(ar_TransportType, this.mActivity.getResources().getStringArray(R.array.media_transport_type));
            index
                =   controller.getMediaTransport().toValue();
            SettingCategory.this.setupSpinner(mediaTransportSpinner, ar_TransportType, index);

            // The crypto-type row is visible only for SRTP; RTP and any other value hide it.
            mediaTransportSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            switch (CallConstants.MediaTransport.valueOf(position)) {
                            case RTP:
                                layoutMediaCryptoType.setVisibility(View.GONE);
                                break;
                            case SRTP:
                                layoutMediaCryptoType.setVisibility(View.VISIBLE);
                                break;
                            default:
                                layoutMediaCryptoType.setVisibility(View.GONE);
                                break;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                });
        
            // Preselects the stored media crypto by its value used as a spinner position, and the
            // OK handler saves the position back through MediaCrypto.valueOf.
            List<String>    ar_TransportCryptoType
                =   new ArrayList<String>();
            Collections.addAll(ar_TransportCryptoType, this.mActivity.getResources().getStringArray(R.array.media_crypto_type));
            index
                =   controller.getMediaCrypto().toValue();
            SettingCategory.this.setupSpinner(mediaCryptoSpinner, ar_TransportCryptoType, index);


            // The form is wrapped in a ScrollView so that every section stays reachable when the
            // form is taller than the dialog.
            ScrollView  scrollView
                =   new ScrollView(this.mActivity);

            scrollView.addView(layout);

            // The positive button gets a null listener here because a builder-supplied listener
            // would dismiss the dialog before validation; the real handler is attached in onShow.
            advancedSettingDialog
                =   new AlertDialog.Builder(this.mActivity)
                        .setView(scrollView)
                        .setTitle(infoLabel)
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                        
            // The positive button is rebound on show so that invalid input keeps the dialog open.
            DialogInterface.OnShowListener  showListener
                =   new DialogInterface.OnShowListener() {

                        // getButton returns the button only after the dialog has been created and
                        // shown, which is why the handler is attached here.
                        @Override
                        public void onShow(final DialogInterface dialog) {
                            advancedSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Without the phone permission it requests it and returns, keeping
                                // the dialog open so OK can be pressed again once the permission
                                // is granted.
                                if ((SettingCategory.this.mActivity != null) 
                                    && !AppUtils.isPermissionSufficient(SettingCategory.this.mActivity, AppUtils.REQUEST_ID_PERMISSIONS_PHONE)) {
                                    AppUtils.checkAndRequestPermissions(SettingCategory.this.mActivity, AppUtils.REQUEST_ID_PERMISSIONS_PHONE);
                                    return;
                                }

                                boolean     isNgn
                                    =   toggle.isChecked();

                                String  extensionNumber
                                    =   extensionNumberEdit.getText().toString();

                                boolean isMobileNetworkAvailable
                                    =   useMobileToggleButton.isChecked();

                                String  sipServerAddress
                                    =   sipServerAddressEdit.getText().toString();

                                String  sipNumber
                                    =   sipPhoneNumberEdit.getText().toString();

                                String  sipUser
                                    =   sipUserNameEdit.getText().toString();

                                String  sipPassword
                                    =   sipPasswordEdit.getText().toString();

                                String  sipDomain
                                    =   sipDomainEdit.getText().toString();

                                // The selected spinner position indexes the same string list used
                                // to fill the spinner, so the parsed value is the shown number of
                                // seconds.
                                int sipRegisterExpireTimer
                                    =   Integer.parseInt(ar_ExpireTimer.get(sipRegisterExpireSpinner.getSelectedItemPosition()));

                                // Position 0 saves UDP and any other position saves TLS, the same
                                // two-way mapping used when the spinner was filled.
                                int serviceTypeOrd
                                    =   0;
                                switch (serviceTypeSpinner.getSelectedItemPosition()) {
                                case 0:
		                            serviceTypeOrd
                                        =   CallConstants.GenericSipServiceType.GENERIC_SIP_UDP.toValue();
                                    break;
                                case 1:
                                default:
		                            serviceTypeOrd
                                        =   CallConstants.GenericSipServiceType.GENERIC_SIP_TLS.toValue();
                                    break;
                                }

                                // UDP always saves SUPREE_SIPURISCHEME_BY_TRANSPORT and ignores
                                // the scheme spinner; TLS saves the spinner position plus one.
                                int uriSchemeOrd
                                    =   0;
                                if (serviceTypeOrd == CallConstants.GenericSipServiceType.GENERIC_SIP_UDP.toValue()) {
                                    uriSchemeOrd
                                        =   CallConstants.UriScheme.SUPREE_SIPURISCHEME_BY_TRANSPORT.toValue();
                                }
                                else {
                                    uriSchemeOrd
                                        =   uriSchemeSpinner.getSelectedItemPosition() + 1;
                                }

                                int certTypeOrd
                                    =   certTypeSpinner.getSelectedItemPosition();

                                String  certFileName
                                    =   tlsCertFileName.getText().toString();

                                String  certPass;
                                certPass
                                    =   tlsCertPass.getText().toString();

                                int mediaTransportTypeOrd
                                    =   mediaTransportSpinner.getSelectedItemPosition();
                                int mediaTransportCryptoTypeOrd
                                    =   mediaCryptoSpinner.getSelectedItemPosition();

                                // Stays false unless the chosen branch completes every check; only
                                // a true value leads to saving and dismissing.
                                boolean isValidParam
                                    =   false;

                                int localport
                                    =   0;

                                int serverPort
                                    =   0;

                                int ngnPort
                                    =   0;

                                final String EMPTY
                                    =   "";

                                // The NGN path validates only the NGN port, where empty means 0.
                                // The SIP path checks server address, number and domain for
                                // emptiness in that order, showing the first failing toast, and
                                // only then parses both ports.
                                if (isNgn) {

                                        try {

                                            String  strNgnLocalPort
                                                =   etNgnLocalPort.getText().toString();

                                            if (strNgnLocalPort.isEmpty()) {
                                                ngnPort
                                                    =   0;
                                            }
                                            else {
                                                ngnPort
                                                    =   Integer.parseInt(strNgnLocalPort);

                                                if ((ngnPort < MinSipPort) || (ngnPort > MaxSipPort)) {
                                                    throw new NumberFormatException();
                                                }
                                            }

                                            isValidParam
                                                =   true;

                                        }
                                        catch (NumberFormatException e) {
                                            SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.INVALID_PORT_NUMBER);
                                        }

                                }
                                else {

                                        // getText().toString() does not return null, so in
                                        // practice these checks reject only empty strings.
                                        if (EMPTY.equals(sipServerAddress) || (sipServerAddress == null)) {

                                            SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.INVALID_SIP_SERVER_ADDRESS);
                                        }

                                        else if (EMPTY.equals(sipNumber) || (sipNumber == null)) {

                                            SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.EMPTY_TELEPHONE_NUMBER_ERROR);
                                        }


                                        else if (EMPTY.equals(sipDomain) || (sipDomain == null)) {

                                            SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.INVALID_SIP_DOMAIN);
                                        }

                                    else {

		                                try {
			                                localport
                                                =	Integer.parseInt(etSipLocalPort.getText().toString());

                                    	    if ((localport < MinSipPort) || (localport > MaxSipPort)) {

                                        	    throw new NumberFormatException();
                	                        }

                                            // Set only after the local port passes; a failing
                                            // server port below resets it, so both ports must pass
                                            // for the save to happen.
                                            isValidParam
                                                =   true;
            		                    }

                                        catch (NumberFormatException e) {

                                            SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.INVALID_PORT_NUMBER);
                                        }
                 
		                                try {
			                                serverPort
                                                =	Integer.parseInt(etSipServerPort.getText().toString());

                                    	    if ((serverPort < MinSipPort) || (serverPort > MaxSipPort)) {

                                        	    throw new NumberFormatException();
                	                        }
            		                    }

                                        catch (NumberFormatException e) {

                                            SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.INVALID_PORT_NUMBER);

                                            // Clears the flag even when the local port passed, so
                                            // a bad server port alone blocks saving.
                                            isValidParam
                                                =   false;
                                        }
                                    }
                                }

                                // On save the list's click listener is swapped for the error
                                // listener, so row taps show INVALID_STATE until
                                // onChangeCallControllerState calls setListener again. Dismissing
                                // then runs the dismiss listener, which restarts registration.
                                if (isValidParam) {

                                    try {

                                        SettingCategory.this.setParamsAdvanceSetting(isNgn,
                                            extensionNumber,
                                            sipServerAddress,
                                            serviceTypeOrd,
                                            uriSchemeOrd,
                                            mediaTransportTypeOrd,
                                            mediaTransportCryptoTypeOrd,
                                            certFileName,
                                            certPass,
                                            certTypeOrd,
                                            sipNumber,
                                            sipUser,
                                            sipPassword,
                                            localport,
                                            ngnPort,
                                            serverPort,
                                            sipRegisterExpireTimer,
                                            sipDomain,
                                            isMobileNetworkAvailable);

                                        {
				                            SettingCategory.this.getListView().setOnItemClickListener(SettingCategory.this.onItemClickErrorListener);

                                            advancedSettingDialog.dismiss();
                                        }

                                    }
                                    catch(RuntimeException e) {
                                        // A RuntimeException from any controller setter shows a
                                        // save-error toast and leaves the dialog open, since
                                        // dismiss is skipped.
                                        e.printStackTrace();

                                        SettingCategory.this.mActivity.showErrorToast(LivyTalkResult.SETTING_SAVE_ERROR);
                                    }
                                    catch(Exception e) {
                                        // Other exceptions are only logged and also leave the
                                        // dialog open.
                                        e.printStackTrace();
                                    }
                                }
                            }

                            });
                            
                        }
                    };
            
            advancedSettingDialog.setOnShowListener(showListener);
            
            // Runs for both OK and cancel. It drops the cached dialog so the next opening reloads
            // from the controller, then restarts registration with whatever is stored now.
            advancedSettingDialog.setOnDismissListener(
                new OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
    
                        SettingCategory.this.mActivity.removeDialog(SettingCategory.AdvanceSetting);
                        CallController controller
                            =   SettingCategory.this.mActivity.getCallController();
                        // Skipping stopRegister when already STOPPED avoids reporting an error for
                        // a stop that has nothing to stop.
                        if (controller.getCallControllerState() != CallConstants.ControllerState.STOPPED) {
                            CallConstants.Result result = controller.stopRegister();
                            if (result != CallConstants.Result.SUCCESSFUL) {
                                SettingCategory.this.mActivity.showErrorToast(result);
                            }
                        }
                        // startRegister runs even when the stop above failed; each failure shows
                        // its own toast.
                        CallConstants.Result result = controller.startRegister();
                        if (result != CallConstants.Result.SUCCESSFUL) {
                            SettingCategory.this.mActivity.showErrorToast(result);
                        }
                    }
                });

            // Sets the initial section visibility from the stored NGN flag and service type before
            // the dialog is first shown.
            this.updateLayout(isNgn, controller.getServiceType(), layout);

			// Keeps the soft keyboard hidden when the dialog opens, until a field is tapped.
			advancedSettingDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Back and outside touches do not close the dialog, so it closes only through its
            // buttons and the dismiss listener always follows one of them.
            advancedSettingDialog.setCancelable(false);

            // Registration is stopped while the settings are being edited. If that fails the
            // method returns null and no dialog is shown, and registration is left untouched.
            CallConstants.Result result = this.mActivity.getCallController().stopRegister();

            if (result != CallConstants.Result.SUCCESSFUL) {

                this.mActivity.showErrorToast(result);

                return null;
            }

        }
        catch (Exception e) {

            // Any exception while building the dialog returns null, leaving registration as it
            // was, because the stop call comes last.
            e.printStackTrace();

            return null;
        }

        return advancedSettingDialog;
	}

    /**
     * Refreshes the browser after a navigation. A path that is not an existing directory leaves
     * the list unchanged, while the header shown by the caller already holds the new path.
     */
    private void updateDirectory() {

        File file = FileUtils.createFile(this.mDirectoryPath);
        if (file != null && file.exists() && file.isDirectory()) {
            // Clearing and refilling the same list object keeps the adapter and the click handler
            // bound to it, and notifyDataSetChanged then redraws the list.
            mListFilesAnddirectories.clear();
            List<Item> _listFileAndDir = getItems(this.mDirectoryPath);
            mListFilesAnddirectories.addAll(_listFileAndDir);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists the entries of dirPath. It offers a parent entry unless the current directory is
     * SDCARD_DIR, lists every subdirectory, and lists only those files whose extension matches an
     * entry of R.array.certificate_file_extension. It returns directories first, then files, each
     * group sorted by name, and a missing or unreadable directory gives just the parent entry.
     */
    private List<Item> getItems(String dirPath) {
        List<Item> items = new ArrayList<Item>();
        // Compares mDirectoryPath, not dirPath; both callers pass mDirectoryPath, so the two
        // agree.
        if (!mDirectoryPath.equals(SDCARD_DIR)) {
            items.add(0, new Item(PARENT_PATH, mDirectoryPath, false));
        }

        try {
            File file = FileUtils.createFile(dirPath);
            if (file == null || !file.exists() || !file.isDirectory()) {
                return items;
            }
            // listFiles returns null when the path cannot be listed, which is handled the same way
            // as an empty result.
            File[] files = file.listFiles();
            if (files == null) {
                trace(dirPath + " has no file!");
                return items;
            }

            for (File f : files) {
                if (f == null) {
                    continue;
                }
                String fileName = f.getName();
                if (f.isFile()) {
                    String[] extArray = mActivity.getResources()
                                            .getStringArray(R.array.certificate_file_extension);
                    String filePath = f.getAbsolutePath();
                    // The extension is the text after the last dot of the full path and is matched
                    // exactly and with case, so "ca.PEM" does not match "pem". With no dot at all,
                    // lastIndexOf gives -1 and the whole path is compared.
                    String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1);
                    for (int i=0; i<extArray.length; i++) {
                        if (fileExt.equals(extArray[i])) {
                            items.add(new Item(fileName, f.getAbsolutePath(), f.isFile()));
                        }
                    }
                } else {
                    items.add(new Item(fileName, f.getAbsolutePath(), f.isFile()));
                }
            }
        } catch (Exception e) {
            // An unreadable directory leaves the list as collected so far.
        }
        // Directories sort before files, then names compare with String.compareTo, which puts
        // uppercase before lowercase. The "../" entry is a directory, and '.' sorts before digits
        // and letters, so it usually comes first.
        Collections.sort(items, new Comparator<Item>() {
            public int compare(Item item, Item t1) {
                if (item.mIsFile && !t1.mIsFile) {
                    return 1;
                }
                if (!item.mIsFile && t1.mIsFile) {
                    return -1;
                }
                return item.toString().compareTo(t1.toString());
            }
        });
        return items;
    }


    /**
     * Opens the certificate browser for the given target field. Tapping a file closes the browser
     * and writes the directory plus separator plus name into that field. Tapping a directory or
     * the parent entry changes mDirectoryPath and reloads the list in place.
     */
    private Dialog createSelectFileDialog(final SerializableEditText fet_certfile)
	{
        trace("createSelectFileDialog >>");

        LayoutInflater  inflater
            =   LayoutInflater.from(this.mActivity);

        View    layoutView
            =   inflater.inflate(R.layout.file_browser_layout, null);

        // On versions after Q, each opening starts in the app's own Documents directory. That
        // differs from SDCARD_DIR, so a parent entry is offered from the start.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            this.mDirectoryPath = this.getMainActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        }

        final TextView    tv_directory
            =   (TextView)layoutView.findViewById(R.id.tv_directory_path);
        tv_directory.setText(displayFilePath(mDirectoryPath));

        ListView    listView
            =   (ListView)layoutView.findViewById(R.id.lv_files);
        // A fresh list and adapter are made on each opening, and updateDirectory later refreshes
        // this pair.
        mListFilesAnddirectories
            =   new ArrayList<Item>();
        List<Item>   _listFileAndDir
            =   getItems(this.mDirectoryPath);
        mListFilesAnddirectories.addAll(_listFileAndDir);

        mListAdapter
			=	new FileListAdapter(this.mActivity, mListFilesAnddirectories);

        listView.setAdapter(mListAdapter);

        // Only a cancel button is added; choosing a file closes the browser from the item click
        // handler instead.
        final  AlertDialog selectFileDialog
            = new AlertDialog.Builder(this.mActivity)
                    .setView(layoutView)
                    .setTitle(R.string.select_file_title)
					.setNegativeButton(android.R.string.cancel, null)
					.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item
                    =   mListFilesAnddirectories.get(position);

                // Files close the browser first and then fill the target field, whose watcher
                // moves the cursor to the end of the new path.
                if(item.mIsFile) {
                	selectFileDialog.dismiss();
                	fet_certfile.setText(mDirectoryPath + File.separator + item.mName);
                } else {
	                if (item.mName.equals(PARENT_PATH)) {
	                        
		                    // Rebuilds the path without its last component. For example
		                    // "/storage/emulated/0/certs" splits into "", "storage", "emulated",
		                    // "0", "certs"; the loop skips the empty first part, adds "storage/"
		                    // and "emulated/", and adds "0" without a separator, giving
		                    // "/storage/emulated/0".
		                    String[] directoryListArr
		                        =   mDirectoryPath.split(File.separator);

		                    mDirectoryPath
		                        =   "/";

		                    // Stops before the last part, which is the one being removed; the
		                    // second-to-last part is appended without a trailing separator.
		                    for (int i = 0; i < directoryListArr.length - 1; i++) {
		        
		                        if (!directoryListArr[i].equals("")) {
		        
		                            if (i != (directoryListArr.length - 2)) {
		        
		                                mDirectoryPath
		                                    +=  (directoryListArr[i] + File.separator);
		                            } else {
		        
		                                mDirectoryPath
		                                    +=  directoryListArr[i];
		                            }
		                        }
		                    }

	                }
	                else {
	                	// Appends the directory name; the entry's own mPath is not used to build
	                	// the new path.
	                	mDirectoryPath += File.separator + item.mName; 
	                }
	
	                // The header shows the shortened form of the new path, and the list then
	                // reloads from the new directory.
	                tv_directory.setText(displayFilePath(mDirectoryPath));
	                updateDirectory();
                }
            }

        });

        // Removing the dialog makes the next certificate-button tap rebuild the browser for the
        // new target field passed in that tap's Bundle.
        selectFileDialog.setOnDismissListener(
            new OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {

                    SettingCategory.this.mActivity.removeDialog(SettingCategory.SelectFile);
                }
            });

        return selectFileDialog;
	}

    // Long paths are shortened to "~" followed by their last four components.
    private String displayFilePath(String filePath) {
        // Example: "/a/b/c/d/e/f" splits into seven parts, more than five, so count starts at 3
        // and the result is "~/c/d/e/f"; "/a/b/c/d" splits into five parts and is returned
        // unchanged.
        String[] splits
            =   filePath.split("/");

        if (splits.length > 5) {
            int count = splits.length - 4;
            String path = "~";
            for (int i=0;i<4;i++,count++) {
                path += "/" + splits[count];
            }
            return path;
        }
        
        return filePath;
    }
    
	/**
	 * Opens the version information screen as its own activity.
	 */
	private void showVersionInfomation() 
	{
        trace("showVersionInfomation >>");

		final Intent intent
            =   new Intent(this.mActivity, VersionInfoActivity.class);

        // FLAG_ACTIVITY_NEW_TASK starts the activity in a new task when none holds it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		this.mActivity.startActivity(intent);
	}
    
	/**
	 * Opens the licence text screen in the same way as the version screen.
	 */
	private void showLicenseText()
	{
        trace("showLicenseText >>");

		final Intent intent
            =   new Intent(this.mActivity, LicenseTextActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );

		this.mActivity.startActivity(intent);
	}

    /**
     * The echo-canceller dialog opens only while the licence is BOUGHT, IN_TRIAL or IN_PROGRESS;
     * any other state shows the trial-expired toast instead.
     */
    private void showEchoCancellerDialog()
    {
        trace("showEchoCancellerDialog >>");
        CallConstants.LicenseState state
            =   this.getCallController().getTrialState();
        switch (state) {
        case BOUGHT:
        case IN_TRIAL:
        case IN_PROGRESS:
            this.getMainActivity().showDialog(SettingCategory.EchoCanceller, null);
            break;
        default:
            this.getMainActivity().showErrorToast(LivyTalkResult.ECHO_CANCELLER_TRIAL_EXPIRED);
            break;
        }
    }

    /**
     * Looks the list up in the activity's current content view on every call, so after
     * onConfigurationChanged replaces the layout it finds the new list.
     */
    private ListView getListView()
    {
        trace("getListView >>");
        return ((ListView)this.getMainActivity().findViewById(R.id.setting_listview));
    }

    /**
     * Shortcut to the activity's string resources, used for every label in this class.
     */
    private String getString(final int resourceId)
    {
        return this.mActivity.getString(resourceId);
    }
    
	/**
	 * Restores the normal row click listener; onChangeCallControllerState calls it to undo the
	 * error listener installed after an advanced-settings save.
	 */
	@Override
	protected void setListener() 
	{
        trace("setListener >>");
        this.getListView().setOnItemClickListener(this.onItemClickListener);
	}

	/**
	 * Routes a row tap by its tag: most tags open the dialog of the same id, ResponceTime and
	 * AutoAnswer require a permission first, LicenseText and Version start activities, and
	 * EchoCanceller checks the licence. Tags matching none of the cases, such as UNKNOWN, do
	 * nothing.
	 */
	private AdapterView.OnItemClickListener onItemClickListener
		=   new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                trace("SettingActivity onItemClick >>");

                // The tag comes from the tapped row, so adding a row means giving it a tag handled
                // both here and in onCreateDialog.
                SettingArrayItem item
				    =	(SettingArrayItem)arg0.getItemAtPosition(arg2);

                int clickTag
				    =	item.getTag();

                // A RuntimeException from any branch is logged, and the tap then has no visible
                // effect.
                try {
                    switch (clickTag) {
				    case SettingCategory.License:
					case SettingCategory.FixedAmount:
					case SettingCategory.RingTone:
                    case SettingCategory.RecordTime:
					case SettingCategory.FileSending:
                    case SettingCategory.TalkTime:
                    case SettingCategory.AdvanceSetting:
                    case SettingCategory.SavePromotionCode:
                        SettingCategory.this.getMainActivity().showDialog(clickTag, null);
						break;
				    // Without the storage permission, the permission is requested and the dialog
				    // is not opened; the user has to tap the row again after granting it.
				    case SettingCategory.ResponceTime:
                        if (!AppUtils.isPermissionSufficient(SettingCategory.this.getMainActivity(), AppUtils.REQUEST_ID_PERMISSIONS_STORAGE)) {
                            AppUtils.checkAndRequestPermissions(SettingCategory.this.getMainActivity(), AppUtils.REQUEST_ID_PERMISSIONS_STORAGE);
                            return;
                        }
                        SettingCategory.this.getMainActivity().showDialog(clickTag, null);
						break;
                    case SettingCategory.LicenseText:
                        SettingCategory.this.showLicenseText();
						break;
                    case SettingCategory.Version:
                        SettingCategory.this.showVersionInfomation();
						break;
                    case SettingCategory.EchoCanceller:
                        SettingCategory.this.showEchoCancellerDialog();
						break;
					// Same request-then-return pattern as above, using permission request id 12
					// instead of a named constant.
					case SettingCategory.AutoAnswer:
						if (!AppUtils.isPermissionSufficient(SettingCategory.this.getMainActivity(), 12)) {
							AppUtils.checkAndRequestPermissions(SettingCategory.this.getMainActivity(), 12);
							return;
						}
						SettingCategory.this.getMainActivity().showDialog(clickTag, null);
						break;
					}

                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.e(Tag, "Setting Failed.");
                }
                trace("SettingActivity onItemClick <<");
			}
		};

	/**
	 * Installed after an advanced-settings save, so every row tap shows INVALID_STATE until
	 * setListener puts the normal listener back.
	 */
	private AdapterView.OnItemClickListener onItemClickErrorListener
		=   new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                SettingCategory.this.mActivity.showErrorToast(CallConstants.Result.INVALID_STATE);
			}
		};


	/**
	 * Rebuilds every row in a fixed order into the shared list. The fixed-amount row appears only
	 * when the stored time is positive, and the promotion-code row only when the licence is not
	 * BOUGHT. If a builder throws, the rows added before it remain and the rest are missing.
	 */
	private void createAllItems() 
	{
        trace("createAllItems >>");
		try {
			// Clearing first keeps repeated rebuilds from appending duplicate rows.
			if(!mSettingItems.isEmpty()) {
		        trace("mSettingItems is not empty.");
				mSettingItems.clear();
			}

            mSettingItems.add(createLicenseStateItem());
            SharedPreferences sharedPreferences = this.mActivity.getSharedPreferences("HIKARI_SHARED_PREFERENCE", Context.MODE_PRIVATE);
            // Both fixed values are positive and the missing-key default is East, so the row is
            // hidden only when some other code stores zero or less.
            boolean ceck = sharedPreferences.getInt("HIKARI_SETTINGS_FIXED_AMOUNT_TIME", FixedAmountTimeEast) > 0;
            if (ceck) {
            	mSettingItems.add(createFixedAmountItem());
            }
            mSettingItems.add(createEchoCancellerItem());
            mSettingItems.add(createRingToneItem());
            mSettingItems.add(createAutoAnswerItem());
			mSettingItems.add(createResponseTimeToAnswerSettingItem());
            mSettingItems.add(createRecordTimeItem());
            mSettingItems.add(createFileSendImageItem());
            mSettingItems.add(createTotalTalkTimeItem());
            mSettingItems.add(createAdvancedSettingItem());
            mSettingItems.add(createLicenseTextItem());
            // The version row is the only checked exception source; when it fails, the
            // promotion-code row is not added.
            mSettingItems.add(createVersionItem());
            {
                if (CallConstants.LicenseState.BOUGHT != getCallController().getTrialState()) {
                    mSettingItems.add(createSavingPromotionCodeItem());
                }
            }

		} catch(NullPointerException e) {
			// A NullPointerException, for instance from a null controller in one of the builders,
			// is logged and rethrown to the caller rather than swallowed like other runtime
			// failures.
			e.printStackTrace();

            throw e;
	    
		} catch (NameNotFoundException e) {
			// Logged only; the list keeps the rows added before the version row.
			e.printStackTrace();

        } catch (RuntimeException e) {

            e.printStackTrace();
        }
        trace("createAllItems <<");
	}

	/**
	 * Re-attaching the same adapter after the rebuild makes the ListView redraw from the refreshed
	 * rows.
	 */
	private void updateAllItems() 
	{
        trace("updateAllItems >>");
		this.createAllItems();
		this.getListView().setAdapter(this.mAdapter);
        trace("updateAllItems <<");
	}
	
	/**
	 * Formats the stored talk time in milliseconds as hours:minutes:seconds. Hours come from
	 * TimeUnit and so are not capped at 24, while "mm:ss" supplies the remaining minutes and
	 * seconds. For example 3,723,000 ms gives "1:02:03", and 90,000,000 ms gives "25:00:00".
	 */
	private String getTotalTalkTime()
	{
        trace("getTotalTalkTime >>");
		final SharedPreferences SP
			=	this.mActivity.getSharedPreferences("HIKARI_SHARED_PREFERENCE", Context.MODE_PRIVATE);
		final long TALK_TIME
			=	SP.getLong("HIKARI_SETTINGS_TALK_TIME", 0L);
		final SimpleDateFormat simpleDateFormat
			=	new SimpleDateFormat("mm:ss");
		// Using UTC keeps the local time-zone offset, including half-hour offsets, from shifting
		// the minutes shown.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return String.format("%d:%s", TimeUnit.MILLISECONDS.toHours(TALK_TIME), simpleDateFormat.format(TALK_TIME));
		
	}

    /**
     * Pushes the advanced-dialog values into the controller. setNgn always runs first. The NGN
     * branch sets only the extension and the NGN local port; the SIP branch sets each remaining
     * field in turn. A failed setter shows its own toast but does not stop the later setters, so a
     * partial save is possible.
     */
    private void setParamsAdvanceSetting(final boolean isNgn,
                                        final String ngnExtensionNumber,
                                        final String sipServerAddress,
                                        final int serviceTypeOrd,
                                        final int uriSchemeOrd,
                                        final int mediaTransportOrd,
                                        final int mediaCryptoOrd,
                                        final String certFileName,
                                        final String certPass,
                                        final int certTypeOrd,
                                        final String sipNumber,
                                        final String sipUser,
                                        final String sipPassword,
                                        final int localPort,
                                        final int ngnLocalPort,
                                        final int sipServerPort,
                                        final int sipRegisterExpireTimer,
                                        final String sipDomain,
                                        final boolean isMobileNetworkAvailable) 
    {
        trace("setParamsAdvanceSetting >>");
        CallController controller
            =   this.getCallController();
        CallConstants.Result   result;
        result
            =   CallConstants.Result.SUCCESSFUL;

        // The NGN flag is saved in both branches, so it takes effect even when a later setter
        // fails.
        result
            =   controller.setNgn(isNgn);

        if (result != CallConstants.Result.SUCCESSFUL) {
            this.mActivity.showErrorToast(result);
        }

        // The NGN branch ignores every SIP field and the mobile-network flag.
        if (isNgn) {

            result
                =   controller.setNgnExtensionNumber(ngnExtensionNumber);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setNgnLocalPort(ngnLocalPort);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }
        }

        else {

            result
                =   controller.setSipServer(sipServerAddress);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            // The ordinal values from the dialog are turned back into enum values here; the
            // service type is only ever UDP or TLS, since the dialog offers just those two.
            result
                =   controller.setServiceType(CallConstants.GenericSipServiceType.valueOf(serviceTypeOrd));

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            // For UDP this receives the by-transport scheme value forced in the OK handler,
            // regardless of the hidden scheme spinner.
            result
                =   controller.setUriScheme(CallConstants.UriScheme.valueOf(uriSchemeOrd));

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setMediaCrypto(CallConstants.MediaCrypto.valueOf(mediaCryptoOrd));

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setMediaTransport(CallConstants.MediaTransport.valueOf(mediaTransportOrd));

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setTlsCertFileName(certFileName);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setTlsCertPass(certPass);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setTlsCertFormatType(CallConstants.CertFormatType.valueOf(certTypeOrd));

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setSipNumber(sipNumber);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setSipUser(sipUser);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setSipPassword(sipPassword);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setSipLocalPort(localPort);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setSipServerPort(sipServerPort);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setSipRegisterExpireTimer(sipRegisterExpireTimer);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            result
                =   controller.setSipDomain(sipDomain);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }

            // The mobile-network flag is saved only on this SIP path.
            result
                =   controller.setMobileNetworkAvailable(isMobileNetworkAvailable);

            if (result != CallConstants.Result.SUCCESSFUL) {
                this.mActivity.showErrorToast(result);
            }
        }
    }
    
 	/**
 	 * Rebuilding on resume picks up changes made outside this pane, such as licence state or talk
 	 * time updated during calls.
 	 */
 	@Override
	public void onResume() {
        trace("onResume >>");
        this.updateAllItems();
	}

	@Override
	public void onPause() {
        trace("onPause >>");
	}

	/**
	 * Repeats the constructor's setup after the activity's content view is replaced; the order
	 * matters because getListView finds the list only after setContentView and setView have run.
	 */
	@Override
	public void onConfigurationChanged() {
        trace("onConfigurationChanged >>");
		// Replacing the layout creates a new ListView, which has no adapter or click listener
		// until the steps below reattach them.
		this.mActivity.setContentView(R.layout.main_frame);

		this.setView();
		this.createAllItems();

		ListView settingList
            =   this.getListView();

		settingList.setAdapter(this.mAdapter);
	
		this.setListener();
	}

	@Override
	protected void onPaneLeave() {
        trace("onPaneLeave >>");
	}

	/**
	 * Maps a dialog id to its builder. UNKNOWN, LicenseText and Version return null because those
	 * rows start activities or do nothing. SelectFile needs its target field in args. Ids not
	 * listed go to Category, and any exception in a builder is logged and returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
        trace("onCreateDialog >>");

        try {
		    switch (id) {
		    case SettingCategory.UNKNOWN:
		        break;
		    case SettingCategory.License:
		        return this.createLicenseStateSettingDialog();

		    case SettingCategory.FixedAmount:
                return this.createFixedAmountSettingDialog();

	    	case SettingCategory.RingTone:
				return this.createRingToneSettingDialog();

            case SettingCategory.ResponceTime:
                return this.createResponseTimeToAnswerSettingDialog();

            case SettingCategory.RecordTime:
                return this.createRecordTimeDialog();

            case SettingCategory.FileSending:
                return this.createFileSendImageSettingDialog();

            case SettingCategory.TalkTime:
                return this.createTotalTalkTimeSettingDialog();

            case SettingCategory.AdvanceSetting:
                return this.createAdvancedSettingDialog();

            case SettingCategory.LicenseText:
                break;

            case EchoCanceller:
                return this.createEchoCancellerSettingDialog();

            case Version:
                break;
                
            // The promotion-code dialog is built by the main activity; it gets no dismiss hook
            // from this class.
            case SavePromotionCode:
                return this.mActivity.createPromotionCodeInputForSavingDialog();

		    case AutoAnswer:
		    	return this.createAutoAnswerDialog();

			case SelectFile:
				// args must hold the SerializableEditText under the string-resource key, which the
				// certificate button supplies; with null args this throws and the method returns
				// null.
				return this.createSelectFileDialog((SerializableEditText)args.getSerializable(getString(R.string.serializable)));
				
			default:
                return super.onCreateDialog(id, args);
		    }

        }
        catch (Exception  e) {

            e.printStackTrace();
        }
		return null;
	}

	/**
	 * Handles results of the two pickers. Anything other than RESULT_OK returns at once without
	 * rebuilding. A ringtone result is resolved to a file path, and a gallery result to an image
	 * path, and each is stored in the controller. A failure shows a toast and clears the stored
	 * path. After an OK result the rows are always rebuilt.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) 
	{
        trace("onActivityResult >>");
        // A cancelled picker leaves both the stored setting and the rows unchanged.
        if (resultCode != Activity.RESULT_OK) {

            Log.e(Tag, "Result is not OK.");
            return;
        }
        
		// A picked URI of null, as when the picker's silent choice is taken, leaves the stored
		// ringtone path as it was.
		if (SettingCategory.RequestCodeRingtonePicker == requestCode) {

		    try {

		        Uri selectedTone
                    =   intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			    if (null != selectedTone) {

    			    // The picker can return the system default placeholder URI; it is resolved to
    			    // the actual default tone so that a real file path can be read.
    			    if (selectedTone.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
    
    				    selectedTone
    					    =	RingtoneManager.getActualDefaultRingtoneUri(this.getMainActivity(), RingtoneManager.TYPE_RINGTONE);
    			    }
    			    
                    String[] columnArr
                        =   { MediaStore.Audio.Media.DATA };

    			    String ringtonePath
                        =   null;

    			    // Reads the DATA column, the file path, because the controller stores
    			    // ringtones as paths that createRingToneItem later matches against MediaStore.
    			    Cursor cursor
                        =   this.mActivity.getContentResolver().query(selectedTone, columnArr, null, null, null);

                    try {
                        // The result of moveToFirst is not checked; an empty cursor makes
                        // getString throw, and the catch below then shows SETTING_RINGTONE_ERROR
                        // and clears the path.
                        cursor.moveToFirst();
    
    			        ringtonePath
                            =   cursor.getString(0);
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                        }
                    }
    
    			    // The stored path is what both createRingToneItem and the ringtone dialog read
    			    // back.
    			    this.getCallController().setRingTonePath(ringtonePath);
			    }
                
            }
            catch (Exception e) {

                e.printStackTrace();

                this.mActivity.showErrorToast(LivyTalkResult.SETTING_RINGTONE_ERROR);

			    this.getCallController().setRingTonePath(null);

            }
	    }
	    else if (SettingCategory.RequestGallery == requestCode) {

            // The gallery branch reads the image's DATA column in the same way and stores it as
            // the path shown in the file-sending row.
            try {
                Uri selectedImageUri
                    =   intent.getData();

                if (null != selectedImageUri) {

                    String[] filePathColumn
                        =   { MediaStore.Images.Media.DATA };

                    Cursor cursor
                        =   mActivity.getContentResolver().query(selectedImageUri, filePathColumn, null,
                                                                 null, null);
                    String  filePath;
                    try {
                        cursor.moveToFirst();

                        filePath
                            =   cursor.getString(0);
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                        }
                    }

			        // This path is decoded into the row thumbnail on the next rebuild.
			        this.getCallController().setVideoFilePath(filePath);
                }
            }
            catch (Exception e) {

                // A failed lookup, a null cursor or an empty cursor clears the stored image path
                // so the row falls back to the pause drawable.
                e.printStackTrace();

                mActivity.showErrorToast(LivyTalkResult.SETTING_IMAGE_ERROR);

			    this.getCallController().setVideoFilePath(null);
            }
        }
        
        // Runs for every OK result, including request codes this class does not handle.
        this.updateAllItems();

        trace("onActivityResult <<");
	}

    /**
     * A controller state change rebuilds rows, since the advanced row shows its extension only in
     * IDLE, and restores the normal click listener replaced after an advanced-settings save.
     */
    @Override
	public void onChangeCallControllerState(CallConstants.ControllerState state, CallConstants.Result result) {
        trace("onChangeCallControllerState >>");
		this.updateAllItems();
		this.setListener();
	}

	/**
	 * Call state changes do not affect any row, so nothing is rebuilt.
	 */
	@Override
	public void onChangeCallState(CallConstants.CallState state,
			CallConstants.Result result) {
        trace("onChangeCallState >>");
	}

	@Override
	public void onCompletePlayAudioFile(CallConstants.Result result) {
        trace("onCompletePlayAudioFile >>");
	}

	@Override
	public void onCompleteRecordingAudio(final CallConstants.Result result) {
        trace("onCompleteRecordingAudio >>");
	}

	/**
	 * The licence row title, the echo-canceller access and the promotion-code row all depend on
	 * the licence state, so an authentication result rebuilds every row.
	 */
	@Override
	public void onCompleteAuthentication(
			final CallConstants.LicenseState licenseState, final CallConstants.Result result) 
	{
        trace("onCompleteAuthentication >>");
        this.updateAllItems();
	}

	/**
	 * Preview changes do not affect this pane.
	 */
	@Override
	public void onChangePreview(SurfaceView view, CallConstants.VideoInputDevice videoDevice) 
	{
        trace("onChangePreview >>");
	}

	/**
	 * Controller errors are not reported from this pane.
	 */
	@Override
	public void onError(CallConstants.Result result) {
        trace("onError >>");
	}
	
    /**
     * Fills a spinner with the given strings and preselects index. The closed spinner truncates at
     * the start, so a long entry keeps its end visible, while the drop-down list uses the standard
     * item layout. setSelection here also triggers an initial selection callback once the spinner
     * is laid out.
     */
    private void setupSpinner(final Spinner spinner, final List<String> genericSipType, int index)
    {
        ArrayAdapter<String> adapter
            =   new ArrayAdapter<String>(spinner.getContext(),
                                         android.R.layout.simple_spinner_item,
                                         genericSipType) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView
                            =   (TextView)view;

                        // Only the closed spinner view is changed; drop-down rows are built by
                        // getDropDownView, which is not overridden.
                        textView.setEllipsize(TruncateAt.START);

                        return view;
                    }
                    
                };
        // Drop-down rows use the platform's standard drop-down item layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The selection callback from this call arrives later, which is why the service-type
        // spinner installs its real listener only after the first callback.
        spinner.setSelection(index);
    }

    /**
     * Shows the NGN section or the SIP section according to isNgn, and within the SIP section
     * shows the TLS block only for TLS and TCP_TLS service types. It also forces the NGN toggle to
     * isNgn.
     */
    private void updateLayout(final boolean isNgn, final CallConstants.GenericSipServiceType serviceType, final View parentView)
    {
        final LinearLayout  ngnLayout
            =   (LinearLayout)parentView.findViewById(R.id.settings_advanced_isngn_layout);

        final LinearLayout  sipLayout
            =   (LinearLayout)parentView.findViewById(R.id.settings_advanced_sip_layout);

        final LinearLayout  tlsLayout
            =   (LinearLayout)parentView.findViewById(R.id.layout_TLS_advance_Setting);

        final ToggleButton  toggle
            =   (ToggleButton)parentView.findViewById(R.id.settings_advanced_isngn_toggle);
        // setChecked fires the toggle's listener only when the value changes, and that listener
        // calls this method again with the same value, so the recursion stops after one step.
        toggle.setChecked(isNgn);

        // In NGN mode the TLS block's visibility is left as it was.
        if (isNgn)
        {
            ngnLayout.setVisibility(View.VISIBLE);
            sipLayout.setVisibility(View.GONE);
        }        
        else
        {
            ngnLayout.setVisibility(View.GONE);
            sipLayout.setVisibility(View.VISIBLE);

            // UDP, TCP and any other value hide the TLS block.
            switch (serviceType)
            {

            case GENERIC_SIP_TLS:
            case GENERIC_SIP_TCP_TLS:
                tlsLayout.setVisibility(View.VISIBLE);
                break;
                
            case GENERIC_SIP_UDP:
            case GENERIC_SIP_TCP:
            default:
                tlsLayout.setVisibility(View.GONE);
            }
        }
    }

    // Trace output is disabled.
    private static void trace(String message) {}

    /**
     * One browser entry. mName is both the text shown and the sort key through toString; mIsFile
     * decides between selecting a file and navigating into a directory. mPath is filled in but the
     * click handler builds paths from mDirectoryPath and mName instead.
     */
    private class Item {
        String  mName;

        String  mPath;

        /**
         * False for directories and for the parent entry, which makes them navigate on tap and
         * sort before files.
         */
        boolean mIsFile;

        public Item(final String name, final String path, final boolean isFile) {
            mName = name;
            mPath = path;
            mIsFile = isFile;
        }

        /**
         * Used by the sort comparator in getItems, so changing it changes the browser order.
         */
        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Renders browser entries with a file or folder icon next to the name, reusing row views
     * through a ViewHolder kept in the view's tag.
     */
    private class FileListAdapter extends ArrayAdapter<Item> {

        public FileListAdapter(Context context, List<Item> objects) {
            super(context, R.layout.file_browser_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View    view
                =   convertView;
            Item item
                =   getItem(position);
            // A null item returns the recycled view, which can itself be null when no view is
            // being reused.
            if (item == null)
                return view;
            ViewHolder  viewHolder;
            // A new row is inflated with attachToRoot false, so the ListView adds it itself; the
            // looked-up child views are cached in the tag.
            if (view == null) {
                LayoutInflater  inflater
                    =   LayoutInflater.from(this.getContext());
                view
                    =   inflater.inflate(R.layout.file_browser_item, parent, false);

                viewHolder
                    =   new ViewHolder();

                viewHolder.mIcon
                    =   (ImageView)view.findViewById(R.id.iv_icon);
                viewHolder.mName
                    =   (TextView)view.findViewById(R.id.tv_file_name);
                view.setTag(viewHolder);

            }
            else {
                // A recycled view already carries its ViewHolder, which saves repeating the
                // findViewById lookups for every row.
                viewHolder
                    =   (ViewHolder)view.getTag();
            }

            viewHolder.mName.setText(item.mName);
            // The icon is set on every bind because a recycled view may still show the icon of a
            // different kind of entry.
            if (item.mIsFile) {
                viewHolder.mIcon.setImageResource(R.drawable.icon_file);
            }
            else {
                viewHolder.mIcon.setImageResource(R.drawable.icon_folder);
            }

            return view;
        }

        /**
         * Holds the icon and name views of one row so that rebinding only changes their content.
         */
        private class ViewHolder {
            ImageView mIcon;

            TextView mName;
        }
    }
}
