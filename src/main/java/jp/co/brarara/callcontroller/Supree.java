/*
 * Wraps the SupreeEmbedded engine in a fixed lifecycle. initialize registers the callback
 * listener, and createService makes one service and one session whose ids are kept in mServiceId
 * and mSessionId. setupParameters then pushes configuration into that service, and
 * setMediaCapabilities and startService bring it up; stopService, deleteService and cleanup take
 * these steps back. connect, disconnect and reject act on that single session, and the static
 * helpers turn the engine's integer states and result codes into CallConstants enums. The
 * lifecycle and call-control methods lock on mSupree, so ids and the initialized flag change
 * together. The remote number and media type of the current and last call are cached for readers
 * that cannot query the engine.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import jp.co.brarara.callcontroller.CallConstants.CallDirection;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.Configurations.Key;
import jp.co.brarara.supree.SupreeEmbedded;
import jp.co.brarara.supree.SupreeEmbedded.SupreeCallbackListener;

/**
 * SIPとメディアのエンジンとなるSUPREEのラッパークラスです。
 */
class Supree {

    /**
     * Log tag shared by trace and every error log line in this class.
     */
    private static final String Tag = "Supree";
    /**
     * Header name sent through setSipGeneralHeader by setupParameters, but only when a user agent
     * string is configured.
     */
    private static final String UserAgent = "User-Agent";

    /**
     * Holds -1 until createService succeeds and goes back to -1 in deleteService and cleanup.
     * setMediaCapabilities, startService, stopService and isServiceStarted test <= 0 rather than
     * == -1, so they also treat an id of 0 as no service.
     */
    private int mServiceId; //!< サービスIDです。
    /**
     * Holds -1 until createSession succeeds and goes back to -1 in deleteService and cleanup.
     * disconnect and reject do nothing unless it is >= 0.
     */
    private int mSessionId; //!< セッションIDです。
    /**
     * Besides being the engine handle, this object is the monitor for every synchronized block
     * here, so id and flag changes are serialized on it.
     */
    private final SupreeEmbedded mSupree;
    /**
     * Set only by a successful initialize and cleared only by cleanup. initialize refuses to run
     * again while it is true.
     */
    private boolean mInitialized;

    /**
     * Written by a successful connect with a non-empty number or by setCurrentMediaType.
     * getSupreeCurrentMediaType returns it while the session state is 5. Unlike the other three
     * cache fields, startService and cleanup leave it as it is.
     */
    private MediaType mCurrentMediaType;
    /**
     * Returned by getRemoteTelephoneNumber while the session state is 0. startService and cleanup
     * reset it to "".
     */
    private String mCurrentRemoteTelephoneNumber;
    /**
     * Changed only through setLastMediaType. It goes back to OTHER_MEDIA on construction,
     * startService and cleanup.
     */
    private MediaType mLastMediaType;
    /**
     * Changed only through setLastRemoteTelephoneNumber. It goes back to "" on construction,
     * startService and cleanup.
     */
    private String mLastRemoteTelephoneNumber;

    /**
     * Debug logging gated by Configurations.LogTrace. Callers that build costly messages also test
     * the flag first, so the concatenation is skipped when tracing is off.
     */
    private static void trace(final String message) {
        if (Configurations.LogTrace) {
            Log.d(Tag, message);
        }
    }

    /**
     * コンストラクタです。
     */
    Supree() {
        trace("Supree");
        // -1 marks "no id yet"; createService and setupParameters check for it before touching the
        // engine.
        mServiceId = -1;
        mSessionId = -1;
        mSupree = SupreeEmbedded.getInstance();
        mInitialized = false;

        // The cached strings start as "" rather than null, so their getters return an empty string
        // until a call sets them. mCurrentMediaType is left null here.
        mLastRemoteTelephoneNumber = "";
        mCurrentRemoteTelephoneNumber = "";
        mLastMediaType = MediaType.OTHER_MEDIA;
    }

    /**
     * SUPREEの初期化処理を行います
     *
     * @param context       SUPREE用のコンテキストです。
     * @param callbackLitst SUPREEエンジンからのコールバックを受け取るリスナです。
     * @return Result SUPREEを初期化可能であれば、Result.SUCCESSFULを、初期化できなければそれ以外の値を返します。
     */
    Result initialize(final Context context, final SupreeCallbackListener callbackLitst) {
        trace("initialize");
        // A null listener is rejected before the lock is taken, and nothing in the engine is
        // touched.
        if (callbackLitst == null) { //チェック入れるだけ入れとく
            return CallConstants.Result.INVALID_PARAM;
        }
        Result result;
        synchronized (mSupree) {
            final int resultCode;
            // A second call while initialized returns INVALID_STATE without calling the engine;
            // cleanup has to run first to allow a fresh initialize.
            if (mInitialized) {
                result = Result.INVALID_STATE;
            } else {
                // The context is handed to the engine before its initialize call, and its int
                // result is converted with getErrorCode.
                mSupree.setContext(context);
                resultCode = mSupree.initialize();
                result = getErrorCode(resultCode);
                if (result == Result.SUCCESSFUL) {
                    // The callback and log level are set only after the engine reports success. On
                    // failure mInitialized stays false, so the caller may retry.
                    mSupree.setCallback(callbackLitst);
                    // The engine's own log level follows the same flag as trace: DEBUG when
                    // tracing, otherwise ERROR only.
                    if (Configurations.LogTrace) {
                        mSupree.setLogLevel(Log.DEBUG);
                    } else {
                        mSupree.setLogLevel(Log.ERROR);
                    }
                    mInitialized = true;
                } else {
                    Log.e(Tag, "initialize error " + result);
                }
            }
        }
        return result;
    }

