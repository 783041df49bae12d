/*
 * Dial pane that lets the user type a number on a DTMF keypad, narrows a list of contact phone
 * numbers as digits are entered, and starts an audio or video call. createDialButton wires the
 * keypad, backspace and call buttons to listeners that edit the numberBox text and then call
 * mContentProviderList.filter with the new text. runQuery points the list at a phone filter URI
 * and restarts it with this pane as query provider and view binder. The tone generator is created
 * in the constructor and in onResume and released in onPause, and the connect-button backgrounds
 * follow the call controller's state and its network and video availability.
 */
package jp.co.brarara.livytalk;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;

public class DialPane extends ContentProviderPane implements FilterQueryProvider, SimpleCursorAdapter.ViewBinder {
    // logcat tag
    private static final String Tag = "DialPane";
    /**
     * The body is empty, so every trace call in this class produces no output.
     */
    private static void trace(final String message) {
    }

    // Constants for contents list
    private static final Uri ContentUri = ContactsContract.Data.CONTENT_URI;

    private static final String[] Projection = new String[] { Phone._ID
        , Phone.DISPLAY_NAME
        , Phone.LOOKUP_KEY
        , Phone.MIMETYPE
        , Phone.NUMBER
        , Phone.PHOTO_ID
        , Phone.CONTACT_ID
        , Phone.TYPE
    };

    /**
     * Rows need a valid display name and number and must match the inherited
     * NUMBER_MIME_SELECTION; the three fax phone types are excluded. The clauses are joined with
     * AND, so a row failing any one of them is dropped.
     */
    private static final String Selection = getValidColumnQuery(Contacts.DISPLAY_NAME)
        + " AND " + getValidColumnQuery(Phone.NUMBER)
        + " AND " + NUMBER_MIME_SELECTION
        + " AND " + getCompareQuery(Phone.TYPE, "!=", String.valueOf(CommonDataKinds.Phone.TYPE_FAX_HOME))
        + " AND " + getCompareQuery(Phone.TYPE, "!=", String.valueOf(CommonDataKinds.Phone.TYPE_FAX_WORK))
        + " AND " + getCompareQuery(Phone.TYPE, "!=", String.valueOf(CommonDataKinds.Phone.TYPE_OTHER_FAX));

