/*
 * Defines the app's own result codes and turns them, or call-controller results, into user-facing
 * messages. Each constant maps to a numeric code through getErrorCode and to a string resource
 * through getStringResourceId, each with a fallback for constants it does not list. The two
 * showErrorToast overloads decide per result whether to log at info or error level, whether to
 * prefix the code, and whether to show a long Toast. toValue and valueOf(int) convert to and from
 * the ordinal, so inserting or reordering constants changes the integer of every later constant.
 */
package jp.co.brarara.livytalk;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;

/**
 * Hikari result code.
 */
public enum LivyTalkResult {
    
    /**
     * Declaration order fixes the ordinal used by toValue and valueOf(int), while the numeric code
     * is set separately in getErrorCode; INVALID_STATE is ordinal 0 but code 81.
     */
    INVALID_STATE,
    
    /** History(local db) write error */
    HISTORY_WRITE_ERROR,

    /** History(local db) read error */
    HISTORY_READ_ERROR,

    /** History(local db) unexpected error */
    HISTORY_UNKNOWN,

    /** Record(local db) read error */
    RECORD_READ_ERROR,

    /** Record(local db) unexpected error */
    RECORD_UNKNOWN,

    /** Record(local db) write error */
    RECORD_WRITE_ERROR,

    /** Record file write error */
    RECORD_FILE_WRITE_ERROR,

    /** Record player play error */
    RECORD_PLAY_ERROR,

    /** Telephone number is empty */
    EMPTY_TELEPHONE_NUMBER_ERROR,

    /** Telephone number is unreachable */
    UNREACHABLE_TELEPHONE_NUMBER_ERROR,

    /** Extension number error */
    EXTENSION_NUMBER_ERROR,

    /** Incoming call error */
    INCOMING_ERROR,

    /** Outgoing call error */
    OUTGOING_ERROR,

    /** Setting - Answer Error */
    SETTING_RESPONSE_TIME_ERROR,

    /** Proximity sensor unavailable on this device */
    PROXIMITY_SENSOR_UNSUPPORTED,

    /** Setting - Recoding Error */
    SETTING_RECORDING_TIME_ERROR,

    /** Setting - Ringtone Error */
    SETTING_RINGTONE_ERROR,

    /** Setting - Image Error */
    SETTING_IMAGE_ERROR,

    /** Setting - Input Promotion Code Error */
    SETTING_INPUT_PROMOTION_CODE_ERROR,

    /** Setting - Input Number Error */
    SETTING_INPUT_NUMBER_ERROR,

    /** Setting - Save Error */
    SETTING_SAVE_ERROR,

    /** Billing connect error */
    BILLING_CONNECT_ERROR,

    /** Billing support error */
    BILLING_SUPPORT_ERROR,

    /** Billing signature error */
    BILLING_SIGNATURE_ERROR,

    /** Billing request purchase fail error */
    BILLING_REQUEST_PURCHSE_ERROR,

    /** Billing request restore fail error */
    BILLING_REQUEST_RESTORE_ERROR,

    /** Video device not found Error */
    VIDEO_DEVICE_NOT_FOUND,

    /** Network down Error */
    NETWORK_DOWN,

    /** Billing Network Error */
    BILLING_NETWORK_ERROR,

    /** Billing Authenticate Error */
    BILLING_AUTHENTICATE_ERROR,

    /** Trial expired */
    TRIAL_EXPIRED,

    /** Setting - ALREADY Displayed */
    SETTING_ALREADY_DISPLAYED,

    /** Delete successful */
    DELETE_SUCCESSFUL,

    /** Delete failed */
    DELETE_FAILED,

    /** Unsupported media type */
    UNSUPPORTED_MEDIA_TYPE,

    /** Echo canceller trial expired */
    ECHO_CANCELLER_TRIAL_EXPIRED,

    /** Billing user canceled */
    BILLING_USER_CANCELED,

    /** Billing ITEM_ALREADY_OWNED */
    BILLING_ALREADY_OWNED,

    /** Billing ITEM_UNAVAILABLE */
    BILLING_ITEM_UNAVAILABLE,

    /** Billing ITEM_NOT_OWNED */
    BILLING_ITEM_NOT_OWNED,

    /** Invalid port number */
    INVALID_PORT_NUMBER,

