/*
 * Holds the state of a single call and turns it into contact details, an avatar bitmap,
 * call-history rows, recording rows and stored talk-time totals. Callers first clear it with
 * resetCallInfo, then set the connect date and the talk and record start times as the call goes
 * on. loadContactInfo fills the name and photo fields that loadContactImage and insertHistoryDB
 * later read. Phone numbers are stored through encodeNumber, which maps special callers to the
 * codes "-1", "-2" and "-3"; getNameFromNumber and isNumberDisplayable read those codes back.
 * Settings for talk time and the fixed-amount numbers share one SharedPreferences file.
 */
package jp.co.brarara.livytalk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.brarara.callcontroller.CallConstants;

/**
 * Each field uses -1, or an empty string, to mean "not set yet"; most methods refuse to work on
 * those values.
 */
public class CallInfo {
    private static final String TAG = "CallInfo";
    private String mContactName; //contact's name
    private String mOrganization; //contact's organization
    /**
     * Epoch milliseconds: insertHistoryDB stores it as the call-log DATE, and makeFilePath formats
     * it into a file name.
     */
    private long mStartConnectDate; //date on call start
    private long mStartRecordDate; //date on recoring start
    private int mPhotoId; //contact's photo ID in phonebook
    private String mContactId; //contact's ID in phonebook
    /**
     * Compared against SystemClock.elapsedRealtime in getFixedAmountSetTime, so it has to be on
     * that clock and not a wall-clock date.
     */
    private long mStartTalkTime; //time elapse on talking start
    private long mFinishTalkTime; //time elapse on talking finish
    /**
     * Elapsed-realtime value; insertRecordDB subtracts it from the current elapsedRealtime to get
     * the length of a normal recording.
     */
    private long mStartRecordTime;
    private boolean mAnswered; //display answred call or missed call
    private boolean mDenied; //received a request to refuse to connect
    private String mApplicationName; //application name
    /**
     * Default fixed-amount limit in milliseconds, 28 * 60 * 1000 = 1,680,000, used when no limit
     * is stored in preferences.
     */
    private final int FixedAmountTime = 28 * 60 * 1000; // 28min

    /**
     * The application name later becomes the recording folder name in makeFilePath; resetCallInfo
     * puts every field into its unset state.
     */
    CallInfo(Context context, String _applicationName) {
        mApplicationName = _applicationName;
        resetCallInfo();
    }

    /**
     * Looks the number up in the phonebook and fills the name, organization, photo ID and contact
     * ID. It returns INVALID_PARAM for a null or empty number, and PROGRAM_ERROR when the cursor
     * is null or any exception is thrown.
     */
    public CallConstants.Result loadContactInfo(Context context, String number) {
        try {
            trace("loadContactInfo() >> ");
            if (number == null || number.isEmpty()) return CallConstants.Result.INVALID_PARAM;

            trace(" number = " + number);
            CallConstants.Result result = CallConstants.Result.SUCCESSFUL;

            String name = "";
            String organization = "";

            ContentResolver resolver = context.getContentResolver();
            // Matching contacts are sorted by display name, so the first row is the alphabetically
            // first contact when several share the number.
            Cursor phoneCursor = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
                    .encode(number)),
                    new String[] {
                            ContactsContract.PhoneLookup.PHOTO_ID,
                            ContactsContract.PhoneLookup._ID,
                            ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null,
                    null,
                    ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

            if (null == phoneCursor) {
                Log.e(TAG, "Cursor read error");
                return CallConstants.Result.PROGRAM_ERROR;
            }

            // When no row matches, the name and organization become empty strings, and the photo
            // and contact IDs keep the values they had before.
            try {
                if (phoneCursor.moveToFirst()) {
                    mPhotoId = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));
                    mContactId = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    Uri uri = ContactsContract.Data.CONTENT_URI;
                    String[] projection = new String[] {
                            ContactsContract.CommonDataKinds.Organization.DATA
                    };
                    // Picks only organization rows of this contact by limiting the Data table to
                    // the organization MIME type.
                    String selection = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + "=? AND "
                            + ContactsContract.CommonDataKinds.Organization.MIMETYPE + " = ?";
                    String[] selectionArgs = {
                            mContactId,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                    };
                    Cursor orgCursor = resolver.query(
                            uri,
                            projection,
                            selection,
                            selectionArgs,
                            null);

                    // The organization stays empty when the contact has no organization row or its
                    // DATA is null.
                    if (orgCursor != null) {
                        try {
                            if (orgCursor.moveToFirst()) {
                                String company = orgCursor.getString(orgCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                                if (company != null) {
                                    organization = company;
                                }
                            }
                        } finally {
                            orgCursor.close();
                        }
                    }
                    name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                    //multi account case. get first account.
                    if (phoneCursor.moveToNext()) {
                        name += context.getString(R.string.and_others);
                        if (!organization.isEmpty()) organization += context.getString(R.string.and_others);
                    }
                }
            } finally {
                phoneCursor.close();
            }
            trace("name = " + name);

            mContactName = name;
            mOrganization = organization;
            trace("loadContactInfo() <<  (result = " + result + ")");

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CallConstants.Result.PROGRAM_ERROR;
    }