    /**
     * Paired by index with ItemsTo: NUMBER goes to contacts_number, DISPLAY_NAME to contacts_name
     * and CONTACT_ID to contacts_icon. setViewValue fills that ImageView instead of binding the
     * raw id.
     */
    private static final String[] ItemsFrom = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID };
    private static final int[] ItemsTo = new int[] { R.id.contacts_number, R.id.contacts_name, R.id.contacts_icon };

    // Constants for dial keypad
    private static final int DtmfMaxVolume = 100;
    /**
     * Cap used by createToneGenerator when the scaled stream volume reaches DtmfMaxVolume.
     */
    private static final int DtmfLimitedMaxVolume = 90;
    /**
     * Length of each key beep in milliseconds, as passed to ToneGenerator.startTone.
     */
    private static final int DtmfToneLength = 200;
    /**
     * Null while paused; createToneGenerator sets it and releaseToneGenerator releases and clears
     * it. clickButton refuses to run while it is null.
     */
    private ToneGenerator mToneGenerator;

    // Constants for this pane
    private static final int IconId = R.drawable.mim_dial;
    private static final int LayoutId = R.layout.dial_pane;
    private static final int LayoutItem = R.layout.dial_contacts_item;
    private static final int ListviewId = R.id.dial_list;

    /** Constructor
     */
    public DialPane(final Category category, final Bundle savedInstanceState) {
        // The dial layout must already be reachable through getActivity().findViewById, because
        // createDialButton and getEditText look their views up there. The order is: create the
        // tone generator, wire the buttons, then clear the box and filter with an empty string.
        // Runtime failures are printed and construction still completes, possibly without
        // listeners.
        super(category, IconId, LayoutId, ListviewId, ContentUri, LayoutItem, Projection, Selection, ItemsFrom, ItemsTo);
        trace("Constructor >>");
        try {
            createToneGenerator();
            createDialButton();

            // Initialize
            getEditText().setText("");
            mContentProviderList.filter("");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        trace("Constructor <<");
    }

    /**
     * Create listener
     */
    private View.OnClickListener onCallClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            trace("onCallClickListener onClick >>");
            try {
                CallController controller = getCallController();
                // Taps are ignored while the controller is in any state other than IDLE; with no
                // controller at all the tap goes ahead.
                if (null != controller && CallConstants.ControllerState.IDLE != controller.getCallControllerState()) {
                    return;
                }
                // Get a input text box
                EditText textView = getEditText();
                if (null == textView) {
                    throw new NullPointerException("mTextView is null.");
                }

                // The tag was set by the three-argument setClickListener: VIDEO_AUDIO on the video
                // button and AUDIO on the audio button.
                CallConstants.MediaType mediaType = (CallConstants.MediaType) view.getTag();
                if (CallConstants.MediaType.AUDIO.equals(mediaType)) {
                    // When the permissions for the requested media type are insufficient, a
                    // request is issued and this tap ends, so the user has to tap again after
                    // granting them.
                    if(!AppUtils.isPermissionSufficient(getActivity(), 20)) {
                        AppUtils.checkAndRequestPermissions(getActivity(), 20);
                        return;
                    }
                } else if (CallConstants.MediaType.VIDEO_AUDIO.equals(mediaType)) {
                    if(!AppUtils.isPermissionSufficient(getActivity(), 28)) {
                        AppUtils.checkAndRequestPermissions(getActivity(), 28);
                        return;
                    }
                }

                // A video call is refused with a toast when the controller reports video as
                // unavailable; audio calls skip this check.
                if (CallConstants.MediaType.VIDEO_AUDIO.equals(mediaType) && (!getCallController().isVideoAvailable())) {
                    getActivity().showErrorToast(CallConstants.Result.VIDEO_UNAVAILABLE);
                    return;
                } else {
                    // Get number string from text view.
                    String number = textView.getText().toString();
                    // A number that fails checkNumber stops here with the box untouched, so the
                    // entry stays available for editing.
                    if (!getActivity().checkNumber(number)) {
                        return;
                    }
                    textView.setText("");
                    // List of contacts initialization
                    if (null != mContentProviderList) {
                        mContentProviderList.filter("");
                    }
                    // The number was read before the box was cleared, so clearing does not change
                    // what is dialed.
                    getActivity().connect(number, mediaType);
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    };

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            trace("onDeleteClickListener onClick >>");
            try {
                // Get text view
                EditText textView = getEditText();
                if (null == textView) {
                    throw new NullPointerException("mTextView is null.");
                }
                // Get text string
                String string = textView.getText().toString();
                // An empty box is reset to empty and no refilter happens. Otherwise the last
                // character is removed, for example "0312" becomes "031".
                if (string.isEmpty() || 0 >= string.length()) {
                    textView.setText("");
                    return;
                }
                // Get string of removed last section
                string = string.substring(0, string.length() - 1);
                // Apply changed string and set selection
                textView.setText(string);
                // Moves the caret to the end so that further digits append after the shortened
                // text.
                textView.setSelection(string.length(), string.length());
                // Search list of contacts
                mContentProviderList.filter(textView.getText().toString());
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * A long press on backspace clears the whole number and filters with an empty string.
     */
    private View.OnLongClickListener onDeleteAllClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(final View view) {
            trace("onDeleteAllClickListener onClick >>");
            try {
                // Get text view
                EditText textView = getEditText();
                if (null == textView) {
                    throw new NullPointerException("mTextView is null.");
                }
                textView.setText("");
                mContentProviderList.filter("");
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            // Returning false leaves the long press unconsumed, so Android may also deliver the
            // normal click. onDeleteClickListener then finds the box empty and only resets it.
            return false;
        }
    };

    private View.OnClickListener onDialClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            trace("onDialClickListener onClick >>");
            try {
                // Maps each key's view id to its DTMF tone and character. Star uses TONE_DTMF_S
                // and sharp uses TONE_DTMF_P; any other id does nothing.
                switch (view.getId()) {
                case R.id.button_one:
                    clickButton(ToneGenerator.TONE_DTMF_1, "1");
                    break;
                case R.id.button_two:
                    clickButton(ToneGenerator.TONE_DTMF_2, "2");
                    break;
                case R.id.button_three:
                    clickButton(ToneGenerator.TONE_DTMF_3, "3");
                    break;
                case R.id.button_four:
                    clickButton(ToneGenerator.TONE_DTMF_4, "4");
                    break;
                case R.id.button_five:
                    clickButton(ToneGenerator.TONE_DTMF_5, "5");
                    break;
                case R.id.button_six:
                    clickButton(ToneGenerator.TONE_DTMF_6, "6");
                    break;
                case R.id.button_seven:
                    clickButton(ToneGenerator.TONE_DTMF_7, "7");
                    break;
                case R.id.button_eight:
                    clickButton(ToneGenerator.TONE_DTMF_8, "8");
                    break;
                case R.id.button_nine:
                    clickButton(ToneGenerator.TONE_DTMF_9, "9");
                    break;
                case R.id.button_zero:
                    clickButton(ToneGenerator.TONE_DTMF_0, "0");
                    break;
                case R.id.button_star:
                    clickButton(ToneGenerator.TONE_DTMF_S, "*");
                    break;
                case R.id.button_sharp:
                    clickButton(ToneGenerator.TONE_DTMF_P, "#");
                    break;
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }

        // Shared key path: length check, optional beep, append, caret to end, refilter. The
        // NullPointerExceptions it throws are caught by the enclosing onClick.
        private void clickButton(final int toneType, final CharSequence string) {
            trace("clickButton >> ( " + string + " )");
            // Get maximum number of digits of telephone number.
            int maxDigits = getCallController().getMaxTelephoneNumberDigits();
            // Get a input text box
            EditText textView = getEditText();
            // Get current dial text
            String numberString;
            if (null == textView) {
                throw new NullPointerException("mTextView is null.");
            }
            if (null == mToneGenerator) {
                throw new NullPointerException("mToneGenerator is null.");
            }
            // Keys beyond the controller's maximum digit count are dropped silently and play no
            // tone. With a maximum of 15, a 16th key is ignored.
            if (textView.getText().length() >= maxDigits) {
                trace("Can't input over DIAL_NUMBER_MAX_LENGTH");
                return;
            }
            // Tone play (beep)
            AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // The tone plays only in normal ringer mode, so silent and vibrate modes stay quiet;
            // the digit is appended either way.
            if (AudioManager.RINGER_MODE_NORMAL == manager.getRingerMode()) {
                mToneGenerator.startTone(toneType, DtmfToneLength);
            }
            // Add button text to dial text
            textView.append(string);
            // Get new dial text
            numberString = textView.getText().toString();
            // Apply dial text and set selection
            textView.setSelection(numberString.length(), numberString.length());
            // Search list of contacts
            mContentProviderList.filter(numberString);
        }
    };

    /**
     * Every button is looked up through the activity, so the dial layout must be present.
     * onConfigurationChanged runs this again after its super call.
     */
    private void createDialButton() {
        trace("createDialButton >>");

        // Setup dial key pad
        setClickListener(R.id.button_one, onDialClickListener);
        setClickListener(R.id.button_two, onDialClickListener);
        setClickListener(R.id.button_three, onDialClickListener);
        setClickListener(R.id.button_four, onDialClickListener);
        setClickListener(R.id.button_five, onDialClickListener);
        setClickListener(R.id.button_six, onDialClickListener);
        setClickListener(R.id.button_seven, onDialClickListener);
        setClickListener(R.id.button_eight, onDialClickListener);
        setClickListener(R.id.button_nine, onDialClickListener);
        setClickListener(R.id.button_zero, onDialClickListener);

        setClickListener(R.id.button_star, onDialClickListener);
        setClickListener(R.id.button_sharp, onDialClickListener);

        // Setup call button
        setClickListener(R.id.button_video, onCallClickListener, CallConstants.MediaType.VIDEO_AUDIO);
        setClickListener(R.id.button_audio, onCallClickListener, CallConstants.MediaType.AUDIO);

        // Setup delete button
        setClickListener(R.id.button_backspace, onDeleteClickListener);
        setLongClickListener(R.id.button_backspace, onDeleteAllClickListener);

        CallController controller = getCallController();
        if (null != controller) {
            // The audio button gets the call background only when the controller is idle and the
            // network is available; the video button also needs isVideoAvailable. With no
            // controller, the backgrounds are left as the layout defines them.
            if ((CallConstants.ControllerState.IDLE == controller.getCallControllerState()) && controller.isNetworkAvailable()) {
                updateBackgroundAudioConnectButtons(true);
                updateBackgroundVideoConnectButtons(controller.isVideoAvailable());
            } else {
                updateBackgroundAudioConnectButtons(false);
                updateBackgroundVideoConnectButtons(false);
            }
        }
        trace("createDialButton <<");
    }

    private void setClickListener(final int resourceId, final View.OnClickListener listener) {
        ImageButton button = (ImageButton) getActivity().findViewById(resourceId);
        button.setOnClickListener(listener);
    }

    private void setLongClickListener(final int resourceId, final View.OnLongClickListener listener) {
        ImageButton button = (ImageButton) getActivity().findViewById(resourceId);
        button.setOnLongClickListener(listener);
    }

    /**
     * Stores the media type as the button's tag so that the shared onCallClickListener can tell
     * which button was tapped.
     */
    private void setClickListener(final int resourceId, final View.OnClickListener listener, CallConstants.MediaType mediaType) {
        trace("setClickListener >>");
        // Get ImageButton control
        ImageButton imageButton = (ImageButton) getActivity().findViewById(resourceId);
        // Set mediaType as a tag
        imageButton.setTag(mediaType);
        // Set click listener
        imageButton.setOnClickListener(listener);
    }

    /**
     * Only the background drawable changes and the click listener stays attached, so
     * onCallClickListener does its own idle check.
     */
    private void updateBackgroundAudioConnectButtons(final boolean enable) {
        trace("updateBackgroundAudioConnectButtons() >>");
        ImageButton imageButton = (ImageButton) getActivity().findViewById(R.id.button_audio);
        if (enable) {
            imageButton.setBackgroundResource(R.drawable.bgm_call_selector);
        } else {
            imageButton.setBackgroundResource(R.drawable.bg_disable);
        }
        trace("updateBackgroundAudioConnectButtons() <<");
    }

    private void updateBackgroundVideoConnectButtons(final boolean enable) {
        trace("updateBackgroundVideoConnectButtons() >>");
        ImageButton imageButton = (ImageButton) getActivity().findViewById(R.id.button_video);
        if (enable) {
            imageButton.setBackgroundResource(R.drawable.bgm_call_selector);
        } else {
            imageButton.setBackgroundResource(R.drawable.bg_disable);
        }
        trace("updateBackgroundVideoConnectButtons() <<");
    }

    /* (non-Javadoc)
     * @see android.widget.SimpleCursorAdapter.ViewBinder#setViewValue(android.view.View, android.database.Cursor, int)
     */
    @Override
    public boolean setViewValue(final View view, final Cursor cursor, int columnIndex) {
        // Only ImageViews, the contacts_icon target, are bound here. Returning false for other
        // views leaves their binding to SimpleCursorAdapter.
        boolean bRet = false;

        if (!(view instanceof ImageView)) {
            return bRet;
        }

        try {
            ImageView imageView = (ImageView) view;
            // The photo URI is derived from the row's PHOTO_ID and CONTACT_ID columns. If any step
            // throws, false is returned and the adapter's own binding applies.
            String uri = mContentProviderList.getPhotoUri(cursor, Phone.PHOTO_ID, Phone.CONTACT_ID);
            SimpleCursorAdapter adapter = mContentProviderList.getAdapter();
            adapter.setViewImage(imageView, uri);
            bRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bRet;
    }

    /* (non-Javadoc)
     * @see android.widget.FilterQueryProvider#runQuery(java.lang.CharSequence)
     */
    @Override
    public Cursor runQuery(CharSequence string) {
        trace("runQuery >>");

        // Before the list exists, there is nothing to requery.
        if (null == mContentProviderList) {
            return null;
        }

        try {
            // Build the filter uri from the entered string
            Uri uri;
            // The typed text is percent-encoded and appended to the phone filter URI, so "090"
            // queries CONTENT_FILTER_URI/090. The cast needs a String; any other CharSequence ends
            // up in the RuntimeException handler.
            uri = Uri.withAppendedPath(CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode((String)string));
            mContentProviderList.setContentUri(uri);
            // This pane is passed twice, since it implements both FilterQueryProvider and
            // ViewBinder.
            mContentProviderList.restart(null, this, this);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        // Null is returned in every case, including after a successful restart.
        return null;
    }

    @Override
    public void onResume() {
        trace("onResume >>");
        try {
            createToneGenerator();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        trace("onResume <<");
    }

    @Override
    public void onPause() {
        trace("onPause >>");
        try {
            releaseToneGenerator();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        trace("onPause <<");
    }

    @Override
    public void onConfigurationChanged() {
        trace("onConfigurationChanged >>");
        // The typed number is saved before super.onConfigurationChanged and written back
        // afterwards. The buttons are then rewired and the list is refiltered with the restored
        // text.
        String string = "";
        // Get a input text box
        EditText textView = getEditText();
        if (null != textView) {
            // Get number string from text view.
            string = textView.getText().toString();
        }
        super.onConfigurationChanged();
        createDialButton();
        // Get a input text box
        textView = getEditText();
        if (null != textView) {
            textView.setText(string);
        }
        mContentProviderList.filter(string);
    }

    @Override
    public void onChangeCallControllerState(final CallConstants.ControllerState controllerState, final CallConstants.Result errorCode) {
        trace("onChangeCallControllerState >>");

        // Same rule as in createDialButton: the connect buttons get the enabled background only in
        // IDLE, and video also needs video availability.
        if (CallConstants.ControllerState.IDLE == controllerState) {
            boolean isNetworkAvailable = getCallController().isNetworkAvailable();
            updateBackgroundAudioConnectButtons(isNetworkAvailable);
            updateBackgroundVideoConnectButtons(isNetworkAvailable && getCallController().isVideoAvailable());
        } else {
            updateBackgroundAudioConnectButtons(false);
            updateBackgroundVideoConnectButtons(false);
        }
    }

    private EditText getEditText() {
        // The box is looked up on every call rather than cached, so it follows the layout the
        // activity currently shows; callers check the result for null.
        return (EditText) getActivity().findViewById(R.id.numberBox);
    }

    /**
     * Start tone generator.
     */
    private void createToneGenerator() {
        trace("createToneGenerator >>");
        // Creation is skipped while a generator exists, so the constructor followed by onResume
        // creates only one.
        if (null == mToneGenerator) {
            AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // Music volume is scaled by 6 and then capped. Volume 10 gives 60 and 16 gives 96; 17
            // gives 102, which reaches DtmfMaxVolume and so becomes 90.
            int streamVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) * 6;
            if (DtmfMaxVolume <= streamVolume) {
                streamVolume = DtmfLimitedMaxVolume;
            }
            // Create tone generator.
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, streamVolume);
        } else {
            trace("mToneGenerator is not null.");
        }
        trace("createToneGenerator <<");
    }

    /**
     * Stop tone generator.
     */
    private void releaseToneGenerator() {
        trace("releaseToneGenerator >>");
        if (null != mToneGenerator) {
            // Releasing and nulling the field lets onResume build a new generator and makes
            // clickButton stop instead of using a released one.
            mToneGenerator.release();
            mToneGenerator = null;
        } else {
            trace("mToneGenerator is null.");
        }
        trace("releaseToneGenerator <<");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        trace("onItemClick >> " + position + " : " + id);
        // Negative positions are ignored.
        if (0 > position) {
            return;
        }
        try {
            String number = mContentProviderList.getStringAtPosition(position, Phone.NUMBER);
            if (!getActivity().checkNumber(number)) {
                return;
            }

            // Show dialog
            Bundle args = new Bundle();
            args.putString("number", number);
            // Instead of dialing directly, the number is stored in a Bundle under "number" and
            // passed to activity dialog 1.
            getActivity().showDialog(1, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        trace("onItemClick <<");
    }

}