    /** Invalid sip server address */
    INVALID_SIP_SERVER_ADDRESS,

    /** Invalid sip domain */
    INVALID_SIP_DOMAIN,

    /** Invalid permissions */
    INVALID_PERMISSIONS,

    
    /** Unexpected error */
    UNKNOWN
    ;
    
    /** Tag for debug */
    private static final String Tag = "LivyTalkResult";

    /** Format for error message */
    private static final String Format = "E%03d : %s";

    /** Get error code */
    public int getErrorCode() {
        // Codes follow the case list, not declaration order; RECORD_FILE_WRITE_ERROR is ordinal 7
        // yet returns 75. TRIAL_EXPIRED, SETTING_ALREADY_DISPLAYED, DELETE_SUCCESSFUL,
        // DELETE_FAILED, ECHO_CANCELLER_TRIAL_EXPIRED, BILLING_USER_CANCELED,
        // BILLING_ALREADY_OWNED and UNKNOWN have no case and reach the 99 below.
        switch (this) {
        case HISTORY_READ_ERROR:
            return 50;
        case HISTORY_WRITE_ERROR:
            return 51;
        case HISTORY_UNKNOWN:
            return 52;
        case RECORD_READ_ERROR:
            return 53;
        case RECORD_WRITE_ERROR:
            return 54;
        case RECORD_PLAY_ERROR:
            return 55;
        case RECORD_UNKNOWN:
            return 56;
        case EMPTY_TELEPHONE_NUMBER_ERROR:
            return 57;
        case UNREACHABLE_TELEPHONE_NUMBER_ERROR:
            return 58;
        case EXTENSION_NUMBER_ERROR:
            return 59;
        case INCOMING_ERROR:
            return 60;
        case OUTGOING_ERROR:
            return 61;
        case SETTING_RESPONSE_TIME_ERROR:
            return 62;
        case SETTING_RECORDING_TIME_ERROR:
            return 63;
        case SETTING_RINGTONE_ERROR:
            return 64;
        case SETTING_IMAGE_ERROR:
            return 65;
        case SETTING_INPUT_PROMOTION_CODE_ERROR:
            return 66;
        case SETTING_INPUT_NUMBER_ERROR:
            return 67;
        case SETTING_SAVE_ERROR:
            return 68;
        case BILLING_CONNECT_ERROR:
            return 69;
        case BILLING_SUPPORT_ERROR:
            return 70;
        case BILLING_SIGNATURE_ERROR:
            return 71;
        case BILLING_REQUEST_PURCHSE_ERROR:
            return 72;
        case BILLING_REQUEST_RESTORE_ERROR:
            return 73;
        case PROXIMITY_SENSOR_UNSUPPORTED:
            return 74;
        case RECORD_FILE_WRITE_ERROR:
            return 75;
        case VIDEO_DEVICE_NOT_FOUND:
            return 76;
        case NETWORK_DOWN:
            return 77;
        case BILLING_NETWORK_ERROR:
            return 78;
        case BILLING_AUTHENTICATE_ERROR:
            return 79;
        case UNSUPPORTED_MEDIA_TYPE:
            return 80;
        case INVALID_STATE:
            return 81;
        case BILLING_ITEM_UNAVAILABLE:
            return 82;
        case BILLING_ITEM_NOT_OWNED:
            return 83;
        case INVALID_PORT_NUMBER:
            return 84;
        case INVALID_SIP_SERVER_ADDRESS:
            return 85;
        case INVALID_SIP_DOMAIN:
            return 86;
        case INVALID_PERMISSIONS:
            return 87;
        }

        // Since every unlisted constant shares 99, this code alone cannot tell those results
        // apart; a new constant also gets 99 until a case is added for it.
        return 99;
    }
    
