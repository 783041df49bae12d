/*
 * MainActivity drives the main screen: on creation it asks for runtime and special permissions,
 * builds a CallController, sets up a stack of Category screens inside main_frame, and connects an
 * InAppBilling client with its listeners. Navigation goes through updateCategory, which pushes,
 * swaps or reuses Category objects on mCategory; the back key pops a pane first, then a category,
 * then finishes. CallController events arrive through the ICallListener callbacks, which refresh
 * the registration indicator, start CallActivity while a call is not IDLE, and forward to the top
 * Category. Billing results lead to acknowledging purchases and starting license authentication,
 * and a promotion code saved in shared preferences is submitted when the controller reaches IDLE
 * or INVALID. Most callbacks peek mCategory, so it must hold a Category before they run.
 */
package jp.co.brarara.livytalk;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.VideoInputDevice;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.callcontroller.ICallListener;

public class MainActivity extends Activity implements ICallListener,
        DialogInterface.OnDismissListener {
    /**
     * Log tag used for the error lines this class writes; the trace calls go to a method with an
     * empty body.
     */
    private static final String Tag = "MainActivity";

    protected static final String ID = "id";
    /**
     * Bundle key under which selectMediatypeDialog reads the number to call from the dialog
     * arguments.
     */
    protected static final String NUMBER = "number";
    /**
     * Serves both as the name of the preference file and as the boolean key inside it for
     * storeDialogStatus and getDialogStatus.
     */
    public static final String PERMISSION_MESSAGE = "PERMISSION_MESSAGE";
    /**
     * Created in onCreate; most failure paths call its onDestroy, and onError restarts it by
     * calling onDestroy and then onCreate on the same instance.
     */
    protected CallController mCallController;
    /**
     * Built at the end of onCreate, so it stays null when onCreate returns or throws before that
     * point; onDestroy checks for that.
     */
    protected InAppBilling mBillingClient;
    public static final String SIP_USER_AGENT = "livytalk-android";

    /**
     * Key in the shared preference file that also holds the license-check flag; it keeps a
     * promotion code until authentication uses it or the license state clears it.
     */
    public static final String KEY_PROMOTION_CODE_FOR_SAVING = "PROMOITON_CODE_FOR_SAVING";

    /**
     * Dialog ids handled by onCreateDialog: 1 is the media type choice, 2 the license state dialog
     * and 3 the promotion code entry. Any other non-zero id is passed to the top Category, and 0
     * yields no dialog.
     */
    public static final int UNKNOWN = 0;
    public static final int MediaType_2 = 1;
    public static final int LicenseState_2 = 2;

    public static final int PromotionCode = 3;

    public static final int HistoryLongClick = 4;
    public static final int HistoryDelete = 5;
    public static final int PlayRecord = 6;
    public static final int DeleteRecord = 7;
    /**
     * Both request codes are 1; onActivityResult returns early for code 1, so such results never
     * reach the top Category.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    private static final int REQUEST_ID_PERMISSIONS_ACTION_MANAGE_OVERLAY = 1;

    /**
     * for Category
     */
    private Stack<Category> mCategory;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; billing callbacks use it to show error toasts.
     */
    final Handler mHandler = new Handler();
    /**
     * Given to each Category through initialize; a tapped menu icon is routed to updateCategory
     * from the top Category's layout. When updateCategory reports failure, the controller is torn
     * down and the activity finishes.
     */
    private final Category.OnClickListener mMenuClickListener = new Category.OnClickListener() {
        public boolean onClickMenu(int pane_id) {
            trace("onClickMenu >> icon is " + pane_id);
            boolean result = updateCategory(mCategory.peek().getLayoutId(),
                    pane_id, true, null);
            if (result == false)
            {
                mCallController.onDestroy();
                finish();
            }
            return result;
        }
    };

    /**
     * Does nothing besides the trace calls, which have no effect because trace is empty.
     */
    public MainActivity() {
        trace("Constructor >>");
        trace("Constructor <<");
    }


    /**
     * Works in two stages. If isGranted reports a missing overlay or exact-alarm permission, a
     * dialog is shown for each missing one, and its OK button opens the matching system settings
     * page. Then a bitmask of missing runtime permissions is built and handed to AppUtils: 1 phone
     * state, 2 contacts, 4 audio, 8 camera, 0x10 storage below R, 0x100 Bluetooth connect above R,
     * and 0x600 for the foreground service case. For example, missing contacts and camera only
     * gives 2 | 8 = 10.
     */
    public void requestPermission() {
        trace("requestPermission >>");

        // isGranted combines both special permissions, so each dialog below re-checks its own
        // condition and is shown only when that one is missing.
        if (!isGranted()) {
            if (!android.provider.Settings.canDrawOverlays(MainActivity.this)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);
                alertDialogBuilder.setTitle(R.string.permission_all_title);
                alertDialogBuilder.setMessage(R.string.permission_overlays);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                // The "package:" URI makes the settings page open on this
                                // application's own entry and not on a list of all apps.
                                Uri myPackageUri = Uri.parse("package:"
                                        + getPackageName());
                                Toast.makeText(
                                        MainActivity.this,
                                        getString(R.string.permission_overlays),
                                        Toast.LENGTH_LONG).show();

                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        myPackageUri);
                                // The result returns through onActivityResult with request code 1,
                                // which returns without further action.
                                startActivityForResult(intent,
                                        REQUEST_ID_PERMISSIONS_ACTION_MANAGE_OVERLAY);

                            }
                        }
                );
                alertDialogBuilder.create().show();


            }

            // canScheduleExactAlarms exists only from API 31 (S), so both the check and this
            // dialog are skipped on older releases.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (!alarmManager.canScheduleExactAlarms()) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            this);
                    alertDialogBuilder.setTitle(R.string.permission_all_title);
                    alertDialogBuilder.setMessage(R.string.permission_overlays);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    Uri myPackageUri = Uri.parse("package:"
                                            + getPackageName());

                                    Toast.makeText(
                                            MainActivity.this,
                                            getString(R.string.permission_overlays),
                                            Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(
                                            android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                            myPackageUri);
                                    // Uses the same request code as the overlay request, so
                                    // onActivityResult treats both returns alike.
                                    startActivityForResult(intent,
                                            REQUEST_ID_PERMISSIONS_ACTION_MANAGE_OVERLAY);

                                }
                            }
                    );
                    alertDialogBuilder.create().show();
                }


            }
        }

        // Result_flag gets one bit for each missing runtime permission, and the combined mask
        // decides what AppUtils asks for.
        int Result_flag = 0;
        String CheckMsg = "";

        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            CheckMsg += getString(R.string.permission_message_phone);
            Result_flag |= 1;
        }


        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            CheckMsg += getString(R.string.permission_message_contact);
            Result_flag |= 2;
        }

        /* Mic */
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            CheckMsg += getString(R.string.permission_message_audio);
            Result_flag |= 4;
        }

    /* Camera */
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            CheckMsg += getString(R.string.permission_message_video);
            Result_flag |= 8;
        }

        /* BLUETOOTH */

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                CheckMsg += getString(R.string.permission_message_bluetooth);
                Result_flag |= 0x100;
            }
        }


        /* Storage */
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                CheckMsg += getString(R.string.permission_message_storage);
                Result_flag |= 0x10;
            }
        }

        // Runs only on releases later than UPSIDE_DOWN_CAKE. Each pass flag becomes true when its
        // foreground-service type permission is missing, and 0x600 is added only when
        // FOREGROUND_SERVICE and both type permissions are all missing.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            boolean MICROPHONE_pass = false;
            boolean SPECIAL_USE_pass = false;

            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.FOREGROUND_SERVICE_MICROPHONE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                CheckMsg += getString(R.string.permission_message_bluetooth);
                MICROPHONE_pass = true;
            }

            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                CheckMsg += getString(R.string.permission_message_bluetooth);
                SPECIAL_USE_pass = true;

            }


            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.FOREGROUND_SERVICE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                if (MICROPHONE_pass  && SPECIAL_USE_pass)
                {
                    Result_flag |= 0x600;
                }
            }

        }



        // The mask goes to AppUtils even when it is 0, and the grant result comes back through
        // onRequestPermissionsResult.
        AppUtils.checkAndRequestPermissions(this, Result_flag );
        trace("requestPermission <<");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        trace("Permission callback called");
        // The request code is the permission mask; requests holding the phone or contacts bits are
        // handled. An empty result (a cancelled request) is ignored, and on success the main
        // category is reloaded.
        if ((requestCode & AppUtils.REQUEST_ID_MULTIPLE_PERMISSIONS_INTERFACE) != 0) {
            // Both permissions start as granted, so any of them absent from the result arrays
            // keeps that value, and entries from the user's answer overwrite them.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Initialize the map with both permissions
            perms.put(android.Manifest.permission.READ_CONTACTS,
                    PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_PHONE_STATE,
                    PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // The decision asks AppUtils for the current grant state and does not read the
                // map. On success the main category is built again with replace set to true, so it
                // is pushed on top of the existing stack.
                if (AppUtils.isPermissionSufficient(this, AppUtils.REQUEST_ID_MULTIPLE_PERMISSIONS_INTERFACE)) {
                    updateCategory(R.layout.main_category,
                            R.layout.main_pane, true, null);

                    trace("contact & phone services permission granted");
                } else {
                    trace("Some permissions are not granted ask again ");
                }
            }
        }
    }

    /**
     * Returns true only when overlay drawing is allowed and, on API 31 or later, exact alarms can
     * be scheduled; below API 31 the alarm part counts as granted.
     */
    public boolean isGranted() {
        boolean loResult = true;
        boolean hasAlarmPermission = true;
        boolean hasDrawOverlayPermission = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            hasAlarmPermission = alarmManager.canScheduleExactAlarms();
        }

        hasDrawOverlayPermission = android.provider.Settings
                .canDrawOverlays(this);

        loResult = hasDrawOverlayPermission && hasAlarmPermission;

        return loResult;
    }

    /**
     * Saves the flag with apply, so the write finishes in the background and getDialogStatus may
     * read it at once from memory.
     */
    private void storeDialogStatus(boolean isClosed) {
        SharedPreferences mSharedPreferences = getSharedPreferences(
                PERMISSION_MESSAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PERMISSION_MESSAGE, isClosed);
        editor.apply();
    }

    /**
     * Returns false when nothing has been stored yet.
     */
    private boolean getDialogStatus() {
        SharedPreferences mSharedPreferences = getSharedPreferences(
                PERMISSION_MESSAGE, MODE_PRIVATE);
        boolean status = mSharedPreferences.getBoolean(PERMISSION_MESSAGE,
                false);
        return status;
    }

    /**
     * The order matters. Permissions are requested before the root check, the layout must be set
     * before initializeRegistrationState looks up its views, mCategory must exist before
     * updateCategory peeks it, and the listener is registered before the controller's onCreate so
     * state changes it reports from then on reach this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            requestPermission();

            trace("onCreate >>");

            /**
             * check is the root activity
             */
            if (!isTaskRoot()) {
                // Finishes when this activity is not at the root of its task, so only the root
                // instance goes on to create a CallController and billing client.
                trace("activity is not root");
                finish();
                return;
            }
            trace("activity is root");

            /**
             * create CallController
             */
            mCallController = new CallController(this, getString(R.string.main_activity_name));

            /**
             * initialize view
             */
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            setContentView(R.layout.main_frame);

            // Check request Ignore Battery setting
            requestIgnoreBatteryOptimizations();

            mCategory = new Stack<Category>();
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setIcon(null);
            actionBar.setCustomView(R.layout.main_actionbar);

            /**
             * initialize RegistrationState
             */
            initializeRegistrationState();

            /**
             * initialize category
             */
            if (!updateCategory(R.layout.main_category, R.layout.main_pane,
                    true, null)) {
                finish();
                return;
            }

            /**
             * register call listener
             */
            mCallController.addCallListener(this);

            /**
             * initialize CallController
             */
            CallConstants.Result result = mCallController.onCreate();
            // A non-successful start throws here, and the catch below shows an UNKNOWN toast. The
            // billing client is then never created and mBillingClient stays null.
            if (result != CallConstants.Result.SUCCESSFUL) {
                throw new RuntimeException("onCreate error " + result);
            }

            // InAppBilling receives six listeners: setup state, purchase updates, purchase query,
            // purchase history, acknowledgement and consume responses.
            mBillingClient = new InAppBilling(this,
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            trace("onBillingServiceDisconnected");


                        }

                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            trace("onBillingSetupFinished" + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());

                            // When setup finishes, product details are requested for the product
                            // id stored in resources; the response listener given here does
                            // nothing with the result.
                            String productId = getString(R.string.charges_product_id);
                            mBillingClient.queryProductDetailsAsync(productId, new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                                     @NonNull List<ProductDetails> productDetailsList) {
                                }
                            });
                        }
                    },
                    new PurchasesUpdatedListener() {

                        @Override
                        public void onPurchasesUpdated(
                                com.android.billingclient.api.BillingResult billingResult,
                                @Nullable List<Purchase> purchases) {

                            trace("onPurchasesUpdated(" + billingResult.getResponseCode() + ")");
                            // On OK, each purchase whose state equals 1 (PURCHASED in the billing
                            // library) is acknowledged. The acknowledge response is handled by the
                            // AcknowledgePurchaseResponseListener below.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (Purchase purchase : purchases) {
                                    if (purchase.getPurchaseState() == 1) {

                                        trace("purchase: " + purchase.getPurchaseToken() + ":" + purchase.getOrderId());
                                        mBillingClient.acknowledge(purchase);
                                    }
                                }
                                // A non-empty list starts license authentication, and a failed
                                // start posts an authentication error toast through mHandler. An
                                // empty or null list posts a purchase request error.
                                if (purchases != null && purchases.isEmpty() == false) {
                                    try {
                                        /**
                                         * begin LicenseCheck
                                         */
                                        trace("start connecting SFLicense Server.");
                                        if (getCallController().startAuthentication() != CallConstants.Result.SUCCESSFUL) {
                                            mHandler.post(new Runnable() {
                                                public void run() {
                                                    showErrorToast(LivyTalkResult.BILLING_AUTHENTICATE_ERROR);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(Tag, "Failed to Authentication.");
                                    }
                                } else {
                                    trace("purchase is null");
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            showErrorToast(LivyTalkResult.BILLING_REQUEST_PURCHSE_ERROR);
                                        }
                                    });
                                }
                            } else {

                                trace("purchase failed[" + billingResult.getResponseCode() + "]" + billingResult.getDebugMessage());
                                // Response codes that convertIabResultToLivyTalkResult does not
                                // map come back as null and fall back to the generic purchase
                                // request error.
                                LivyTalkResult errorResult = convertIabResultToLivyTalkResult(billingResult);

                                if (errorResult == null) {
                                    trace("conversion of purchase error failed.");
                                    errorResult = LivyTalkResult.BILLING_REQUEST_PURCHSE_ERROR;
                                }

                                final LivyTalkResult resultToShow = errorResult;
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        showErrorToast(resultToShow);
                                    }
                                });
                            }
                        }
                    },
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(
                                com.android.billingclient.api.BillingResult billingResult,
                                List<Purchase> list) {
                            trace("onQueryPurchasesResponse");

                        }
                    },
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(
                                com.android.billingclient.api.BillingResult billingResult,
                                @Nullable List<PurchaseHistoryRecord> list) {
                            trace("onPurchaseHistoryResponse");
                        }
                    },
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
                            trace("onAcknowledgePurchaseResponse" + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
                            // After an OK acknowledgement, the purchase list kept by InAppBilling
                            // is scanned. The first acknowledged purchase starts authentication
                            // and the loop breaks, so each response starts at most one
                            // authentication.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                List<Purchase> arrayListPurchase = mBillingClient.getArrayListPurchase();
                                for (Purchase purchase : arrayListPurchase) {
                                    if (purchase.isAcknowledged() == true) {
                                        try {
                                            trace("start connecting SFLicense Server.");
                                            if (getCallController().startAuthentication() != CallConstants.Result.SUCCESSFUL) {

                                                mHandler.post(new Runnable() {
                                                    public void run() {
                                                        showErrorToast(LivyTalkResult.BILLING_AUTHENTICATE_ERROR);
                                                    }
                                                });
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e(Tag, "Failed to Authentication.");
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    },
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(com.android.billingclient.api.BillingResult result,
                                                      String purchaseToken) {
                            // Only failures are handled; unmapped codes fall back to the restore
                            // error, and a successful consume does nothing here.
                            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                trace(result.getDebugMessage());
                                LivyTalkResult errorResult = convertIabResultToLivyTalkResult(result);

                                if (errorResult == null) {
                                    errorResult = LivyTalkResult.BILLING_REQUEST_RESTORE_ERROR;
                                }

                                final LivyTalkResult resultToShow = errorResult;
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        showErrorToast(resultToShow);
                                    }
                                });

                            }

                        }
                    }
            );

        } catch (RuntimeException e) {
            // A RuntimeException, including the one thrown when the controller fails to start,
            // shows an UNKNOWN toast. Other exceptions are only printed, and in both cases the
            // activity stays open.
            e.printStackTrace();
            showErrorToast(LivyTalkResult.UNKNOWN);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the controller with the activity. On a RuntimeException the controller is destroyed
     * and an UNKNOWN toast is shown, and for other exceptions it is only destroyed.
     */
    @Override
    public void onStart() {

        try {
            super.onStart();
            trace("onStart >>");

            mCallController.onStart();
            trace("onStart <<");
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCallController.onDestroy();
            showErrorToast(LivyTalkResult.UNKNOWN);
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        }
    }

    /**
     * Resumes the top Category first and then the controller. If the controller is IDLE,
     * kickCallActivity reopens CallActivity whenever a call is still in a non-IDLE state, so
     * coming back to the app during a call shows the call screen.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            trace("onResume >>");

            mCategory.peek().onResume();
            mCallController.onResume();

            // A NullPointerException from reading the controller or call state is ignored, so
            // resume goes on without starting CallActivity.
            try {
                if (mCallController.getCallControllerState() == CallConstants.ControllerState.IDLE) {
                    kickCallActivity(mCallController.getCallState());
                }
            } catch (NullPointerException e) {
                // nothing.
            }

            trace("onResume <<");
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCallController.onDestroy();
            showErrorToast(LivyTalkResult.UNKNOWN);
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        }
    }

    /**
     * Unlike onResume, the stack is checked for emptiness before peek. super.onPause runs in
     * finally because the framework requires it on every path.
     */
    @Override
    public void onPause() {
        try {
            trace("onPause >>");

            if (!mCategory.isEmpty()) {
                mCategory.peek().onPause();

            }
            mCallController.onPause();
            trace("onPause <<");
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        } finally {
            super.onPause();
        }
    }

    /**
     * super.onStop runs in finally, so the framework's requirement holds even when the
     * controller's onStop throws.
     */
    @Override
    public void onStop() {
        try {
            trace("onStop >>");

            mCallController.onStop();
            trace("onStop <<");
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        } finally {
            super.onStop();
        }
    }

    /**
     * Both members are null-checked because onCreate may have returned or thrown before creating
     * them. The billing connection is ended before the controller is destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            trace("onDestroy >>");
            if (mBillingClient != null)
                mBillingClient.endConnection();
            if (mCallController != null) {
                mCallController.onDestroy();
            }

            trace("onDestroy <<");
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Builds the dialog for an id passed to showDialog. Ids 1 to 3 are built here and others come
     * from the top Category; any exception, or an id of 0, returns null, so no dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        trace("onCreateDialog >>");
        Dialog result = null;
        if (id != 0) {
            try {
                switch (id) {
                    case 1:
                        result = selectMediatypeDialog(args);
                        break;
                    case 2:
                        result = createUpdateLicenseStateDialog();
                        break;
                    case 3:
                        result = createPromotionCodeInputForSavingDialog();
                        break;
                    default:
                        result = (mCategory.peek()).onCreateDialog(id, args);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Runs each time a managed dialog is about to show. For id 112 the promotion_title view gets
     * the saved promotion code, or an empty text when none is stored.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        trace("onPrepareDialog");

        switch (id) {
            case 112:
                TextView title = (TextView) dialog
                        .findViewById(R.id.promotion_title);

                String s = "";
                SharedPreferences preferences = getSharedPreferences(
                        "HIKARI_SHARED_PREFERENCE", 0);
                s = preferences.getString(KEY_PROMOTION_CODE_FOR_SAVING,
                        null);

                if (s != null) {
                    title.setText(s);
                } else {
                    title.setText("");
                }
                break;
        }
        super.onPrepareDialog(id, dialog);
    }


    /**
     * After the configuration change is passed on to the top Category, the registration icon and
     * text are redrawn from the controller's current state. Exceptions are logged and the change
     * is not undone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        trace("onConfigurationChanged >>");

        try {
            mCategory.peek().onConfigurationChanged();
            CallConstants.ControllerState state = mCallController
                    .getCallControllerState();
            updateRegistrationState(state);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Tag, "Failed to Configurate Change.");
        }
        trace("onConfigurationChanged <<");
    }

    /**
     * view control
     */
    protected void resetView() {
        // main_frame is inflated again before the top Category rebuilds its views, so the Category
        // finds fresh views to fill.
        trace("resetView >>");

        setContentView(R.layout.main_frame);
        mCategory.peek().resetView();
    }

    protected void cleanup() {
        // The listener is removed before the controller's cleanup, so this activity gets no
        // callbacks while the controller shuts down; onError adds it back when it restarts the
        // controller.
        trace("cleanup >>");

        mCallController.removeCallListener(this);
        mCallController.cleanup();
    }

    /**
     * Returns true when the controller is IDLE or INVALID. Any other state makes the purchase and
     * restore buttons show a network error.
     */
    private boolean checkCallControllerState() {

        if (mCallController.getCallControllerState() != CallConstants.ControllerState.IDLE
                && mCallController.getCallControllerState() != CallConstants.ControllerState.INVALID) {
            return false;
        }

        return true;
    }

    /**
     * Checks run in order, and the first one that fails ends the call attempt: number validity,
     * then for video calls camera support and license state, then controller presence, network
     * availability and an IDLE controller. Only after all of them pass is CallActivity.connect
     * started.
     */
    protected void connect(String callNUmber, MediaType mediaType) {
        trace("connect >>");

        try {
            /**
             * check the call number
             */
            if (!checkNumber(callNUmber)) {
                Log.e(Tag, "this number can not use to call.");
                return;
            }

            /**
             * check the media type
             */
            if (mediaType == MediaType.VIDEO_AUDIO) {
                if (!checkNeon()) {
                    Log.e(Tag, "this model can not to use Video.");
                    return;
                } else {
                    if (!checkTrialState()) {
                        Log.e(Tag, "this Phone has not been allowed to VideoCall.");
                        return;
                    }
                }
            }

            if (mCallController == null) {
                trace("CallController is null.");
                return;
            }

            if (!mCallController.isNetworkAvailable()) {
                showErrorToast(LivyTalkResult.NETWORK_DOWN);
                return;
            }

            CallConstants.ControllerState state = mCallController
                    .getCallControllerState();

            if (state != CallConstants.ControllerState.IDLE) {
                showErrorToast(LivyTalkResult.EXTENSION_NUMBER_ERROR);
                return;
            }

            CallActivity.connect(this, mediaType, callNUmber);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Tag, "Failed to start this call.");
            mCallController.onDestroy();
        }
        trace("connect <<");
    }

    /**
     * Null or empty input returns false with no toast. "-1", "-2" and "-3" return false with an
     * unreachable-number toast, and anything else returns true; for example "0312345678" passes,
     * while "-2" shows the toast and returns false.
     */
    protected boolean checkNumber(String number) {
        trace("checkNumber number = " + number);
        if (number != null && !number.isEmpty()) {
            if (number.equals("-1") || number.equals("-2")
                    || number.equals("-3")) {
                showErrorToast(LivyTalkResult.UNREACHABLE_TELEPHONE_NUMBER_ERROR);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a media-type-unavailable toast as a side effect when video is unavailable, so
     * selectMediatypeDialog can raise this toast while it builds its list.
     */
    protected boolean checkNeon() {
        trace("checkNeon >>");

        boolean isVideoAvailable = mCallController.isVideoAvailable();
        if (!isVideoAvailable) {
            showErrorToast(CallConstants.Result.SUPREE_MEDIA_TYPE_NOT_AVAILABLE);
            return false;
        }
        return true;
    }

    /**
     * IN_TRIAL and BOUGHT return true. Every other state shows the trial-expired toast and returns
     * false.
     */
    protected boolean checkTrialState() {
        trace("checkTrialState >>");

        CallConstants.LicenseState licenseState = mCallController
                .getTrialState();
        if (licenseState == CallConstants.LicenseState.IN_TRIAL
                || licenseState == CallConstants.LicenseState.BOUGHT) {
            return true;
        }
        showErrorToast(CallConstants.Result.SFLC_TRIAL_EXPIRED);
        return false;
    }

    /**
     * Acts only in TRIAL_EXPIRED. The toast is shown once, and then the stored flag is set with
     * commit so later IDLE transitions skip it; if commit fails, the toast will show again on the
     * next check.
     */
    protected void checkForTheLicenseFree() {
        trace("checkForTheLicenseFree >>");

        LicenseState state = mCallController.getTrialState();
        trace("checkForTheTrialPeriod State is " + state);

        switch (state) {
            case TRIAL_EXPIRED:
                SharedPreferences preference = getSharedPreferences(
                        "HIKARI_SHARED_PREFERENCE", 0);
                boolean licenseCheck = preference.getBoolean(
                        "HIKARI_LICENSE_CHECK", false);

                if (!licenseCheck) {
                    showErrorToast(LivyTalkResult.TRIAL_EXPIRED);

                    SharedPreferences.Editor editor = preference.edit();
                    editor.putBoolean("HIKARI_LICENSE_CHECK", true);

                    if (!editor.commit()) {
                        Log.e(Tag, "Failed to update License Check.");
                    }
                }
                break;
        }
        trace("checkForTheLicenseFree <<");
    }

    /**
     * registration state controll
     */
    protected void initializeRegistrationState() {
        // Sets the disconnected icon and text at startup. A missing view throws a
        // NullPointerException that is caught and printed, so onCreate goes on.
        trace("initializeRegistrationState >>");
        try {
            ImageView registration_image = (ImageView) findViewById(R.id.register_imageview);
            if (registration_image == null) {
                throw new NullPointerException("registrationStateImage is null.");
            }

            TextView registration_text = (TextView) findViewById(R.id.register_text);
            if (registration_text == null) {
                throw new NullPointerException("registrationStateText is null.");
            }

            registration_image.setImageResource(R.drawable.si_reg_failed);
            registration_text.setText(R.string.unconnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike initializeRegistrationState, this throws when a view is missing; both callers catch
     * it. Any state other than IDLE shows the failed icon and the unconnected text.
     */
    protected void updateRegistrationState(CallConstants.ControllerState state) {
        trace("updateRegstrationState >>");

        String registerState = getString(R.string.unconnected);

        ImageView registrationStateImage = (ImageView) findViewById(R.id.register_imageview);
        if (registrationStateImage == null) {
            throw new NullPointerException("registrationStateImage is null.");
        }

        TextView registrationStateText = (TextView) findViewById(R.id.register_text);
        if (registrationStateText == null) {
            throw new NullPointerException("registrationStateText is null.");
        }

        int resourceId = R.drawable.si_reg_failed;

        // When IDLE, an NGN gateway shows the external telephone number with the ngngw icon, and
        // otherwise the SIP number is shown with the stdsip icon. For example, IDLE with a
        // non-gateway SIP number "1001" shows "1001" and the stdsip icon, while a null or empty
        // number falls back to the unconnected text and failed icon.
        if (CallConstants.ControllerState.IDLE == state) {
            /***********************************************************************
             * NGN-GW Block
             ***********************************************************************/
            boolean isNgnGw = mCallController.isNgnGateway();
            if (isNgnGw) {
                registerState = mCallController.getExternalTelephoneNumber();
            } else {
                registerState = mCallController.getSipNumber();
            }

            if (registerState == null || registerState.isEmpty()) {
                registerState = getString(R.string.unconnected);
                resourceId = R.drawable.si_reg_failed;
            } else {
                if (isNgnGw) {
                    resourceId = R.drawable.si_reg_ngngw;
                } else {
                    resourceId = R.drawable.si_reg_stdsip;
                }
            }
        }

        registrationStateImage.setImageResource(resourceId);
        registrationStateText.setText(registerState);

        trace("updateRegstrationState << ( " + registerState + " )");
    }

    /**
     * category control
     */
    public boolean updateCategory(int from_id, int to_id, boolean replace,
                                  Bundle args) {
        trace("updateCategory >>");

        boolean result = true;

        // SoftKeys Hidden request
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard first, so a screen switch does not leave it over the new
        // content.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        /**
         * Sub-pane Cliched Statement
         */
        int pane_id = R.layout.main_pane;
        // The pane passed to updatePane is main_pane unless the top Category has more than one
        // pane open, in which case its own pane icon is used.
        if (!mCategory.isEmpty() && mCategory.peek().mCurrentPane.size() > 1) {
            pane_id = mCategory.peek().getPaneIcon();
        }
        try {
            // The contacts, record and history icon groups update the pane of the Category on top
            // of mCategory with replace false. The dial icon swaps in a fresh main category, and
            // all other ids build a new Category in the default branch.
            switch (to_id) {
                case R.drawable.mim_contact_all:
                case R.drawable.mim_contact_group:
                case R.layout.group_contact_pane:
                    /**
                     * to contact category
                     */
                    if (from_id != R.layout.contacts_category) {
                        trace("FromCategory is not Contact Category.");
                        Category res_category = new Category(this,
                                R.layout.contacts_category);
                        res_category.initialize(mMenuClickListener);
                        if (to_id == R.layout.group_contact_pane) {
                            res_category
                                    .selectButton(R.drawable.mim_contact_group);
                        } else {
                            res_category.selectButton(to_id);
                        }
                        mCategory.peek().mCurrentPane.peek().onPaneLeave();
                    }
                    if (!mCategory.peek().updatePane(pane_id, to_id, false, args)) {
                        result = false;
                        Log.e(Tag, "Failed to Reload View.");
                    }
                    break;

                case R.drawable.mim_record_all:
                case R.drawable.mim_record_unread:
                case R.drawable.mim_record_read:
                case R.drawable.mim_record_unread_new:
                case R.drawable.mim_record_talk:
                    /**
                     * to record category
                     */
                    if (from_id != R.layout.record_category) {
                        trace("FromCategory is not Record Category.");
                        Category res_category = new Category(this,
                                R.layout.record_category);
                        res_category.initialize(mMenuClickListener);
                        res_category.selectButton(to_id);
                        mCategory.peek().mCurrentPane.peek().onPaneLeave();
                    }
                    if (!mCategory.peek().updatePane(pane_id, to_id, false, args)) {
                        result = false;
                        Log.e(Tag, "Failed to Reload View.");
                    }
                    break;

                case R.drawable.mim_history_in:
                case R.drawable.mim_history_out:
                case R.drawable.mim_history_notify:
                    /**
                     * to history category
                     */
                    if (from_id != R.layout.history_category) {
                        trace("FromCategory is not History Category.");
                        Category res_category = new Category(this,
                                R.layout.history_category);
                        res_category.initialize(mMenuClickListener);
                        res_category.selectButton(to_id);
                        mCategory.peek().mCurrentPane.peek().onPaneLeave();
                    }
                    if (!mCategory.peek().updatePane(pane_id, to_id, false, args)) {
                        result = false;
                        Log.e(Tag, "Failed to Reload View.");
                    }
                    break;

                case R.drawable.mim_dial:
                    if (from_id != R.layout.main_category) {
                        trace("FromCategory is not Main Category.");
                        Category res_category = new Category(this,
                                R.layout.main_category);
                        res_category.initialize(mMenuClickListener);
                        res_category.selectButton(to_id);
                        // Coming from another category, the top Category is popped and the new
                        // main category pushed in its place, so the stack does not grow; its pane
                        // is then updated with replace true.
                        mCategory.pop();
                        mCategory.push(res_category);
                    }
                    if (!mCategory.peek().updatePane(pane_id, to_id, true, args)) {
                        result = false;
                        Log.e(Tag, "Failed to Reload View.");
                    }
                    break;

                default:
                    /**
                     * to sub pane & pane category
                     */
                    if (!mCategory.isEmpty()) {
                        // The Category being covered or removed is told it is leaving before a new
                        // one is built.
                        mCategory.peek().onLeave();
                    }

                    Category newCategory = null;
                    switch (to_id) {
                        /** sub pane category */
                        case R.layout.main_pane:
                            newCategory = new Category(this,
                                    R.layout.main_category);
                            newCategory.initialize(mMenuClickListener);
                            // The saved "position" is applied to the list of the current top
                            // Category's pane before that Category is covered or popped below.
                            if (args != null) {
                                mCategory.peek().mCurrentPane.peek()
                                        .setListViewPosition(
                                                args.getInt("position"));
                            }
                            break;
                        case R.layout.contact_category:
                            newCategory = new ContactCategory(this,
                                    R.layout.contact_category, args);
                            newCategory.initialize(null);
                            break;
                        case R.layout.setting_category:
                            newCategory = new SettingCategory(this,
                                    R.layout.setting_category);
                            break;

                        /** pane category */
                        case R.drawable.mim_contact:
                            newCategory = new Category(this,
                                    R.layout.contacts_category);
                            newCategory.initialize(mMenuClickListener);
                            if (args != null) {
                                mCategory.peek().mCurrentPane.peek()
                                        .setListViewPosition(
                                                args.getInt("position"));
                            }
                            break;
                        case R.drawable.mim_record:
                        case R.drawable.mim_record_new:
                            newCategory = new Category(this,
                                    R.layout.record_category);
                            newCategory.initialize(mMenuClickListener);
                            break;
                        case R.drawable.mim_history:
                        case R.drawable.mim_history_new:
                            newCategory = new Category(this,
                                    R.layout.history_category);
                            newCategory.initialize(mMenuClickListener);
                            break;

                        default:
                            Log.e(Tag, "this icon don't know.");
                            break;
                    }

                    // With replace false the current top is popped, so the new Category takes its
                    // place. With replace true it stays underneath, and the back key can return to
                    // it through popCategory.
                    if (!mCategory.isEmpty() && !replace) {
                        mCategory.pop();
                    }
                    mCategory.push(newCategory);
                    break;
            }
        } catch (RuntimeException e) {
            result = false;
            e.printStackTrace();
            Log.e(Tag, "Update Category is failed.");
        }

        return result;
    }

    /**
     * Returns false when only one Category remains, which makes the back key finish the activity.
     * Otherwise the top is popped and the revealed Category is rebuilt by updateCategory from its
     * pane icon and bundle with replace false, which puts the rebuilt Category in its place.
     */
    protected boolean popCategory() {
        trace("popCategory >>");
        boolean result = true;
        mCategory.peek().onLeave();
        if (mCategory.size() > 1) {
            int from = mCategory.peek().getLayoutId();
            mCategory.pop();
            result = updateCategory(from, mCategory.peek().getPaneIcon(),
                    false, mCategory.peek().getBundle());
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns null for an invalid number, so onCreateDialog shows nothing. Both audio and video
     * are listed only when checkNeon and checkTrialState pass; otherwise a single audio entry is
     * shown, and either check may show its own toast while the list is built.
     */
    protected Dialog selectMediatypeDialog(Bundle args) {
        String number = args.getString(NUMBER);
        trace("selectMediatypeDialog >> (" + number + ")");
        Dialog result = null;
        if (checkNumber(number)) {
            String name = CallInfo.getNameFromNumber(this, number);
            String title = getString(R.string.contact_title);

            String[] items = new String[2];
            String[] items2 = new String[1];
            items2[0] = items[0] = getString(R.string.contact_audio);
            items[1] = getString(R.string.contact_video);

            boolean isVideoAvailable = checkNeon();
            if (isVideoAvailable) {
                boolean isTrialAvilable = checkTrialState();
                if (!isTrialAvilable) {
                    isVideoAvailable = false;
                }
            }

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(title + " : " + name).setItems(
                            isVideoAvailable ? items : items2,
                            new DialogInterface.OnClickListener() {
                                String mNumber;

                                // The index maps 0 to an audio call and 1 to a video call, and any
                                // other index to OTHER_MEDIA. With the one-item list, only index 0
                                // can occur.
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        switch (which) {
                                            case 0: /* voice */
                                                connect(mNumber, MediaType.AUDIO);
                                                break;
                                            case 1: /* video */
                                                connect(mNumber,
                                                        MediaType.VIDEO_AUDIO);
                                                break;
                                            default:
                                                connect(mNumber,
                                                        MediaType.OTHER_MEDIA);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mCallController.onDestroy();
                                        throw new RuntimeException();
                                    }
                                }

                                // An anonymous class cannot take a constructor argument, so the
                                // number is passed in through this setter, which returns the
                                // listener for use in setItems.
                                DialogInterface.OnClickListener setNumber(
                                        String number) {
                                    try {
                                        this.mNumber = number;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mCallController.onDestroy();
                                    }
                                    return this;
                                }
                            }.setNumber(number)).create();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // removeDialog discards the managed dialog for id 1, so the next
                        // showDialog calls onCreateDialog again with fresh arguments and a new
                        // number.
                        removeDialog(MainActivity.MediaType_2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mCallController.onDestroy();
                    }
                }
            });
            result = dialog;
        } else {
            Log.e(Tag, "Call Failed.");
        }

        return result;
    }

    /**
     * The dialog's form depends on the license state. BOUGHT gives a plain dialog with centered
     * text and OK. Every other state gives an inflated layout with the state text, an explanatory
     * message, and purchase and restore buttons. Any exception, such as a null billing client,
     * returns null.
     */
    protected Dialog createUpdateLicenseStateDialog() {
        trace("createUpdateLicenseStateDialog >>");

        Dialog result = null;
        try {
            String message = "";
            String licenseState = "";
            /**
             * create message string
             */

            CallConstants.LicenseState state = mCallController.getTrialState();

            // Starts an asynchronous purchase query each time the dialog is built; the query's
            // response goes to the PurchasesResponseListener set in onCreate.
            mBillingClient.queryPurchasesAsync();

            boolean isPurchased = false;
            switch (state) {
                case IN_TRIAL:
                    String expireDate = mCallController.getTrialExpiredDate();
                    licenseState = getString(R.string.settings_charges_status_testting);
                    // A trial with a null or empty expiry date shows the error message and not the
                    // formatted date text; a state outside the three cases keeps an empty message.
                    if (expireDate == null || expireDate.isEmpty()) {
                        message = getString(R.string.charges_error);
                    } else {
                        message = String.format(
                                getString(R.string.charges_format),
                                mCallController.getTrialExpiredDate());
                    }
                    break;

                case TRIAL_EXPIRED:
                    message = getString(R.string.charges_expired_info);
                    licenseState = getString(R.string.settings_charges_status_expired);
                    break;

                case BOUGHT:
                    message = "";
                    licenseState = getString(R.string.settings_charges_status_buy);
                    isPurchased = true;
                    break;

                default:
                    licenseState = getString(R.string.settings_charges_status_error);
                    break;
            }

            /**
             * create dialog
             */
            AlertDialog licenceDialog = null;
            if (isPurchased == true) {
                TextView purchased_Text = new TextView(this);
                purchased_Text.setText(licenseState);
                purchased_Text.setGravity(Gravity.CENTER);

                licenceDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.settings_charges_title)
                        .setView(purchased_Text)
                        .setPositiveButton(android.R.string.ok, null).create();
            } else {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.license_select_dialog,
                        null);

                TextView states = (TextView) view.findViewById(
                        R.id.license_state);
                states.setText(licenseState);
                ScrollView scroll = new ScrollView(this);
                scroll.addView(view);

                licenceDialog = new AlertDialog.Builder(this)
                        .setView(scroll)
                        .setMessage(message)
                        .setTitle(R.string.settings_charges_title)
                        .setPositiveButton(android.R.string.cancel, null)
                        .create();

                // The purchase button starts the billing flow only while the controller is IDLE or
                // INVALID. The result comes back through onPurchasesUpdated, which acknowledges
                // the purchase and starts authentication.
                View.OnClickListener requestPurchaseListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            trace("requestPurchaseListener onClick >>");
                            boolean isCallControllerStateCheck = checkCallControllerState();
                            if (isCallControllerStateCheck == true) {
                                mBillingClient.launchBillingFlow(MainActivity.this, mBillingClient.getProductDetailsParams());
                                removeDialog(101);
                            } else {
                                showErrorToast(LivyTalkResult.BILLING_NETWORK_ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCallController.onDestroy();
                        }
                    }
                };

                // Restore acknowledges the first purchase in the list kept by InAppBilling. Its OK
                // response reaches onAcknowledgePurchaseResponse, which starts authentication, and
                // an empty list shows a restore error.
                View.OnClickListener requestRestoreListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            trace("requestRestoreListener onClick >>");

                            boolean isCallControllerStateCheck = checkCallControllerState();
                            if (isCallControllerStateCheck == true) {
                                List<Purchase> arrayListPurchase = mBillingClient.getArrayListPurchase();
                                if (arrayListPurchase.isEmpty() == false) {
                                    mBillingClient.acknowledge(arrayListPurchase.get(0));
                                } else {
                                    showErrorToast(LivyTalkResult.BILLING_REQUEST_RESTORE_ERROR);
                                }
                                removeDialog(101);
                            } else {
                                showErrorToast(LivyTalkResult.BILLING_NETWORK_ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCallController.onDestroy();
                        }
                    }
                };

                Button new_purchase = (Button) view.findViewById(
                        R.id.new_purchase);
                new_purchase.setOnClickListener(requestPurchaseListener);

                Button restore_purchase = (Button) view.findViewById(
                        R.id.restore_purchase);
                restore_purchase.setOnClickListener(requestRestoreListener);
            }
            result = licenceDialog;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only when the controller has no video file path and a negative video resource id is the
     * pause image set as the default video resource. Runs on every controller state change, and
     * failures are just logged.
     */
    private void setDefaultImage() {
        trace("setDefaultImage >>");
        if (mCallController == null) {
            Log.e(Tag, "mCallController is null.");
            return;
        }
        try {
            String filename = mCallController.getVideoFilePath();
            if (filename == null || filename.isEmpty()) {
                int resourceId = mCallController.getVideoResourceId();
                if (resourceId < 0) {
                    CallConstants.Result errorResult = CallConstants.Result.SUCCESSFUL;
                    resourceId = R.drawable.image_video_pause;
                    errorResult = mCallController.setVideoResourceId(resourceId);
                    if (errorResult != CallConstants.Result.SUCCESSFUL) {
                        Log.e(Tag, "setVideoResourceId error with "
                                + errorResult);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The exit trace repeats the entry marker text; trace has no effect.
        trace("setDefaultImage >>");
    }

    /**
     * The dialog has four code blocks. A shared watcher moves focus forward when a block reaches 4
     * characters and back when a non-first block is emptied, and it hides the keyboard after the
     * last block is full. OK joins the blocks and saves the code for onChangeCallControllerState
     * to submit.
     */
    protected Dialog createPromotionCodeInputForSavingDialog() {
        trace("createPromotionCodeInputForSavingDialog >>");
        Dialog ret = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.promotion_dialog, null);

            final EditText code_block_first = (EditText) view
                    .findViewById(
                            R.id.code_block_first);
            final EditText code_block_second = (EditText) view
                    .findViewById(
                            R.id.code_block_second);
            final EditText code_block_third = (EditText) view
                    .findViewById(
                            R.id.code_block_third);
            final EditText code_block_fourth = (EditText) view
                    .findViewById(
                            R.id.code_block_fourth);

            // Moves the focus between the four code blocks as they are filled or cleared
            TextWatcher textWatcherChanged = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Any block reaching 4 characters moves focus forward, and the fourth block
                    // hides the keyboard instead. Emptying a block other than the first moves
                    // focus back one block.
                    if (s.length() == 4) {
                        if (code_block_first.hasFocus()) {
                            code_block_second.requestFocus();


                        } else if (code_block_second.hasFocus()) {
                            code_block_third.requestFocus();


                        } else if (code_block_third.hasFocus()) {
                            code_block_fourth.requestFocus();


                        } else if (code_block_fourth.hasFocus()) {
                            InputMethodManager imm = (InputMethodManager) code_block_fourth
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    code_block_fourth.getWindowToken(), 0);
                        }

                    } else if (s.length() == 0 && !code_block_first.hasFocus()) {
                        if (code_block_second.hasFocus()) {
                            code_block_first.requestFocus();

                        } else if (code_block_third.hasFocus()) {
                            code_block_second.requestFocus();

                        } else if (code_block_fourth.hasFocus()) {
                            code_block_third.requestFocus();

                        }
                    }
                }
            };

            code_block_first.addTextChangedListener(textWatcherChanged);
            code_block_second.addTextChangedListener(textWatcherChanged);
            code_block_third.addTextChangedListener(textWatcherChanged);
            code_block_fourth.addTextChangedListener(textWatcherChanged);

            ScrollView scroll = new ScrollView(this);
            scroll.addView(view);

            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
                    R.string.settings_charges_promote_for_saving)
                    .setMessage(
                            R.string.settings_charges_promote_message_for_saving)
                    .setView(scroll)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                // The joined text holds the four blocks plus three dashes, so a
                                // complete entry of four 4-character blocks is 16 + 3 = 19
                                // characters and matches the maximum.
                                final int PROMOTION_MAX_LENGTH = 12 + 3 + 4;
                                final int PROMOTION_MINIMUM_LENGTH = 3;

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        StringBuffer code_buffer = new StringBuffer();

                                        code_buffer.append(code_block_first
                                                .getText().toString()
                                                + "-");
                                        code_buffer.append(code_block_second
                                                .getText().toString()
                                                + "-");
                                        code_buffer.append(code_block_third
                                                .getText().toString()
                                                + "-");
                                        code_buffer.append(code_block_fourth
                                                .getText().toString());

                                        /**
                                         * check length
                                         */
                                        String str = null;
                                        int length = code_buffer.length();

                                        // All blocks empty gives just the three dashes (length 3)
                                        // and stores null, which clears any saved code.
                                        // "ABCD","EFGH","IJKL","MNOP" gives 19 and is stored as
                                        // "ABCD-EFGH-IJKL-MNOP". "ABCD","EF","","" gives 9, shows
                                        // an input error and saves nothing.
                                        switch (length) {
                                            case PROMOTION_MINIMUM_LENGTH:
                                                str = null;
                                                break;
                                            case PROMOTION_MAX_LENGTH:
                                                str = code_buffer.toString();
                                                break;
                                            default:
                                                showErrorToast(LivyTalkResult.SETTING_INPUT_PROMOTION_CODE_ERROR);
                                                return;
                                        }
                                        /**
                                         * write to SharedPreferences
                                         */

                                        SharedPreferences.Editor mEditor = getSharedPreferences(
                                                "HIKARI_SHARED_PREFERENCE", 0)
                                                .edit();
                                        // putString with null removes the key in
                                        // SharedPreferences; commit is synchronous, and its
                                        // failure shows a program error toast.
                                        mEditor.putString(KEY_PROMOTION_CODE_FOR_SAVING, str);
                                        if (!mEditor.commit()) {
                                            showErrorToast(CallConstants.Result.PROGRAM_ERROR);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }).setNegativeButton(android.R.string.cancel, null)
                    .create();
            ret = alertDialog;

        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Maps five billing response codes to LivyTalkResult values and returns null for every other
     * code, so callers supply their own fallback.
     */
    private LivyTalkResult convertIabResultToLivyTalkResult(
            com.android.billingclient.api.BillingResult result) {
        LivyTalkResult convertResult = null;
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                convertResult = LivyTalkResult.BILLING_USER_CANCELED;
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                convertResult = LivyTalkResult.BILLING_SUPPORT_ERROR;
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                convertResult = LivyTalkResult.BILLING_ITEM_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                convertResult = LivyTalkResult.BILLING_ALREADY_OWNED;
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                convertResult = LivyTalkResult.BILLING_ITEM_NOT_OWNED;
                break;
            default:
                break;
        }
        return convertResult;
    }

    /**
     * Handles only the release of BACK. The top Category pops a pane; if it has none to pop,
     * popCategory is tried; if that fails too, the activity finishes. The event is consumed, and
     * so are exceptions; key-down events and other keys go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        trace("dispatchKeyEvent >> (" + event + ")");
        try {
            final int callState = event.getKeyCode();
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (callState) {
                    case KeyEvent.KEYCODE_BACK:
                        if (!((mCategory.peek()).popPane())) {
                            if (!popCategory()) {
                                finish();
                            }
                        }
                        return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(Tag, "dispatchKeyEvent failed.");
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(Tag, "dispatchKeyEvent failed.");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu, menu);
        } catch (Exception e) {
            e.printStackTrace();
            // Inflation failure destroys the controller, but the menu result still comes from
            // super.
            mCallController.onDestroy();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every item reports handled by returning true, including ids not matched here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_finish:
                new AlertDialog.Builder(this)

                        .setTitle(R.string.finish_info)
                        .setMessage(R.string.finish_message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            trace("Application Finish.");
                                            cleanup();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mCallController.onDestroy();
                                        } finally {
                                            // finish runs in finally, so the activity closes even
                                            // when cleanup throws.
                                            finish();
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel,
                                null).create().show();
                break;
            case R.id.menu_help_guide:
                Uri uri = Uri.parse(getString(R.string.help_url_guide));
                Intent browse_activity = new Intent(Intent.ACTION_VIEW, uri);
                // The guide and FAQ addresses come from string resources and open in a separate
                // task through ACTION_VIEW.
                browse_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browse_activity);
                break;
            case R.id.menu_help_faq:
                uri = Uri.parse(getString(R.string.help_url_faq));
                browse_activity = new Intent(Intent.ACTION_VIEW, uri);
                browse_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browse_activity);
                break;
            case R.id.menu_settings:
                // Settings is pushed with replace true, so back returns to the screen underneath.
                // Choosing it while settings is already on top shows a toast and changes nothing.
                if (mCategory.peek().getLayoutId() != R.layout.setting_category) {
                    updateCategory(mCategory.peek().getLayoutId(),
                            R.layout.setting_category, true, null);
                } else {
                    showErrorToast(LivyTalkResult.SETTING_ALREADY_DISPLAYED);
                }
                break;
        }
        return true;
    }

    /**
     * ICallListener implements
     */
    @Override
    public void onChangeCallControllerState(ControllerState state,
                                            CallConstants.Result reason) {
        trace("onChangeCallControllerState() >> (state = " + state
                + ", reason = " + reason + ")");
        try {

            showErrorToast(reason);
            if (CallConstants.ControllerState.IDLE == state) {
                kickCallActivity(mCallController.getCallState());
                checkForTheLicenseFree();

            }
            /**
             * update registartion state
             */
            updateRegistrationState(state);

            /**
             * set default
             */
            setDefaultImage();

            /**
             * Category operation
             */
            mCategory.peek().onChangeCallControllerState(state, reason);
            mCallController.setUserAgent(SIP_USER_AGENT);

            switch (state) {
                case IDLE:
                case INVALID:
                    SharedPreferences preference = getSharedPreferences(
                            "HIKARI_SHARED_PREFERENCE", 0);
                    // A BOUGHT license clears the saved code. An invalid or already-used code
                    // reason clears it too. Otherwise a non-empty saved code is submitted with
                    // "-ffff" appended, so "ABCD-EFGH-IJKL-MNOP" is sent as
                    // "ABCD-EFGH-IJKL-MNOP-ffff", and failure to start shows a toast.
                    if (mCallController.getTrialState() == CallConstants.LicenseState.BOUGHT) {
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putString(KEY_PROMOTION_CODE_FOR_SAVING, null);
                        editor.commit();
                    } else {
                        if (reason == CallConstants.Result.SFLC_INVALID_PROMOTION_CODE
                                || reason == CallConstants.Result.SFLC_PROMOTION_CODE_ALREADY_USED) {
                            Log.e(Tag, "Invalid Promotion Code");

                            SharedPreferences.Editor editor = preference.edit();
                            editor.putString(KEY_PROMOTION_CODE_FOR_SAVING, null);
                            editor.commit();
                        } else {
                            String code = preference.getString(
                                    KEY_PROMOTION_CODE_FOR_SAVING, null);
                            if (code != null && code.isEmpty() == false) {
                                code = code + "-ffff";

                                CallConstants.Result result = mCallController
                                        .startAuthentication(code);
                                if (result != CallConstants.Result.SUCCESSFUL) {
                                    Log.e(Tag,
                                            "startAuthentication failed with the Error : "
                                                    + result);
                                    showErrorToast(result);
                                }
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCallController.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        }
    }

    /**
     * kickCallActivity starts CallActivity again for each non-IDLE state before the top Category
     * is informed.
     */
    @Override
    public void onChangeCallState(CallState state, CallConstants.Result reason) {
        trace("onChangeCallState (state = " + state + ", reason = " + reason
                + ")");
        try {
            kickCallActivity(state);
            mCategory.peek().onChangeCallState(state, reason);
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        }

    }

    /**
     * Does nothing for IDLE. For any other state, CallActivity is started with the incoming action
     * set.
     */
    private void kickCallActivity(CallState state) {
        if (state != CallConstants.CallState.IDLE) {
            // A copy of the launching intent is used, so any extras it arrived with are forwarded
            // to CallActivity along with the incoming action.
            Intent productionIntent = new Intent(getIntent());

            productionIntent.setClass(getApplicationContext(),
                    CallActivity.class);

            productionIntent
                    .setAction("jp.co.brarara.callcontroller.INCOMING");
            // An integer media type extra already on the launch intent is kept; otherwise the
            // controller's current call media type value is used.
            productionIntent.putExtra(MediaType.class.getName(),
                    productionIntent.getIntExtra(MediaType.class.getName(),
                            mCallController.getCallMediaType().toValue()));
            productionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(productionIntent);
        }
    }

    /**
     * Passes the result to the top Category. Like the forwarding callbacks after it, an exception
     * there destroys the CallController and does not reach the caller.
     */
    @Override
    public void onCompletePlayAudioFile(CallConstants.Result reason) {
        trace("onCompletePlayAudioFile()");
        try {
            mCategory.peek().onCompletePlayAudioFile(reason);
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        }
    }

    @Override
    public void onCompleteRecordingAudio(CallConstants.Result reason) {
        trace("onCompleteRecordingAudio()");
        try {
            mCategory.peek().onCompleteRecordingAudio(reason);
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        }
    }

    @Override
    public void onCompleteAuthentication(CallConstants.LicenseState state,
                                         CallConstants.Result reason) {
        trace("onCompleteAuthentication()");
        try {
            mCategory.peek().onCompleteAuthentication(state, reason);
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        }
    }

    @Override
    public void onChangePreview(SurfaceView view, VideoInputDevice device) {
        trace("onChangePreview()");
        try {
            mCategory.peek().onChangePreview(view, device);
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        trace("onActivityResult >>");
        // Results for request code 1, from the overlay and exact-alarm settings pages, return here
        // without reaching the top Category. Other results go to the Category, and a failure there
        // destroys the controller and finishes.
        if (requestCode == REQUEST_ID_PERMISSIONS_ACTION_MANAGE_OVERLAY) {
            android.provider.Settings.canDrawOverlays(this);
            return;
        }
        try {
            mCategory.peek().onActivityResult(requestCode, resultCode, data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCallController.onDestroy();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            mCallController.onDestroy();
            finish();
        }
    }

    /**
     * Resource and memory shortages destroy the controller and finish. A fatal error or a lost
     * service restarts the controller in place: the listener is removed, the controller destroyed,
     * the listener added again and onCreate run again, and if that fails the activity finishes. An
     * unsupported license finishes. A Wi-Fi disconnect returns without a toast; every other reason
     * ends in a toast.
     */
    @Override
    public void onError(CallConstants.Result reason) {
        trace("onError >> (reason is " + reason + ")");
        switch (reason) {
            case SUPREE_INSUFFICIENT_RESOURCE:
            case SFAE_INSUFFICIENT_MEMORY:
            case SFVE_INSUFFICIENT_MEMORY:
            case SFLC_INSUFFICIENT_RESOURCE:
                mCallController.onDestroy();
                finish();
                break;
            case FATAL_ERROR:
            case SERVICE_DISCONNECTED:
                cleanup();
                mCallController.onDestroy();
                mCallController.addCallListener(this);
                CallConstants.Result result = mCallController.onCreate();
                if (result != CallConstants.Result.SUCCESSFUL) {
                    Log.e(Tag, "Service reboot failed " + result);
                    showErrorToast(reason);
                    finish();
                }
                break;
            case SFLC_UNSUPPORTED:
                finish();
                break;
            case WIFI_DISCONNECTED:
                return;
        }
        showErrorToast(reason);
    }

    /**
     * This overload passes the controller along with the result code to LivyTalkResult, and both
     * overloads use the application context.
     */
    void showErrorToast(CallConstants.Result reason) {
        LivyTalkResult.showErrorToast(getApplicationContext(), mCallController,
                reason);
    }

    void showErrorToast(LivyTalkResult result) {
        LivyTalkResult.showErrorToast(getApplicationContext(), result);
    }

    /**
     * Looks up isIgnoringBatteryOptimizations by reflection on the runtime class of the
     * PowerManager and calls it for this package. When the call returns false, the system screen
     * asking to exempt the app is opened in a new task. Any failure during lookup or invocation is
     * printed and no request is made.
     */
    private void requestIgnoreBatteryOptimizations() {

        trace("requestIgnoreBatteryOptimizations >>");
        try {
            PowerManager powerManager = (PowerManager) getSystemService(
                    Context.POWER_SERVICE);
            String packageName = getPackageName();
            String apiClassName = powerManager.getClass().getName();
            Class<?> powerManagerClass = Class.forName(apiClassName);
            String method = "isIgnoringBatteryOptimizations";
            Method isIgnoringBatteryOptimizations =
                    powerManagerClass.getDeclaredMethod(method, String.class);

            Object obj = isIgnoringBatteryOptimizations.invoke(powerManager,
                    packageName);

            if (!(Boolean) obj) {
                trace("Not Ignoring Battery Optimizations -> Request");
                Intent intent = new Intent();
                intent.setAction(
                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                trace("Ignoring Battery Optimizations");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        trace("requestIgnoreBatteryOptimizations <<");
    }

    /**
     * Returns true only when checkPermission passes for contacts writing, camera, overlay, exact
     * alarm and audio recording, plus external storage writing below R.
     */
    private boolean checkRequirePermissions() {
        trace("checkRequirePermissions >>");

        if (!checkPermission(Manifest.permission.WRITE_CONTACTS) ||
                (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                        !checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))||
                !checkPermission(Manifest.permission.CAMERA) ||
                !checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) ||
                !checkPermission(Manifest.permission.USE_EXACT_ALARM) ||
                !checkPermission(Manifest.permission.RECORD_AUDIO)) {
            trace("Permissions is not OK");
            trace("checkRequirePermissions << ");
            return false;
        }

        trace("checkRequirePermissions << ");
        return true;
    }

    /**
     * Targets of M or later use ContextCompat. Older targets use PermissionChecker, which also
     * takes app-op state into account. If the package info cannot be read, the result stays true.
     */
    private boolean checkPermission(String permission) {
        trace("checkPermission >> " + permission);
        boolean result = true;

        try {
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager().getPackageInfo(
                            getApplicationContext().getPackageName(), 0);

            if (packageInfo.applicationInfo.targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
                // targetSdkVersion >= 23(M)の場合
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            } else {
                // targetSdkVersion 22(L)以下の場合
                if (PermissionChecker.checkSelfPermission(this,
                        permission) != PermissionChecker.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        trace("checkPermission << " + result);

        return result;
    }

    /**
     * The body is empty, so every trace call has no effect, though the message strings passed to
     * it are still built.
     */
    private void trace(String message) {
    }

    /**
     * Method That Returns A CallController Instance Used In MainActivity.
     */
    public CallController getCallController() {
        // Billing callbacks call this to start authentication; it is null before onCreate creates
        // the controller.
        return mCallController;
    }
}