    /**
     * Returns the contact photo scaled toward the requested size, or the bundled avatar drawable
     * when there is no photo ID, no photo stream or decoding fails. It relies on mPhotoId and
     * mContactId set by loadContactInfo.
     */
    public Bitmap loadContactImage(Activity activity, int dstWidth, int dstHeight) {
        trace("loadContactImage() >>");

        Bitmap bm = null;

        if (mPhotoId > 0) {
            trace("photoID = " + mPhotoId + ", contactID = " + mContactId);

            Uri findContactUri;
            InputStream photoInputStream = null;
            try {
                findContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        Long.parseLong(mContactId));

                photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(),
                        findContactUri);
                if (null != photoInputStream) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass decodes only the image bounds so the sample size can be
                    // chosen before any pixels are loaded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(photoInputStream, null, options);
                    // For example, a 720x480 photo for a 96x96 target gives max(7.5, 5.0) = 7.5,
                    // truncated to 7; the decoder may round this down to a power of two.
                    int scale = (int) Math.max(options.outWidth / (float) dstWidth, options.outHeight
                            / (float) dstHeight);
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scale;
                    // The bounds pass has used up the stream, so it is closed and the photo is
                    // opened again for the real decode.
                    photoInputStream.close();

                    photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                            activity.getContentResolver(), findContactUri);
                    bm = BitmapFactory.decodeStream(photoInputStream, null, options);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != photoInputStream) photoInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (bm == null) bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_avatar);

        trace("loadContactImage() <<");

        return bm;
    }

    /**
     * Writes one row to the app's history provider in the column layout of the system call log.
     * mStartConnectDate must already be set above zero, and mContactName must be non-null, which
     * resetCallInfo makes sure of.
     */
    public CallConstants.Result insertHistoryDB(Context context, long finishTalkTime, boolean isAnswer,
            CallConstants.CallDirection direction,
            String number, CallConstants.MediaType mediaType) {

        trace("insertHistoryDB >>");
        CallConstants.Result result = CallConstants.Result.SUCCESSFUL;

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            Log.e(TAG, "ContentResolver not found");
            return CallConstants.Result.PROGRAM_ERROR;
        }

        if (0 >= mStartConnectDate) {
            Log.e(TAG, "StartConnectDate invalid value");
            return CallConstants.Result.PROGRAM_ERROR;
        }

        int mediaTypeValue = 0;
        ContentValues values = new ContentValues();
        // Special callers are stored as the codes made by encodeNumber, not as the raw text.
        values.put(CallLog.Calls.NUMBER, encodeNumber(number));

        // An empty name is stored as SQL NULL so the row carries no cached name.
        if (!mContactName.isEmpty()) {
            values.put(CallLog.Calls.CACHED_NAME, mContactName);
        } else {
            values.putNull(CallLog.Calls.CACHED_NAME);
        }

        values.put(CallLog.Calls.DATE, String.valueOf(mStartConnectDate));
        if (isAnswer) {
            // Both times are in milliseconds, and integer division drops the remainder: 125,400 ms
            // of talk gives 125 seconds.
            long duration = (finishTalkTime - mStartTalkTime) / 1000;
            values.put(CallLog.Calls.DURATION, String.valueOf(duration));
        } else {
            values.put(CallLog.Calls.DURATION, "0");
        }

        // A remote call counts as incoming when it was answered or denied; a local call is
        // outgoing; anything else, such as an unanswered remote call, is missed.
        if ((direction == CallConstants.CallDirection.REMOTE) && (isAnswer || mDenied)) {
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        } else if (direction == CallConstants.CallDirection.LOCAL) {
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        } else {
            values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        }

        values.put(CallLog.Calls.NEW, 1);

        // Audio maps to 0 and video with audio to 1; any other media type is logged and stored as
        // 0.
        switch (mediaType) {
        case AUDIO:
            mediaTypeValue = 0;
            break;
        case VIDEO_AUDIO:
            mediaTypeValue = 1;
            break;
        default:
            trace(String.valueOf(mediaType));
            Log.e(TAG, "mCallType is wrong value.");
            break;
        }

        // ContentValues keeps only the last value put for a key, so DATE is saved as this long and
        // not as the string put before.
        values.put(CallLog.Calls.DATE, mStartConnectDate);
        values.put("media_type", mediaTypeValue);

        if ((direction == CallConstants.CallDirection.REMOTE) && (isAnswer || mDenied)) {
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        } else if (direction == CallConstants.CallDirection.LOCAL) {
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        } else {
            values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        }

        try {
            Uri uri = resolver.insert(HistoryContentProvider.CONTENT_URI, values);
            values.clear();

            // A null URI from the provider is reported as INVALID_PARAM, while a thrown exception
            // gives PROGRAM_ERROR.
            result = uri != null ?
                    CallConstants.Result.SUCCESSFUL :
                    CallConstants.Result.INVALID_PARAM;
        } catch (Exception e) {
            e.printStackTrace();
            result = CallConstants.Result.PROGRAM_ERROR;
        }

        trace("insertHistoryDB <<  (result = " + result + ")");
        return result;
    }

    /**
     * Writes one recording row. Kind 0 uses the record start date and the elapsed time since
     * mStartRecordTime; kind 1 uses the connect date and reads the length from the WAV file. Any
     * other kind throws inside the try and returns PROGRAM_ERROR.
     */
    public CallConstants.Result insertRecordDB(Context context, int recKind, String number) {
        trace("insertRecordDB() >> (recKind = " + recKind + ")");

        long date;

        if (0 >= mStartConnectDate) {
            Log.e(TAG, "StartConnectDate invalid value");
            return CallConstants.Result.PROGRAM_ERROR;
        }

        String filepath = null;
        int recordTime = -1;
        try {
            // recKind 0: normal recording, 1: recording of an answered call
            if (recKind == 0) {
                date = mStartRecordDate;
                filepath = makeFilePath(context, date);
                long now = SystemClock.elapsedRealtime();
                // Whole seconds since recording started, for example 95,500 ms elapsed gives 95.
                recordTime = (int) (now - mStartRecordTime) / 1000;
            } else if (recKind == 1) {
                date = mStartConnectDate;
                filepath = makeFilePath(context, date);
                // The path is rebuilt from the connect date, so the answered-call file must
                // already exist under that name or the length comes back as -1.
                recordTime = getRecordTimeAnswered(context, filepath);
            } else {
                throw new RuntimeException("RecordKind is Invalid value");
            }

            // A negative length gives UNSUPPORTED, and for kind 0 the record start date is cleared
            // so a stale date is not reused.
            if (0 > recordTime) {
                if (recKind == 0) mStartRecordDate = -1;
                Log.e(TAG, "get Record Time failed");
                return CallConstants.Result.UNSUPPORTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return CallConstants.Result.PROGRAM_ERROR;
        }

        CallConstants.Result result;

        ContentValues values = new ContentValues();
        values.put("number", encodeNumber(number));
        values.put("new", 1);
        values.put("type", recKind);
        values.put("date", date);
        values.put("duration", recordTime);
        values.put("file_path", filepath);

        try {
            Uri uri = context.getContentResolver().insert(RecordContentProvider.CONTENT_URI, values);

            result = (uri != null ? CallConstants.Result.SUCCESSFUL : CallConstants.Result.INVALID_PARAM);
        } catch (Exception e) {
            e.printStackTrace();
            result = CallConstants.Result.PROGRAM_ERROR;
        }

        // After a normal recording is stored, its start date is cleared, so the next recording
        // must set it again.
        if (recKind == 0) mStartRecordDate = -1;
        trace("insertRecordDB() <<  (result = " + result + ")");
        return result;
    }

    /**
     * Builds "<external files dir>/<application name>/<yyMMddHHmmss>.wav" from an
     * epoch-millisecond date, creating the folder when needed. It returns null if the folder
     * cannot be made or an exception is caught.
     */
    String makeFilePath(Context context, long date) {
        trace("makeFilePath() >> (date = " + date + ")");

        String filepath = null;
        String recordDirPath;
        File recordDir;

        try {
            recordDirPath = context.getExternalFilesDir(null) + File.separator + mApplicationName;
            recordDir = new File(recordDirPath);
            if (!recordDir.exists()) {
                trace("make new directory");
                // mkdir creates only the last folder level, so it succeeds only when the external
                // files directory itself exists.
                if (!recordDir.mkdir()) {
                    Log.e(TAG, "make directory failed");
                    return null;
                }
            }

            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the same date
            // always maps to the same file name.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH);
            filepath = recordDirPath + File.separator + sdfNow.format(date) + ".wav";
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (RuntimeException e2) {
            e2.printStackTrace();
        }

        return filepath;
    }

    /**
     * Returns the file's playback length in whole seconds, rounded up, or -1 if the path is empty,
     * the file is missing or unreadable, or MediaPlayer cannot open it.
     */
    private int getRecordTimeAnswered(Context context, String filepath) {
        trace("getRecordTimeAnswered >>");

        if (filepath == null || filepath.isEmpty()) return -1;
        int recordTime = -1;
        MediaPlayer mediaPlayer = null;
        File file;
        try {
            file = new File(filepath);
            if (!file.exists()) {
                Log.e(TAG, "file doesn't exist");
                return recordTime;
            }

            if (!file.canRead()) {
                Log.e(TAG, "file can't read");
                return recordTime;
            }

            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
            if (null == mediaPlayer) {
                Log.e(TAG, "MediaPlayer Create failed");
                return recordTime;
            }

            double duration = mediaPlayer.getDuration();
            // Rounded up so a partial second counts: 61,200 ms becomes 62.
            recordTime = (int) Math.ceil(duration / 1000.0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The player is released on every exit path after creation, including when getDuration
            // throws.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            trace("getRecordTimeAnswered <<");
        }

        return recordTime;
    }

    /**
     * Adds this call's talk time in milliseconds to a running total kept in preferences; nothing
     * is added while the start or finish time is unset.
     */
    public void addTotalTalkTime(Context context, long finishTalkTime) {
        try {
            trace("addTotalTalkTime() >>");
            if (0 >= mStartTalkTime || 0 >= finishTalkTime) {
                trace("addTotalTalkTime() << not add");
                return;
            }

            long duration = finishTalkTime - mStartTalkTime;
            SharedPreferences settings = context.getSharedPreferences("HIKARI_SHARED_PREFERENCE", 0);
            long totalTalkingTime = settings.getLong("HIKARI_SETTINGS_TALK_TIME", 0);

            // For example, a stored total of 300,000 plus a 65,000 ms call stores 365,000.
            totalTalkingTime = duration + totalTalkingTime;

            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("HIKARI_SETTINGS_TALK_TIME", totalTalkingTime);
            // commit writes synchronously and reports failure, which is only logged; the total is
            // not retried.
            boolean bSuccessful = editor.commit();
            if (!bSuccessful) Log.e(TAG, "Failure to add talk time to setting.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        trace("addTotalTalkTime() <<");
    }

    /**
     * Turns a stored number back into display text: "-1" or empty gives the unavailable label,
     * "-2" anonymous, "-3" coin line, and anything else is returned as is. A null number throws
     * inside the try and falls back to the unavailable label.
     */
    public static String getNameFromNumber(Context context, String number) {
        trace("getNameFromNumber() >>");
        String ret = "";
        try {
            if (number.equals("-1") || number.isEmpty()) {
                trace("Unavailable Number");
                ret = context.getString(R.string.unavailable_number);
            } else if (number.equals("-2")) {
                trace("Anonymous Number");
                ret = context.getString(R.string.anonymous_number);
            } else if (number.equals("-3")) {
                trace("Coin Line");
                ret = context.getString(R.string.coin_line_number);
            } else {
                ret = number;
            }
            trace("getNameFromNumber() <<");
        } catch (RuntimeException e) {
            e.printStackTrace();
            ret = context.getString(R.string.unavailable_number);
        }
        return ret;
    }

    /**
     * False for null, empty and the three special codes, so only real numbers are shown.
     */
    public static boolean isNumberDisplayable(String number) {
        trace("isNumberDisplayable() >>");
        if (number == null || number.isEmpty()
                || number.equals("-1") || number.equals("-2") || number.equals("-3")) return false;
        else return true;
    }

    /**
     * Maps caller text to a storable number: "C" or anything containing "coin" becomes "-3", "P"
     * or anything containing "anonymous" becomes "-2", and text with characters outside digits and
     * + - * # . ( ) becomes "-1". The coin check runs first, so text containing both words gives
     * "-3".
     */
    public static String encodeNumber(String number) {
        trace("encodeNumber() >>");
        String ret = "";
        try {
            if (number.equals("C") || number.toLowerCase(Locale.ENGLISH).contains("coin")) {
                trace("Coin Line");
                ret = "-3";
            } else if (number.equals("P") || number.toLowerCase(Locale.ENGLISH).contains("anonymous")) {
                trace("Anonymous Number");
                ret = "-2";
            } else if (!number.matches("[0-9+\\-*#.()]+")) {
                trace("Unavailable Number");
                ret = "-1";
            } else {
                ret = number;
            }
            trace("encodeNumber() <<");
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A null number throws here and is treated as unavailable.
            ret = "-1";
        }
        return ret;
    }

    /**
     * Returns true only when the number exactly equals one of the five stored fixed-amount
     * numbers; a null or empty number, or a preferences error, gives false.
     */
    public boolean performNumberMutchingFixedAmount(Context context, String number) {
        trace("performNumberMutchingFixedAmount >>");
        do {
            if (number == null || number.isEmpty()) break;
            try {
                SharedPreferences settings = context.getSharedPreferences("HIKARI_SHARED_PREFERENCE", 0);
                for (String isrc
                        : new String[] {
                                "HIKARI_SETTINGS_FIXED_AMOUNT_ONE",
                                "HIKARI_SETTINGS_FIXED_AMOUNT_TWO",
                                "HIKARI_SETTINGS_FIXED_AMOUNT_THREE",
                                "HIKARI_SETTINGS_FIXED_AMOUNT_FOUR",
                                "HIKARI_SETTINGS_FIXED_AMOUNT_FIVE"}) {
                    // Unset slots default to "", and an empty number has already left the loop, so
                    // empty slots never match.
                    if (settings.getString(isrc, "").equals(number)) return true;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } while (false);
        return false;
    }

    /**
     * Strips a leading "184" or "186" from the number, so "1841234567" becomes "1234567". Numbers
     * shorter than three characters are returned unchanged, and null or empty input gives "".
     */
    public String performToRemoveNumber(String number) {
        trace("performToRemoveNumber >>");
        String retNumber = "";
        try {
            if (number == null || number.isEmpty()) throw new NullPointerException();
            if (3 > number.length()) return number;
            String headerCode = number.substring(0, 3);
            retNumber = (("184".equals(headerCode) || "186".equals(headerCode)) ?
                    number.substring(3, number.length())
                    : number);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return retNumber;
    }

    /**
     * Returns the milliseconds left before the fixed-amount limit, or -1 when talk has not
     * started. For example, with the default 1,680,000 ms limit and 600,000 ms already spent it
     * returns 1,080,000; once the limit is passed the result is negative.
     */
    public int getFixedAmountSetTime(Context context) {
        trace("getFixedAmountSetTime >>");
        do {
            if (0 >= mStartTalkTime) {
                Log.e(TAG, "StartTalkTime is invalid value");
                break;
            }
            SharedPreferences settings = context.getSharedPreferences("HIKARI_SHARED_PREFERENCE", 0);
            // A limit stored in preferences replaces the 28-minute default.
            int fixedAmountSetTime = settings.getInt("HIKARI_SETTINGS_FIXED_AMOUNT_TIME", FixedAmountTime);
            trace("Fixed Amount Time = " + fixedAmountSetTime);
            long now = SystemClock.elapsedRealtime();
            return fixedAmountSetTime - (int) (now - mStartTalkTime);
        } while (false);
        return -1;
    }

    // Debug tracing; does nothing in this build.
    private static void trace(String message) {
    }

    public String getContactName() {
        return mContactName;
    }

    public long getFinishTalkTime() {
        return mFinishTalkTime;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public long getStartConnectDate() {
        return mStartConnectDate;
    }

    public long getStartRecordDate() {
        return mStartRecordDate;
    }

    public long getStartRecordTime() {
        return mStartRecordTime;
    }

    public long getStartTalkTime() {
        return mStartTalkTime;
    }

    public boolean isAnswerd() {
        return mAnswered;
    }

    public boolean isDenied() {
        return mDenied;
    }

    /**
     * Returns the call state to its unset values before a new call; mFinishTalkTime is not touched
     * here.
     */
    public void resetCallInfo() {
        mContactName = "";
        mOrganization = "";
        mStartConnectDate = -1;
        mStartRecordDate = -1;
        mPhotoId = -1;
        mContactId = "";
        mStartTalkTime = -1;
        mStartRecordTime = -1;
        mAnswered = false;
        mDenied = false;
    }

    public void setAnswerd(boolean isAnswerd) {
        mAnswered = isAnswerd;
    }

    public void setDenied(boolean isDenied) {
        mDenied = isDenied;
    }

    public void setFinishTalkTime(long _time) {
        mFinishTalkTime = _time;
    }

    public void setStartConnectDate(long _date) {
        mStartConnectDate = _date;
    }

    public void setStartRecordDate(long _time) {
        mStartRecordDate = _time;
    }

    public void setStartRecordTime(long _time) {
        mStartRecordTime = _time;
    }

    public void setStartTalkTime(long _time) {
        mStartTalkTime = _time;
    }
}