    /**
     * サービス作成処理を行います。
     *
     * @return Result サービスを作成可能であれば、Result.SUCCESSFULを作成できなければそれ以外の値を返します。
     */
    Result createService(final Configurations configurations) {
        trace("createService");
        if (configurations == null) {
            return Result.INVALID_PARAM;
        }
        Result result;
        synchronized (mSupree) {
            // Both ids must be unset. If a previous run created a service, deleteService has to
            // reset them before this can run again.
            if (!mInitialized || mServiceId != -1 || mSessionId != -1) {
                result = Result.INVALID_STATE;
            } else {
                final int serviceType;
                // In the NGN branch a dummy MAC address is taken from the configuration, or
                // generated and saved back into it. Later runs with the same configuration
                // therefore pass the same six bytes.
                if (configurations.getBoolean(Key.IsNgn)) {
                    final String mac = configurations.getString(Key.DummyMacAddress);
                    trace("DummyMacAddress = " + mac);
                    final byte[] dummyMacAddr;
                    if (mac == null || mac.isEmpty()) {
                        dummyMacAddr = createDummyMacAddress();
                        // Each byte becomes two lowercase hex digits plus a colon. For example,
                        // bytes 42 1a 05 f0 00 7c give "42:1a:05:f0:00:7c:" with a trailing colon.
                        // A Byte argument to %x prints as unsigned, so a negative byte still gives
                        // two digits.
                        final StringBuilder stringBuilder = new StringBuilder();
                        for (final byte oneByte : dummyMacAddr) {
                            stringBuilder.append(String.format("%02x:", oneByte));
                        }
                        final String result_mac = stringBuilder.toString();
                        trace("createCummyMacAddress() = " + result_mac);
                        // Storing the formatted text means the next call takes the parsing branch
                        // below instead of generating a new address.
                        configurations.setString(Key.DummyMacAddress, result_mac);
                    } else {
                        // split drops trailing empty strings, so the saved form
                        // "42:1a:05:f0:00:7c:" yields exactly six fields. The loop needs at least
                        // six fields, and each must be valid hex.
                        final String[] macArr = mac.split(":");
                        dummyMacAddr = new byte[6];
                        for (int i = 0; i < 6; i++) {
                            // Each field is parsed as base 16 and narrowed to a byte. For example,
                            // "f0" gives 240, which is stored as (byte) -16.
                            dummyMacAddr[i] = (byte) Integer.parseInt(macArr[i], 16);
                        }
                    }
                    // The array length, 6, is passed to the engine explicitly alongside the array.
                    mSupree.setDummyMacAddress(dummyMacAddr, 6);
                    // NGN用のサービス種別
                    serviceType = 100;
                } else {
                    // Outside NGN the configured service type is passed straight through to the
                    // engine.
                    serviceType = configurations.getInt(Key.ServiceType);
                }
                // One-element arrays serve as output parameters that the engine fills with the new
                // id.
                final int[] service = {-1};
                result = getErrorCode(mSupree.createService(service, serviceType));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "createService error " + result);
                } else {
                    // The service id is stored before the session is created. If createSession
                    // then fails, mServiceId stays set and mSessionId stays -1, so another
                    // createService returns INVALID_STATE until deleteService clears the service.
                    mServiceId = service[0];
                    final int[] session = {-1};
                    result = getErrorCode(mSupree.createSession(session, mServiceId));
                    if (result != Result.SUCCESSFUL) {
                        Log.e(Tag, "createSession error " + result);
                    } else {
                        mSessionId = session[0];
                    }
                }
            }
        }
        return result;
    }


    /**
     * SUPREEパラメータの設定を行います。
     *
     * @return Result SUPREEの起動に必要な設定処理が正常終了した場合はResult.SUCCESSFULを、それ以外の値を返します。
     */
    Result setupParameters(final Configurations configurations) {
        trace("setupParameters");
        if (configurations == null) { //チェック入れるだけ入れとく
            return Result.INVALID_PARAM;
        }
        synchronized (mSupree) {
            // Needs a service and a session from createService; otherwise nothing is sent to the
            // engine.
            if (!mInitialized || mServiceId == -1 || mSessionId == -1) {
                return Result.INVALID_STATE;
            }

            // Parameters are accepted only while the engine reports service state 0, the state
            // isServiceStarted treats as not started. So this must run before startService.
            int state = mSupree.getServiceState(mServiceId);
            if (state != 0) {
                Log.e(Tag, "Invalid service state : " + state);
                return Result.INVALID_STATE;
            }

            // The NGN branch sets only an optional extension and an optional local port. Each
            // early return below leaves any settings already applied in the engine.
            if (configurations.getBoolean(Key.IsNgn)) {
                final String extension = configurations.getString(Key.NgnExtension);
                if (extension != null && !extension.isEmpty()) {
                    Result result = getErrorCode(mSupree.setLocalId(mServiceId, extension));
                    if (result != Result.SUCCESSFUL) {
                        Log.e(Tag, "setLocalId error (HIKARI-DENWA): " + result);
                        return result;
                    }
                }

                final int localPort = configurations.getInt(Key.NgnLocalPort);
                // The local port is sent only when the configured value is neither 0 nor 5060;
                // otherwise setSipLocalPort is not called.
                if (localPort != 0 && localPort != 5060) {
                    Result result = getErrorCode(mSupree.setSipLocalPort(mServiceId, localPort));
                    if (result != Result.SUCCESSFUL) {
                        Log.e(Tag, "setSipLocalPort error (HIKARI-DENWA): " + result);
                        return result;
                    }
                }
            } else {
                final int serviceType = configurations.getInt(Key.ServiceType);
                // Only service types 2 and 3 get the URI scheme and CA certificate steps; other
                // types go straight to the address family call.
                if (serviceType == 2 || serviceType == 3) {
                    Result result = getErrorCode(mSupree.setSipUriScheme(mServiceId, configurations.getInt(Key.UriScheme)));
                    if (result != Result.SUCCESSFUL) {
                        Log.e(Tag, "setSipUriScheme error " + result);
                        return result;
                    }
                    final int format = configurations.getInt(Key.TlsCertFormatType);
                    result = getErrorCode(mSupree.setTlsCaCertFormat(mServiceId, format));
                    if (result != Result.SUCCESSFUL) {
                        Log.e(Tag, "setTlsCaCert error " + result);
                        return result;
                    }
                    // Formats 0 and 1 need no file. Any other format reads the file named by
                    // TlsCertFileName and then sets the certificate password.
                    if (format != 0 && format != 1) {
                        InputStream ins = null;
                        try {
                            final String fileName = configurations.getString(Key.TlsCertFileName);
                            final File file = new File(fileName);
                            // A missing file is routed through the FileNotFoundException handler,
                            // so it is reported as CERT_FILE_NOT_FOUND.
                            if (!file.exists()) {
                                throw new FileNotFoundException();
                            }
                            ins = new FileInputStream(file);

                            // Read CA cert.
                            final int len = ins.available();
                            final byte[] cert = new byte[len];
                            // The certificate bytes sent to the engine come from reading the
                            // stream to its end, so buf.length is the number of bytes actually
                            // read.
                            final byte[] buf = convertStreamToByteArray(ins);
                            result = getErrorCode(mSupree.setTlsCaCert(mServiceId, buf, buf.length));
                            if (result != Result.SUCCESSFUL) {
                                Log.e(Tag, "setTlsCaCert error " + result);
                                return result;
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return Result.CERT_FILE_NOT_FOUND;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return Result.CERT_FILE_READ_ERROR;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return Result.CERT_FILE_READ_ERROR;
                        } finally {
                            if (ins != null) {
                                try {
                                    ins.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return Result.CERT_FILE_READ_ERROR;
                                }
                            }
                        }

                        // The password is set only for file-based formats, and only after the
                        // certificate itself was accepted.
                        result = getErrorCode(mSupree.setTlsCaCertPassword(mServiceId, configurations.getString(Key.TlsCertPass)));
                        if (result != Result.SUCCESSFUL) {
                            Log.e(Tag, "setTlsCaCert error " + result);
                            return result;
                        }
                    }
                }
                // The engine's address family is set to 1 for every non-NGN service type, before
                // any server settings.
                Result result = getErrorCode(mSupree.setSipAddressFamily(mServiceId, 1));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setSipAddressFamily error " + result);
                    return result;
                }
                //SIP server address
                final String server = configurations.getString(Key.Server);
                final String sipDomain = configurations.getString(Key.SipDomain);
                // Server and domain are both required. This check runs after the address family
                // (and any TLS settings) were already applied.
                if (server == null || server.isEmpty() || sipDomain == null || sipDomain.isEmpty()) {
                    Log.e(Tag, "Invalid sip settings");
                    return Result.INVALID_PARAM;
                }
                result = getErrorCode(mSupree.setSipServerAddress(mServiceId, server));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setSipServerAddress error " + result);
                    return result;
                }
                //local id
                result = getErrorCode(mSupree.setLocalId(mServiceId, configurations.getString(Key.SipExtension)));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setLocalId error " + result);
                    return result;
                }
                //SIP Domain
                result = getErrorCode(mSupree.setSipDomain(mServiceId, sipDomain));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setSipDomain error " + result);
                    return result;
                }
                //SIP サーバポート
                result = getErrorCode(mSupree.setSipServerPort(mServiceId, configurations.getInt(Key.SipServerPort)));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setSipServerPort error " + result);
                    return result;
                }
                //SIP ローカルポート
                result = getErrorCode(mSupree.setSipLocalPort(mServiceId, configurations.getInt(Key.SipLocalPort)));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setSipLocalPort error " + result);
                    return result;
                }
                //SIPユーザID
                result = getErrorCode(mSupree.setSipUserId(mServiceId, configurations.getString(Key.SipUser).equals("") ? "-1" : configurations.getString(Key.SipUser)));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setSipUserId error " + result);
                    return result;
                }
                //SIP Password
                result = getErrorCode(mSupree.setSipPassword(mServiceId, configurations.getString(Key.SipPassword).equals("") ? "-1" : configurations.getString(Key.SipPassword)));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setSipPassword error " + result);
                    return result;
                }
                //SIPRegisterの有効期間を設定
                result = getErrorCode(mSupree.setSipRegisterExpireTimer(mServiceId, configurations.getInt(Key.SipRegisterExpireTimer)));
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setSipRegisterExpireTimer error " + result);
                    return result;
                }
                // ユーザデフォルトヘッダ設定
                final String userAgentHeader = configurations.getString(Key.UserAgentHeader);
                // The name and value arrays pair up by index and each ends with a null entry. The
                // engine result of setSipGeneralHeader is not checked, so this step cannot make
                // the method fail.
                if (userAgentHeader != null && !userAgentHeader.equals("")) {
                    final String under = UserAgent;
                    final String[] headerNames = {under, null};
                    final String[] values = {userAgentHeader, null};
                    mSupree.setSipGeneralHeader(mServiceId, headerNames, values);
                }
            }
        }
        // Reached only when every checked engine call above returned SUCCESSFUL.
        return Result.SUCCESSFUL;
    }

    /**
     * サービスの削除処理を行います。
     */
    void deleteService() {
        trace("deleteService");
        synchronized (mSupree) {
            // Safe to call repeatedly: with no service or no initialization it only traces and
            // returns.
            if (!mInitialized || mServiceId == -1) {
                trace("SUPREE service is already deleted");
                return;
            }
            // An active session (state other than 0) is disconnected before it is deleted, and the
            // session is deleted before its service.
            if (mSessionId >= 0) {
                final int sessionState = mSupree.getSessionState(mSessionId);
                if (sessionState != 0) {
                    mSupree.disconnect(mSessionId);
                }
                mSupree.deleteSession(mSessionId);
            }
            // Ids are reset whatever the engine returns. mInitialized is kept, so createService
            // can run again without initialize.
            mSessionId = -1;
            mSupree.deleteService(mServiceId);
            mServiceId = -1;
        }
    }

    /**
     * メディアケーパビリチィーの設定処理を行います。
     */
    Result setMediaCapabilities(final SupreeEmbedded.MediaCapabilities capabilities) {
        trace("setMediaCapabilities");
        Result result;
        int resultCode;
        synchronized (mSupree) {
            // Requires a service id greater than 0, so it only works after createService.
            if (!mInitialized || mServiceId <= 0) {
                result = Result.INVALID_STATE;
                Log.e(Tag, "invalid state");
            } else {
                // The result is first set to PROGRAM_ERROR and then replaced by the converted
                // engine code.
                result = Result.PROGRAM_ERROR;
                resultCode = mSupree.setMediaCapabilities(mServiceId, capabilities);
                result = getErrorCode(resultCode);
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setMediaCapabilities error " + result);
                }
            }
        }
        return result;
    }

    /**
     * サービスの開始処理を行います。
     *
     * @return Result サービスの開始に成功した場合はResult.SUCCESSFULを、それ以外の値を返します。
     */
    Result startService(final String localAddr) {
        trace("startService");
        Result result;
        int resultCode;
        synchronized (mSupree) {
            if (!mInitialized || mServiceId <= 0) {
                result = Result.INVALID_STATE;
                Log.e(Tag, "invalid state");
            } else {
                result = Result.PROGRAM_ERROR;
                // The local address must be accepted first; if it is rejected, startService is
                // never called on the engine.
                resultCode = mSupree.setSipLocalAddress(mServiceId, localAddr);
                result = getErrorCode(resultCode);
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "setSipLocalAddress error " + result);
                } else {
                    resultCode = mSupree.startService(mServiceId);
                    result = getErrorCode(resultCode);
                    if (result != Result.SUCCESSFUL) {
                        Log.e(Tag, "startService error " + result);
                    } else {
                        // A successful start clears the last-call cache and the current remote
                        // number, but not mCurrentMediaType.
                        mLastRemoteTelephoneNumber = "";
                        mCurrentRemoteTelephoneNumber = "";
                        mLastMediaType = MediaType.OTHER_MEDIA;
                    }
                }
            }
        }
        return result;
    }

    /**
     * サービスの停止処理を行います。
     *
     * @return Result サービス停止ができた場合は、Result.SUCCESSFULを、それ以外の値を返します。
     */
    Result stopService() {
        trace("stopService");
        synchronized (mSupree) {
            if (!mInitialized || mServiceId <= 0) {
                Log.e(Tag, "Not Initialized");
                return Result.INVALID_STATE;
            }
            // The engine's return code is not checked, so SUCCESSFUL is returned whenever the
            // state checks pass. The ids are kept, so the service can be started again or deleted
            // afterwards.
            mSupree.stopService(mServiceId);
        }
        return Result.SUCCESSFUL;
    }

    /**
     * Reads in 10 KiB chunks until read returns 0 or -1. For example, a 25,000-byte stream is read
     * as 10240, 10240 and 4520 bytes, followed by -1.
     */
    private static byte[] convertStreamToByteArray(final InputStream is)
        throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int size = 10 * 1024;
        byte[] buffer = new byte[size];
        int bytes = 0;
        while (true) {
            bytes = is.read(buffer, 0, size);
            if (bytes <= 0) {
                break;
            }
            baos.write(buffer, 0, bytes);
        }
        return baos.toByteArray();
    }


    /**
     * クリーンナップ処理を行います。
     */
    void cleanup() {
        trace("cleanup");
        synchronized (mSupree) {
            // The session is disconnected if active and deleted, as in deleteService. The service
            // itself is not deleted through the engine; only its id is dropped before
            // mSupree.cleanup().
            if (mSessionId >= 0) {
                final int sessionState = mSupree.getSessionState(mSessionId);
                if (sessionState != 0) {
                    mSupree.disconnect(mSessionId);
                }
                mSupree.deleteSession(mSessionId);
            }
            mSessionId = -1;
            mServiceId = -1;
            mSupree.cleanup();
            // Clearing the flag is what lets initialize run again; every other method returns
            // INVALID_STATE or a default until then.
            mInitialized = false;

            // The current remote number and the last-call cache are cleared, but mCurrentMediaType
            // is kept.
            mLastRemoteTelephoneNumber = "";
            mCurrentRemoteTelephoneNumber = "";
            mLastMediaType = MediaType.OTHER_MEDIA;
        }
    }

    /**
     * 発着呼処理を行います。
     *
     * @param remoteTelNum 着信先の番号です。
     * @param mediaType    着信種別です。
     * @return Result 接続処理の結果を返却します。
     */
    Result connect(final String remoteTelNum, final MediaType mediaType) {
        // The flag is tested first so the message string is only built when tracing is on.
        if (Configurations.LogTrace) {
            trace("connect (" + (remoteTelNum == null ? "null" : remoteTelNum) + ", " + mediaType + ")");
        }
        String remoteTel = remoteTelNum;
        final int media;
        // An empty number is passed to the engine as null, the same as no number.
        if (remoteTel != null && remoteTel.isEmpty()) {
            remoteTel = null;
        }
        // mediaType must be non-null, because switching on a null enum throws. The codes sent are
        // BASIC 0, AUDIO 1 and VIDEO_AUDIO 3. Every other type, VIDEO included, returns
        // UNSUPPORTED before the lock is taken.
        switch (mediaType) {
            case BASIC: {
                media = 0;
                break;
            }
            case AUDIO: {
                media = 1;
                break;
            }
            case VIDEO_AUDIO: {
                media = 3;
                break;
            }
            default: {
                Log.i(Tag, "This media type is not supported yet." + mediaType);
                return Result.UNSUPPORTED;
            }
        }
        synchronized (mSupree) {
            // Requires a session from createService.
            if (!mInitialized || mSessionId == -1) {
                return Result.INVALID_STATE;
            }
            // Priority and alert info are always sent as 0.
            final int priority = 0;
            final int alertInfo = 0;
            final int resultCode = mSupree.connect(mSessionId, remoteTel, media, priority, alertInfo);
            final Result res = getErrorCode(resultCode);
            if (res != Result.SUCCESSFUL) {
                Log.e(Tag, "connect error " + res);
            } else {
                // The cache is updated only on success with a number. A connect with a null or
                // empty number keeps the previous call's cached number and media type.
                if (remoteTel != null && ! remoteTel.isEmpty()) {
                    mCurrentRemoteTelephoneNumber = remoteTel;
                    mCurrentMediaType = mediaType;
                }
            }
            return res;
        }
    }

    /**
     * 切断処理を行います。
     */
    void disconnect() {
        trace("disconnect");
        synchronized (mSupree) {
            // Without a session this does nothing, and the engine result is not reported to the
            // caller.
            if (mSessionId >= 0) {
                mSupree.disconnect(mSessionId);
            }
        }
    }

    /**
     * 呼の拒否処理を行います。
     */
    void reject() {
        trace("reject");
        synchronized (mSupree) {
            if (mSessionId >= 0) {
                // Same guard as disconnect: does nothing without a session, and the engine result
                // is dropped.
                mSupree.rejectMediaTypes(mSessionId);
            }
        }
    }

    //----------------------------------------------------
    // Methods to get Supree status.
    //----------------------------------------------------

    boolean isLastCallConnected() {
        // Takes no lock and makes no state check; mSessionId is passed even when it is -1.
        return mSupree.isLastSessionConnected(mSessionId);
    }

    CallDirection getLastCallConnectDirection() {
        // Engine value 0 means LOCAL and 1 means REMOTE. Any other value throws in debug builds
        // and falls back to REMOTE in release builds.
        switch (mSupree.getLastSessionConnectDirection(mSessionId)) {
            case 0:
                return CallDirection.LOCAL;
            case 1:
                return CallDirection.REMOTE;
            default:
                if (BuildConfig.DEBUG) {
                    throw new RuntimeException("AssertionError");
                }
                return CallDirection.REMOTE;
        }
    }

    CallDirection getLastCallDisconnectDirection() {
        // Same mapping as for connect direction, applied to the engine's disconnect direction for
        // the session.
        switch (mSupree.getLastSessionDisconnectDirection(mSessionId)) {
            case 0:
                return CallDirection.LOCAL;
            case 1:
                return CallDirection.REMOTE;
            default:
                if (BuildConfig.DEBUG) {
                    throw new RuntimeException("AssertionError");
                }
                return CallDirection.REMOTE;
        }
    }

    /**
     * SUPREEが各種操作可能な状態にあるかを返却します。
     *
     * @return サービスが有効な場合にはtrue、そうでない場合にはfalseを返却します。
     */
    private boolean isSdkAvailable() {
        // Called here only from inside synchronized blocks, so it takes no lock itself. Service
        // states 2 and 3 count as available; getControllerState maps them to IDLE and FAILED.
        if (!mInitialized) {
            return false;
        }

        final int state = mSupree.getServiceState(mServiceId);
        switch (state) {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * SUPREEが着/発信操作可能な状態にあるかを返却します。
     *
     * @return セッションが有効な場合にはtrue、そうでない場合にはfalseを返却します。
     */
    private boolean isSessionAvailable() {
        if (!isSdkAvailable()) {
            return false;
        }

        // A valid service alone is not enough; a session id of -1 also makes the session
        // unavailable.
        if (mSessionId < 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * SUPREEエンジンが有効な場合に割り当てたSIP URIのlocal-addressを獲得します。
     *
     * @return string SIP URI自身のlocal-addressを返却します。
     */
    String getLocalAddress() {
        trace("getLocalAddress >>");
        // The one-element array receives the address from the engine and stays "" if the method
        // returns early.
        String[] localAddress = {""};
        synchronized (mSupree) {
            if (!isSdkAvailable()) {
                return "";
            }
            int resultCode = mSupree.getSipLocalAddress(mServiceId, localAddress);
            Result result = getErrorCode(resultCode);
            if (result != Result.SUCCESSFUL) {
                // On an engine error the output is blanked so a partial value is never returned.
                localAddress[0] = "";
                Log.e(Tag, "getLocalAddress error " + result);
            }
        }

        // A null or empty address is turned into "", so callers never see null from this method.
        if (localAddress[0] == null || localAddress[0].isEmpty()) {
            return "";
        }

        if (Configurations.LogTrace) {
            trace("getLocalAddress << (" + localAddress[0] + ")");
        }
        return localAddress[0];
    }

    /**
     * SUPREEエンジンが有効な場合に割り当てたSIP URIのlocal-idを獲得します。
     *
     * @return string SIP URI自身のlocal-idを返却します。
     */
    String getExtensionNumber() {
        trace("getExtensionNumber");
        // The default "" is what an early return or an error yields.
        String[] extString = {""};
        synchronized (mSupree) {
            if (!isSdkAvailable()) {
                return "";
            }
            int resultCode = mSupree.getLocalId(mServiceId, extString);
            Result result = getErrorCode(resultCode);
            if (result != Result.SUCCESSFUL) {
                // On an engine error the output is blanked so "" is returned.
                extString[0] = "";
                Log.e(Tag, "getExtNum error " + result);
            }
        }

        return extString[0];
    }

    /**
     * SUPREEエンジンが有効な場合に割り当てたSIP URIのexternal-idを獲得します。
     *
     * @return string SIP URI自身のexternal-idを返却します。
     */
    String getExternalTelephoneNumber() {
        trace("getExternalTelephoneNumber");
        synchronized (mSupree) {
            if (!isSdkAvailable()) {
                return "";
            }
            String[] externalTel = {""};
            // Queries the engine with a fixed second argument of 0; an engine error leads to "".
            int resultCode = mSupree.getExternalId(mServiceId, 0, externalTel);
            Result result = getErrorCode(resultCode);
            if (result != Result.SUCCESSFUL) {
                externalTel[0] = "";
                Log.e(Tag, "getExternalTelNum error " + result);
            }
            return externalTel[0];
        }
    }

    /**
     * SUPREEエンジンが有効な場合に相手側の電話番号を獲得します。
     *
     * @return string 取得できない場合には空文字、取得できた場合は相手側の電話番号を返却します。
     */
    String getRemoteTelephoneNumber() {
        trace("getRemoteTelephoneNumber");
        synchronized (mSupree) {
            if (!isSessionAvailable()) {
                return "";
            }
            final int sessionState = mSupree.getSessionState(mSessionId);
            // In session state 0 (IDLE per getCallState) the engine is not queried. The number
            // cached by the last successful connect is returned instead.
            if (sessionState == 0) {
                trace("workarond");
                return mCurrentRemoteTelephoneNumber;
            } else {
                final String[] remoteTel = {""};
                final int resultCode = mSupree.getRemoteId(mSessionId, remoteTel);
                final Result result = getErrorCode(resultCode);
                // An engine error yields "" rather than whatever the engine may have written into
                // the array.
                if (result != Result.SUCCESSFUL) {
                    remoteTel[0] = "";
                    return "";
                } else {
                    return remoteTel[0];
                }
            }
        }
    }

    /**
     * リモート側と現在設定されてるSessionの設定情報を基に通話を開始する場合のMediaTypeを返します
     */
    MediaType getSetupMediaType() {
        trace("getSetupMediaType");
        synchronized (mSupree) {
            // Makes no state check; the engine value for the current session id is passed through
            // getMediaType.
            return getMediaType(mSupree.getSetupMediaType(mSessionId));
        }
    }

    MediaType getSupreeCurrentMediaType() {
        trace("getCurrentMediaType");
        synchronized (mSupree) {
            final int sessionState = mSupree.getSessionState(mSessionId);
            // In session state 5, which getCallState maps to DISCONNECTING, the cached type is
            // returned. It is null if no connect has succeeded yet and setCurrentMediaType was
            // never called.
            if (sessionState == 5) {
                return mCurrentMediaType;
            }
            return getMediaType(mSupree.getCurrentMediaType(mSessionId));
        }
    }

    /**
     * 指定セッションの相手側のIDを獲得します。
     *
     * @return SUPREEの結果コードを返却します。IDはremoteIdに格納されます。
     */
    int getRemoteId(final int sessionId, final String[] remoteId) {
        // Unlike the other getters, this takes an explicit session id and returns the raw engine
        // code, not a converted Result.
        return mSupree.getRemoteId(sessionId, remoteId);
    }

    /**
     * 指定セッションの相手側の表示名を獲得します。
     *
     * @return SUPREEの結果コードを返却します。表示名はremoteDisplayNameに格納されます。
     */
    int getRemoteDisplayName(final int sessionId, final String[] remoteDisplayName) {
        // Raw pass-through like getRemoteId: the caller supplies the session id and interprets the
        // engine code.
        return mSupree.getRemoteDisplayName(sessionId, remoteDisplayName);
    }

    /**
     * メディアの暗号化情報を設定します。
     *
     * @return Result SUPREEエンジンの設定が成功した場合はResult.SUCCESSFULを、失敗した場合はそれ以外の値を返却します。
     */
    Result setMediaCryptoInfo(final long callId, final String mediaAddress, final String cryptoKey, final String cryptoMethod) {
        trace("setMediaCryptoInfo");
        int resultCode;
        Result result;
        // The state check runs without the lock, and callId goes to the engine as given, not
        // mSessionId.
        if (!mInitialized || mSessionId == -1) {
            Log.e(Tag, "setMediaCryptoInfo  Invalid State");
            result = Result.INVALID_STATE;
        } else {
            result = Result.PROGRAM_ERROR;
            resultCode = mSupree.setMediaCryptoInfo(callId, mediaAddress, cryptoKey, cryptoMethod);
            result = getErrorCode(resultCode);
            if (result != Result.SUCCESSFUL) {
                Log.e(Tag, "setMediaCryptoInfo error " + result);
            }
        }
        return result;
    }

    /**
     * SUPREEの現在の状態を取得します。
     */
    ControllerState getControllerState() {
        trace("getControllerState");
        ControllerState state;
        synchronized (mSupree) {
            // With no service the engine is not queried and INIT is returned.
            if (!mInitialized || mServiceId == -1) {
                state = ControllerState.INIT;
            } else {
                state = getControllerState(mSupree.getServiceState(mServiceId));
            }
        }
        return state;
    }

    /**
     * SUPREEのサービスが開始済みかどうか
     */
    boolean isServiceStarted() {
        trace("isServiceStarted");
        synchronized (mSupree) {
            if (!mInitialized || mServiceId <= 0) {
                return false;
            } else {
                final int state = mSupree.getServiceState(mServiceId);
                // Service states -1 and 0 count as not started; any other value counts as started,
                // including 1, which getControllerState maps to STARTING.
                if (state == -1 || state == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * SUPREEの現在の通話状態を取得します。
     *
     * @return サービスが利用できない場合やセッションがない場合にはCallState.IDLEを、それ以外はセッションの状態を返却します。
     */
    CallState getCallState() {
        trace("getCallState");
        synchronized (mSupree) {
            // With no available service or no session, IDLE is returned without asking the engine
            // for a session state.
            if (!isSdkAvailable()) {
                return CallState.IDLE;
            }
            if (mSessionId < 0) {
                return CallState.IDLE;
            }
            return getCallState(mSupree.getSessionState(mSessionId));
        }
    }

    // MediaType
    static MediaType getMediaType(final int type) {
        MediaType ret;
        switch (type) {
            // This is not the inverse of connect's mapping. BASIC is sent as 0, but 0 reads back
            // as AUDIO, and 2 reads back as VIDEO, which connect refuses to dial.
            case 0:
            case 1:
                ret = MediaType.AUDIO;
                break;
            case 2:
                ret = MediaType.VIDEO;
                break;
            case 3:
                ret = MediaType.VIDEO_AUDIO;
                break;
            default:
                ret = MediaType.OTHER_MEDIA;
                break;
        }
        if (Configurations.LogTrace) {
            trace("getMediaType (" + type + " -> " + ret + ")");
        }
        return ret;
    }

    // ControllerState
    static final ControllerState getControllerState(final int state) {
        if (Configurations.LogTrace) {
            trace("getControllerState >> (" + state + ")");
        }
        ControllerState ret;
        switch (state) {
            // Engine states 0 and 3 both map to FAILED, and any value not listed maps to INIT.
            case -1: {
                ret = ControllerState.INVALID;
                break;
            }
            case 0: {
                ret = ControllerState.FAILED;
                break;
            }
            case 1: {
                ret = ControllerState.STARTING;
                break;
            }
            case 2: {
                ret = ControllerState.IDLE;
                break;
            }
            case 3: {
                ret = ControllerState.FAILED;
                break;
            }
            default: {
                ret = ControllerState.INIT;
                break;
            }
        }
        if (Configurations.LogTrace) {
            trace("getControllerState << (" + ret + ")");
        }
        return ret;
    }

    // CallState
    static final CallState getCallState(final int state) {
        if (Configurations.LogTrace) {
            trace("getCallState >> (" + state + ")");
        }
        CallState ret;
        switch (state) {
            case 1: {
                ret = CallState.OUTGOING;
                break;
            }
            case 2: {
                ret = CallState.OUTGOING_RINGING;
                break;
            }
            case 3: {
                ret = CallState.INCOMING;
                break;
            }
            case 4: {
                ret = CallState.CONNECTED;
                break;
            }
            case 5: {
                ret = CallState.DISCONNECTING;
                break;
            }
            case 6: {
                ret = CallState.TRANSFERING;
                break;
            }
            // State 0 and any unknown value both map to IDLE, so callers cannot tell them apart.
            case 0:
            default: {
                ret = CallState.IDLE;
                break;
            }
        }
        trace("getCallState << (" + ret + ")");
        return ret;
    }

    static String getStringServiceType(final int serviceType) {
        // These static helpers fetch the engine instance themselves, so they work without a Supree
        // object or initialization and only turn numeric settings into text.
        return SupreeEmbedded.getInstance().getString_SUPREE_SERVICETYPE(serviceType);
    }

    static String getStringCertFormat(final int certFormat) {
        return SupreeEmbedded.getInstance().getString_SUPREE_CERTFORMAT(certFormat);
    }

    static String getStringMediaTransport(final int mediaTransport) {
        return SupreeEmbedded.getInstance().getString_SUPREE_MEDIATRANSPORT(mediaTransport);
    }

    static String getStringMediaCrypto(final int mediaCrypto) {
        return SupreeEmbedded.getInstance().getString_SUPREE_MEDIACRYPTO(mediaCrypto);
    }

    /**
     * SUPREEからのエラー通知の変換処理を行います。
     *
     * @param resultCode SUPREEのエラーコードです。
     * @return Result 変換後の結果コードです。
     */
    static final Result getErrorCode(final int resultCode) {
        // Any code not listed maps to UNKNOWN; for example -204 becomes SUPREE_SIP_AUTH_FAILED and
        // -999 becomes UNKNOWN. Codes are grouped by hundreds, and only 0 means success.
        Result result = CallConstants.Result.UNKNOWN;
        switch (resultCode) {
            case 0:
                result = CallConstants.Result.SUCCESSFUL;
                break;
            case -1:
                result = CallConstants.Result.SUPREE_PROGRAM_ERROR;
                break;
            case -2:
                result = CallConstants.Result.SUPREE_SYSTEM_ERROR;
                break;
            case -3:
                result = CallConstants.Result.SUPREE_INVALID_PARAM;
                break;
            case -4:
                result = CallConstants.Result.SUPREE_NOT_INITIALIZED;
                break;
            case -5:
                result = CallConstants.Result.SUPREE_INVALID_SERVICESTATE;
                break;
            case -6:
                result = CallConstants.Result.SUPREE_INVALID_SESSIONSTATE;
                break;
            case -7:
                result = CallConstants.Result.SUPREE_INVALID_CHANGEMEDIASTATE;
                break;
            case -8:
                result = CallConstants.Result.SUPREE_INSUFFICIENT_RESOURCE;
                break;
            case -101:
                result = CallConstants.Result.SUPREE_NOT_SET_LOCAL_ID;
                break;
            case -102:
                result = CallConstants.Result.SUPREE_INVALID_LOCAL_ID;
                break;
            case -103:
                result = CallConstants.Result.SUPREE_INVALID_LOCAL_PORT;
                break;
            case -104:
                result = CallConstants.Result.SUPREE_NOT_SET_SIP_SERVER_ADDRESS;
                break;
            case -105:
                result = CallConstants.Result.SUPREE_INVALID_SIP_SERVER_PORT;
                break;
            case -106:
                result = CallConstants.Result.SUPREE_NETWORK_IF_NOT_FOUND;
                break;
            case -107:
                result = CallConstants.Result.SUPREE_UNSUPPORTED_ADDRESSFAMILY;
                break;
            case -108:
                result = CallConstants.Result.SUPREE_UNSUPPORTED_SIPURISCHEME;
                break;
            case -109:
                result = CallConstants.Result.SUPREE_INVALID_SIP_REGISTER_EXPIRE_TIME;
                break;
            case -110:
                result = CallConstants.Result.SUPREE_INVALID_SIP_MIN_SESSION_EXPIRE_TIME;
                break;
            case -111:
                result = CallConstants.Result.SUPREE_INVALID_SIP_SESSION_EXPIRE_TIME;
                break;
            case -112:
                result = CallConstants.Result.SUPREE_INVALID_TLS_PARAM;
                break;
            case -113:
                result = CallConstants.Result.SUPREE_HGW_NOT_FOUND;
                break;
            case -114:
                result = CallConstants.Result.SUPREE_HGW_TEL_NUM_WAS_ALREADY_USING;
                break;
            case -115:
                result = CallConstants.Result.SUPREE_NETWORK_LINKDOWN;
                break;
            case -201:
                result = CallConstants.Result.SUPREE_SIP_PORT_IN_USE;
                break;
            case -202:
                result = CallConstants.Result.SUPREE_REGISTER_TIMEOUT;
                break;
            case -203:
                result = CallConstants.Result.SUPREE_REGISTER_FAILED;
                break;
            case -204:
                result = CallConstants.Result.SUPREE_SIP_AUTH_FAILED;
                break;
            case -205:
                result = CallConstants.Result.SUPREE_INVALID_REMOTE_ID;
                break;
            case -206:
                result = CallConstants.Result.SUPREE_BUSY;
                break;
            case -207:
                result = CallConstants.Result.SUPREE_NO_ANSWER;
                break;
            case -208:
                result = CallConstants.Result.SUPREE_NOT_ACCEPTABLE;
                break;
            case -209:
                result = CallConstants.Result.SUPREE_BAD_REQUEST;
                break;
            case -210:
                result = CallConstants.Result.SUPREE_FORBIDDEN;
                break;
            case -211:
                result = CallConstants.Result.SUPREE_SERVICE_CONGESTION;
                break;
            case -212:
                result = CallConstants.Result.SUPREE_RESTRICTED;
                break;
            case -301:
                result = CallConstants.Result.SUPREE_NOT_IN_CAPABILITIES;
                break;
            case -302:
                result = CallConstants.Result.SUPREE_INVALID_AUDIO_ENCODING_LIST;
                break;
            case -303:
                result = CallConstants.Result.SUPREE_INVALID_AUDIO_ENCODING_INFO;
                break;
            case -304:
                result = CallConstants.Result.SUPREE_INVALID_AUDIO_CRYPTO_LIST;
                break;
            case -305:
                result = CallConstants.Result.SUPREE_INVALID_VIDEO_ENCODING_LIST;
                break;
            case -306:
                result = CallConstants.Result.SUPREE_INVALID_VIDEO_ENCODING_INFO;
                break;
            case -307:
                result = CallConstants.Result.SUPREE_INVALID_VIDEO_CRYPTO_LIST;
                break;
            case -308:
                result = CallConstants.Result.SUPREE_INVALID_USER_CRYPTO_NAME;
                break;
            case -309:
                result = CallConstants.Result.SUPREE_DUPLICATED_PAYLOAD_TYPE;
                break;
            case -310:
                result = CallConstants.Result.SUPREE_NO_AVAILABLE_DYNAMIC_PAYLOAD_TYPE;
                break;
            case -311:
                result = CallConstants.Result.SUPREE_INVALID_APPLICATION_FORMAT;
                break;
            case -312:
                result = CallConstants.Result.SUPREE_INVALID_APPLICATION_TRANSPORT;
                break;
            case -313:
                result = CallConstants.Result.SUPREE_INVALID_APPLICATION_BANDWIDTH;
                break;
            case -314:
                result = CallConstants.Result.SUPREE_INVALID_APPLICATION_USER_PORT;
                break;
            case -319:
                result = CallConstants.Result.SUPREE_UNSUPPORTED_MEDIA_HIKARIDENWAUNI2;
                break;
            case -320:
                result = CallConstants.Result.SUPREE_UNSUPPORTED_BANDWIDTH_HIKARIDENWAUNI2;
                break;
            case -315:
                result = CallConstants.Result.SUPREE_INVALID_AUDIO_FALLBACK_LIST_HIKARIDENWAUNI2;
                break;
            case -316:
                result = CallConstants.Result.SUPREE_INVALID_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2;
                break;
            case -317:
                result = CallConstants.Result.SUPREE_INVALID_AUDIO_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2;
                break;
            case -318:
                result = CallConstants.Result.SUPREE_INVALID_AUDIO_FALLBACK_LIST_PCMU_HIKARIDENWAUNI2;
                break;
            case -321:
                result = CallConstants.Result.SUPREE_INVALID_MEDIATYPE_IN_EMERGENCY_CALL;
                break;
            case -322:
                result = CallConstants.Result.SUPREE_TOO_MANY_MEDIA_LINES;
                break;
            case -323:
                result = CallConstants.Result.SUPREE_MEDIA_CALLBACK_FAILED;
                break;
            case -501:
                result = CallConstants.Result.SUPREE_APPLICATION_MEDIA_PORT_IN_USE;
                break;
            case -502:
                result = CallConstants.Result.SUPREE_APPLICATION_MEDIA_DISCONNECTED;
                break;
            case -503:
                result = CallConstants.Result.SUPREE_APPLICATION_MEDIA_ABORTED;
                break;
            case -401:
                result = CallConstants.Result.SUPREE_INCOMPATIBLE_NETWORK_PROTOCOL;
                break;
            case -402:
                result = CallConstants.Result.SUPREE_INCOMPATIBLE_NETWORK_ADDRESS_FORMATS;
                break;
            case -403:
                result = CallConstants.Result.SUPREE_INCOMPATIBLE_TRANSPORT_PROTOCOL;
                break;
            case -404:
                result = CallConstants.Result.SUPREE_INCOMPATIBLE_CRYPTO_TYPE;
                break;
            case -405:
                result = CallConstants.Result.SUPREE_MEDIA_TYPE_NOT_AVAILABLE;
                break;
            case -406:
                result = CallConstants.Result.SUPREE_INCOMPATIBLE_MEDIA_FORMAT;
                break;
            case -407:
                result = CallConstants.Result.SUPREE_INSUFFICIENT_BANDWIDTH;
                break;
            default:
                break;
        }
        return result;
    }

    static byte[] createDummyMacAddress() {
        trace("createDummyMacAddress() >> ");
        final byte[] dummyMacAddr = new byte[6];
        // Seeded with the current time in milliseconds, so two calls in the same millisecond
        // produce the same address. nextInt(255) yields 0 to 254 for each byte.
        final Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < 6; i++) {
            dummyMacAddr[i] = (byte) random.nextInt(255);
        }
        // Setting bit 0x02 of the first octet marks the address as locally administered under the
        // IEEE MAC convention, so it is never read as a vendor-assigned address. Bit 0x01 is
        // cleared so that the address is unicast. For example, a first byte of 0x40 becomes 0x42,
        // and 0x43 becomes 0x42.
        dummyMacAddr[0] = (byte) ((dummyMacAddr[0] | 0x02) & 0xFE);
        trace("createDummyMacAddress() << ");
        return dummyMacAddr;
    }

    MediaType getCurrentMediaType() {
        // Null until a successful connect or setCurrentMediaType assigns it.
        return mCurrentMediaType;
    }

    MediaType getLastMediaType() {
        return mLastMediaType;
    }

    String getLastRemoteTelephoneNumber() {
        return mLastRemoteTelephoneNumber;
    }

    void setCurrentMediaType(MediaType mediaType) {
        // The setters take no lock, although connect and the synchronized getters read and write
        // the same fields.
        mCurrentMediaType = mediaType;
    }

    void setCurrentRemoteTelephoneNumber(String remoteTelephoneNumber) {
        mCurrentRemoteTelephoneNumber = remoteTelephoneNumber;
    }

    void setLastMediaType(MediaType mediaType) {
        // The last-call fields change only through these two setters and the resets in
        // startService and cleanup.
        mLastMediaType = mediaType;
    }

    void setLastRemoteTelephoneNumber(String remoteTelephoneNumber) {
        mLastRemoteTelephoneNumber = remoteTelephoneNumber;
    }
}