    /** Get string resource id */
    int getStringResourceId() {
        // RECORD_WRITE_ERROR and RECORD_FILE_WRITE_ERROR share one message. The eight constants
        // without a case, INVALID_STATE, HISTORY_READ_ERROR, HISTORY_UNKNOWN, RECORD_READ_ERROR,
        // RECORD_UNKNOWN, UNSUPPORTED_MEDIA_TYPE, BILLING_ITEM_UNAVAILABLE and UNKNOWN, get the
        // unexpected-error string below.
        switch (this) {
        case HISTORY_WRITE_ERROR:
            return R.string.error_lt_history_write_failed;
        case RECORD_WRITE_ERROR:
        case RECORD_FILE_WRITE_ERROR:
            return R.string.error_lt_file_write_error;
        case RECORD_PLAY_ERROR:
            return R.string.error_lt_record_play_error;
        case EMPTY_TELEPHONE_NUMBER_ERROR:
            return R.string.error_lt_empty_telephone_number;
        case UNREACHABLE_TELEPHONE_NUMBER_ERROR:
            return R.string.error_lt_unreachable_telephone_number;
        case EXTENSION_NUMBER_ERROR:
            return R.string.error_lt_extension_number_error;
        case INCOMING_ERROR:
            return R.string.error_lt_incoming_error;
        case OUTGOING_ERROR:
            return R.string.error_lt_outgoing_error;
        case SETTING_RESPONSE_TIME_ERROR:
            return R.string.error_settings_answer;
        case PROXIMITY_SENSOR_UNSUPPORTED:
            return R.string.error_lt_proximity_sensor_unavailable;
        case SETTING_RECORDING_TIME_ERROR:
            return R.string.error_settings_recordtime;
        case SETTING_RINGTONE_ERROR:
            return R.string.error_settings_ringtone;
        case SETTING_IMAGE_ERROR:
            return R.string.error_settings_filesend;
        case SETTING_INPUT_PROMOTION_CODE_ERROR:
            return R.string.error_settings_charges_promotion_input;
        case SETTING_INPUT_NUMBER_ERROR:
            return R.string.error_lt_fixed_amount_input_error;
        case SETTING_SAVE_ERROR:
            return R.string.error_settings_save;
        case BILLING_CONNECT_ERROR:
            return R.string.error_billing_connect_error;
        case BILLING_SUPPORT_ERROR:
            return R.string.error_billing_support_error;
        case BILLING_SIGNATURE_ERROR:
            return R.string.error_billing_signature_error;
        case BILLING_REQUEST_PURCHSE_ERROR:
            return R.string.error_billing_request_purchase_fail;
        case BILLING_REQUEST_RESTORE_ERROR:
            return R.string.error_billing_charges_restore_toast_error;
        case VIDEO_DEVICE_NOT_FOUND:
            return R.string.error_lt_device_not_found;
        case NETWORK_DOWN:
            return R.string.error_lt_network_error;
        case BILLING_NETWORK_ERROR:
            return R.string.error_billing_network_error;
        case BILLING_AUTHENTICATE_ERROR:
            return R.string.error_billing_authenticate_error;
        case TRIAL_EXPIRED:
            return R.string.error_billing_charges_trial_expired;
        case SETTING_ALREADY_DISPLAYED:
            return R.string.error_lt_option_menu_select;
        case DELETE_SUCCESSFUL:
            return R.string.lt_delete_successful;
        case DELETE_FAILED:
            return R.string.error_lt_delete_failed;
        case ECHO_CANCELLER_TRIAL_EXPIRED:
            return R.string.error_billing_charges_echo_canceller_trial_expired;
        case BILLING_USER_CANCELED:
            return R.string.error_billing_user_canceled;
        case BILLING_ALREADY_OWNED:
            return R.string.error_billing_already_owned;
        case BILLING_ITEM_NOT_OWNED:
            return R.string.error_billing_not_owned;
        case INVALID_PORT_NUMBER:
            return  R.string.error_invalid_port_number;
        case INVALID_SIP_SERVER_ADDRESS:
            return  R.string.error_invalid_sip_server_address;
        case INVALID_SIP_DOMAIN:
            return  R.string.error_invalid_sip_domain;
        case INVALID_PERMISSIONS:
            return  R.string.error_permissions;
        }
        // A new constant falls back to this string until a case is added here.
        return R.string.error_lt_unexpected;
    }

