/*
 * Checks and requests Android runtime permissions selected by a bit mask of request ids. Each
 * REQUEST_ID_PERMISSIONS_ constant is one bit, and the MULTIPLE constants OR them into groups for
 * particular features. checkAndRequestPermissions gathers every permission whose bit is set and
 * that is not yet granted. It asks for all of them in a single request that uses the mask itself
 * as the request code, and reports whether nothing had to be asked. isPermissionSufficient runs
 * the same kind of checks without requesting anything and stops at the first failure.
 */
package jp.co.brarara.livytalk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    // PermissionsのRequestId
    public final static int REQUEST_ID_PERMISSIONS_PHONE = 1 << 0;          //電話          : 1
    public final static int REQUEST_ID_PERMISSIONS_CONTACTS = 1 << 1;       //アドレス帳     : 2
    public final static int REQUEST_ID_PERMISSIONS_MIC = 1 << 2;            //マイク         : 4
    public final static int REQUEST_ID_PERMISSIONS_CAMERA = 1 << 3;         //カメラ         : 8
    public final static int REQUEST_ID_PERMISSIONS_STORAGE = 1 << 4;        //ストレージ     : 16
    public final static int REQUEST_ID_PERMISSIONS_READ_CALL_LOG = 1 << 5;  //通話履歴読込み : 32
    public final static int REQUEST_ID_PERMISSIONS_WRITE_CALL_LOG = 1 << 6; //通話履歴書込み : 64
    public final static int REQUEST_ID_PERMISSIONS_SYSTEM_ALERT_WINDOW = 1 << 7; //オーバーレイ設定権限 : 128
    public final static int REQUEST_ID_PERMISSIONS_BLUETOOTH_CONNECT = 1 << 8; // ブルートゥース接続権限 : 256
    public final static int REQUEST_ID_PERMISSIONS_FOREGROUND_MIC = 1 << 9;    // マイクのフォアグランドサービスの権限 : 512
    public final static int REQUEST_ID_PERMISSIONS_FOREGROUND_SPECIAL_USE = 1 << 10; // 特殊ユースのフォアグランドサービスの権限 : 1024
    /**
     * 1 | 2 | 32 | 64 = 99. Neither method below tests bits 32 and 64, so they add no permission
     * and only change the mask value and request code.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS_INTERFACE = REQUEST_ID_PERMISSIONS_PHONE
                                                                      | REQUEST_ID_PERMISSIONS_CONTACTS
                                                                      | REQUEST_ID_PERMISSIONS_READ_CALL_LOG
                                                                      | REQUEST_ID_PERMISSIONS_WRITE_CALL_LOG;
    /**
     * 4 | 8 = 12.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS_VIDEO_AUDIO_ONLY = REQUEST_ID_PERMISSIONS_MIC
                                                                             | REQUEST_ID_PERMISSIONS_CAMERA;
    /**
     * 4 | 16 = 20; on API 30 and above the storage bit adds nothing, which leaves only the
     * microphone.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS_AUDIO = REQUEST_ID_PERMISSIONS_MIC
                                                                  | REQUEST_ID_PERMISSIONS_STORAGE;

    /**
     * 4 | 8 | 16 = 28.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS_VIDEO = REQUEST_ID_PERMISSIONS_MIC
                                                                  | REQUEST_ID_PERMISSIONS_CAMERA
                                                                  | REQUEST_ID_PERMISSIONS_STORAGE;

    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS_PHONE_STATE = REQUEST_ID_PERMISSIONS_PHONE;

    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS_MIC = REQUEST_ID_PERMISSIONS_MIC;

    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS_STORAGE = REQUEST_ID_PERMISSIONS_STORAGE;

    /**
     * The bits 1 through 64 ORed together give 127; the alert-window, Bluetooth and
     * foreground-service bits are not part of this mask.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS_ALL = REQUEST_ID_PERMISSIONS_PHONE
                                                                | REQUEST_ID_PERMISSIONS_CONTACTS
                                                                | REQUEST_ID_PERMISSIONS_MIC
                                                                | REQUEST_ID_PERMISSIONS_CAMERA
                                                                | REQUEST_ID_PERMISSIONS_STORAGE
                                                                | REQUEST_ID_PERMISSIONS_READ_CALL_LOG
                                                                | REQUEST_ID_PERMISSIONS_WRITE_CALL_LOG;

    /**
     * Returns true when every permission selected by reqId is already granted. Otherwise it
     * requests the missing ones in one call and returns false; reqId is passed as the request
     * code, so the activity's permission result callback can tell which group was asked for. For
     * example, reqId 28 with only the camera missing requests CAMERA alone and returns false.
     */
    public static boolean checkAndRequestPermissions(Activity activity, int reqId) {
        List<String> requestList = new ArrayList<String>();
        if(((reqId & REQUEST_ID_PERMISSIONS_PHONE) != 0)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)) {
            requestList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if(((reqId & REQUEST_ID_PERMISSIONS_CONTACTS) != 0)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED)) {
            requestList.add(Manifest.permission.READ_CONTACTS);
        }
        if(((reqId & REQUEST_ID_PERMISSIONS_MIC) != 0)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)) {
            requestList.add(Manifest.permission.RECORD_AUDIO);
        }
        if(((reqId & REQUEST_ID_PERMISSIONS_CAMERA) != 0)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)) {
            requestList.add(Manifest.permission.CAMERA);
        }
        // SDKバージョンA11以上は取得しない
        if(((reqId & REQUEST_ID_PERMISSIONS_STORAGE) != 0)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The alert-window bit covers two permissions, SYSTEM_ALERT_WINDOW and USE_EXACT_ALARM,
        // and each is added only if it is missing.
        if(((reqId & REQUEST_ID_PERMISSIONS_SYSTEM_ALERT_WINDOW) != 0)) {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.SYSTEM_ALERT_WINDOW)
                    != PackageManager.PERMISSION_GRANTED) {
                requestList.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            }
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_EXACT_ALARM)
                    != PackageManager.PERMISSION_GRANTED) {
                requestList.add(Manifest.permission.USE_EXACT_ALARM);
            }
        }
        if(((reqId & REQUEST_ID_PERMISSIONS_BLUETOOTH_CONNECT) != 0)) {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                requestList.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        // Either foreground bit requires the base FOREGROUND_SERVICE permission, and the typed
        // permissions follow per bit: 512 asks for the base and microphone ones, and 1024 asks for
        // the base and special-use ones.
        if(((reqId & (REQUEST_ID_PERMISSIONS_FOREGROUND_SPECIAL_USE | REQUEST_ID_PERMISSIONS_FOREGROUND_MIC)) != 0)) {
            if(ContextCompat.checkSelfPermission(activity, "android.permission.FOREGROUND_SERVICE")
                    != PackageManager.PERMISSION_GRANTED) {
                requestList.add("android.permission.FOREGROUND_SERVICE");
            }
        }
        if(((reqId & REQUEST_ID_PERMISSIONS_FOREGROUND_MIC) != 0)) {
            if(ContextCompat.checkSelfPermission(activity, "android.permission.FOREGROUND_SERVICE_MICROPHONE")
                    != PackageManager.PERMISSION_GRANTED) {
                requestList.add("android.permission.FOREGROUND_SERVICE_MICROPHONE");
            }
        }
        if(((reqId & REQUEST_ID_PERMISSIONS_FOREGROUND_SPECIAL_USE) != 0)) {
            if(ContextCompat.checkSelfPermission(activity, "android.permission.FOREGROUND_SERVICE_SPECIAL_USE")
                    != PackageManager.PERMISSION_GRANTED) {
                requestList.add("android.permission.FOREGROUND_SERVICE_SPECIAL_USE");
            }
        }
        // An empty list means nothing is missing, so no request is made and true is returned.
        if (!requestList.isEmpty()) {
            String[] permission_list = new String[requestList.size()];
            // toArray fills the presized array in list order, which follows the order of the
            // checks above.
            requestList.toArray(permission_list);
            ActivityCompat.requestPermissions(activity, permission_list, reqId );
            return false;
        }
        return true;
    }

    /**
     * Reports whether the permissions selected by reqId are granted, without requesting any. ret
     * starts true, and each later block runs only while it is still true, so the first denied
     * permission decides the result. A mask with none of the tested bits, such as 0, returns true.
     */
    public static boolean isPermissionSufficient(Context context, int reqId) {
        boolean ret = true;

        if((ret)
                && (((reqId & REQUEST_ID_PERMISSIONS_PHONE) != 0))) {
            ret = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED);
        }
        if((ret)
                && (((reqId & REQUEST_ID_PERMISSIONS_CONTACTS) != 0))) {
            ret = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED);
        }
        // The alert-window bit passes only when both SYSTEM_ALERT_WINDOW and USE_EXACT_ALARM are
        // granted.
        if((ret)
                && (((reqId & REQUEST_ID_PERMISSIONS_SYSTEM_ALERT_WINDOW) != 0))) {
            boolean tmp1 = (ContextCompat.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)
                    == PackageManager.PERMISSION_GRANTED);
            boolean tmp2 = (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_EXACT_ALARM)
                    == PackageManager.PERMISSION_GRANTED);
            ret = tmp1 && tmp2;
        }
        if((ret)
                && (((reqId & REQUEST_ID_PERMISSIONS_BLUETOOTH_CONNECT) != 0))) {
            ret = (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED);
        }
        if((ret)
                && (((reqId & REQUEST_ID_PERMISSIONS_MIC) != 0))) {
            ret = (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED);
        }
        if((ret)
                && (((reqId & REQUEST_ID_PERMISSIONS_CAMERA) != 0))) {
            ret = (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED);
        }
        // SDKバージョンA11以上は確認しない
        if((ret)
                && (((reqId & REQUEST_ID_PERMISSIONS_STORAGE) != 0))
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)) {
            ret = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
        }
        // フォアグランドサービスの権限は全て許可されていないと失敗
        if((ret)
                && (((reqId & (REQUEST_ID_PERMISSIONS_FOREGROUND_SPECIAL_USE | REQUEST_ID_PERMISSIONS_FOREGROUND_MIC)) != 0))) {
            boolean tmp1 = (ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE")
                               == PackageManager.PERMISSION_GRANTED);
            boolean tmp2 = (ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE_MICROPHONE")
                    == PackageManager.PERMISSION_GRANTED);
            boolean tmp3 = (ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE_SPECIAL_USE")
                    == PackageManager.PERMISSION_GRANTED);
            ret = tmp1 && tmp2 && tmp3;
        }
        return ret;
    }
}