    /**
     * Show Toast to notify result for Hikari. (LivyTalkResult specific)
     * @param context - Context
     * @param lres - LivyTalkResult
     */
    public static void showErrorToast(Context context, LivyTalkResult lres) {
        // The results listed in the first two cases show the plain resource text, logged at info
        // level and without a code; every other result goes to the default branch, which prefixes
        // a zero-padded three-digit code and logs at error level.
        switch (lres) {
            case BILLING_ALREADY_OWNED:
            case BILLING_USER_CANCELED:
            case DELETE_FAILED:
            case DELETE_SUCCESSFUL:
            case TRIAL_EXPIRED:
            case ECHO_CANCELLER_TRIAL_EXPIRED:
            case SETTING_ALREADY_DISPLAYED:{
                // Only the message text is used here, so none of these results shows a code; for
                // several of them getErrorCode would only give the shared 99 anyway.
                String error = context.getString(lres.getStringResourceId());
                Log.i(Tag, error);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                break;
            }
            // PROXIMITY_SENSOR_UNSUPPORTED takes the same uncoded, info-level path as the case
            // above, in its own case.
            case PROXIMITY_SENSOR_UNSUPPORTED:{
                String error = context.getString(lres.getStringResourceId());
                Log.i(Tag, error);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                // The code is formatted with three digits and a leading E; NETWORK_DOWN becomes
                // "E077 : " followed by its message, and UNSUPPORTED_MEDIA_TYPE becomes "E080 : "
                // followed by the unexpected-error text, because it has a code but no own string.
                String error = String.format(Format, lres.getErrorCode(),
                        context.getString(lres.getStringResourceId()));

                Log.e(Tag, error);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Show Toast to notify result for CallController. (CallController specific)
     * @param context - Context
     * @param callController - CallController
     * @param res - Result
     */
    public static void showErrorToast(Context context,
            CallController callController, CallConstants.Result res) {
        // Both the message text and the numeric code come from the controller's result and the
        // controller itself, not from this enum's mappings.
        switch (res) {
            // A successful result produces neither a log line nor a Toast, so callers can pass any
            // result without checking it first.
            case SUCCESSFUL:
                return;
            // MANNER_MODE is shown to the user without a code and logged at info level only.
            case MANNER_MODE: {
                String error = callController.getErrorString(res);
                Log.i(Tag, error);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                break;
            }
            case CANCELLED:
            case SUPREE_BUSY:
            case SUPREE_NO_ANSWER:
            case SUPREE_NOT_ACCEPTABLE:
            case SUPREE_INCOMPATIBLE_NETWORK_PROTOCOL:
            case SUPREE_INCOMPATIBLE_TRANSPORT_PROTOCOL:
            case SUPREE_MEDIA_TYPE_NOT_AVAILABLE:
            case SUPREE_INCOMPATIBLE_MEDIA_FORMAT:
            case SUPREE_NETWORK_LINKDOWN:
            case SUPREE_INSUFFICIENT_BANDWIDTH:
            case SFAE_CODEC_ERROR:
            case SFVE_CODEC_ERROR:
            case SFVE_OVERFLOW:
            case SFLC_TRIAL:
            case SFLC_TEMPORARY_TRIAL:
            case SFLC_ABORTED:
            // The results in this long case list are logged at info level with their code and show
            // no Toast, so the user sees nothing for them from this method.
            case SFLC_IN_PROGRESS: {
                String error = String.format(Format, res.getErrorCode(),
                        callController.getErrorString(res));
                Log.i(Tag, error);
                break;
            }
            // Any result not named above, including ones added later to the controller's result
            // type, is logged as an error and shown as a coded Toast.
            default: {
                String error = String.format(Format, res.getErrorCode(),
                        callController.getErrorString(res));
                Log.e(Tag, error);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Return value of enum as int.
     * 
     * @return ordinal value of enum.
     */
    public int toValue() {
        // The stored integer is the ordinal, not getErrorCode; valueOf(int) reverses it, so a
        // value saved before constants were inserted or reordered decodes to a different constant.
        return ordinal();
    }

    /**
     * Convert int to enum.
     * 
     * @param index
     *            - result index.
     * @return LivyTalkResult
     */
    public static LivyTalkResult valueOf(int index) {
        // Indices outside the array map to UNKNOWN instead of throwing; with the 46 constants
        // declared, valueOf(0) gives INVALID_STATE, while valueOf(-1) and valueOf(46) both give
        // UNKNOWN, as does valueOf(45), its own ordinal.
        LivyTalkResult[] array = LivyTalkResult.values();
        if (index < 0 || index >= array.length) {
            return UNKNOWN;
        }
        return array[index];
    }
}
