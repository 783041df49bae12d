/*
 * Holds at most one service and one session, each with an id taken from the shared counter
 * mLastId, and a second create fails with INSUFFICIENT_RESOURCE while one exists. The Java side
 * must call SupreeInitialize, create the service, set its parameters and then start it. Only once
 * the service has reached IDLE can a session made with SupreeCreateSession place a call or take an
 * incoming INVITE.
 */
package jp.co.brarara.supree;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.IntSupplier;

import javax.sdp.Attribute;
import javax.sdp.Connection;
import javax.sdp.MediaDescription;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import jp.co.brarara.supree.SupreeEmbedded.EncodingInfo;
import jp.co.brarara.supree.SupreeEmbedded.MediaCryptoInfo;
import jp.co.brarara.supree.SupreeEmbedded.RESULT;
import jp.co.brarara.supree.SupreeEmbedded.SERVICESTATE;
import jp.co.brarara.supree.SupreeEmbedded.SESSIONDIRECTION;
import jp.co.brarara.supree.SupreeEmbedded.SESSIONSTATE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric stand-in for the SIP user agent's native library (supree_jni) behind
 * {@link SupreeEmbedded}. It shadows only the natives that the call controller reaches and does
 * their work as a SIP user agent over UDP, handed on to JAIN-SIP (javax.sip) and its SDP classes
 * (javax.sdp): one service registers with the configured SIP server (answering a digest
 * challenge), refreshes and unregisters; its one session places, receives and ends calls with an
 * SDP offer/answer built from the media capabilities. States reach the Java side through the
 * private callbacks the native side calls, always on the main thread: events from the network are
 * handled there, and callbacks caused by a call into this library are posted so that they come
 * after the call has returned. No RTP is sent here; the audio engine owns the media ports.
 * Natives not shadowed here answer 0 (successful), Robolectric's answer for an instrumented class.
 */
@Implements(value = SupreeEmbedded.class, isInAndroidSdk = false)
public class ShadowSupreeEmbedded {
    private static final String Tag = "ShadowSupreeEmbedded";
    @RealObject
    private SupreeEmbedded realEmbedded;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = this::refresh;
    /** Above 0 while a call into this library runs: its callbacks are posted, not run at once. */
    private int mDepth;
    private boolean mInitialized;
    private int mLastId;

    // Service: its parameters, state and registration.
    private int mServiceId;
    private int mServiceType;
    private int mServiceState = SERVICESTATE.INVALID;
    private String mLocalId, mServer, mDomain, mUser, mPassword, mLocalAddress, mUserAgent;
    private int mServerPort, mLocalPort, mExpires;
    private SupreeEmbedded.MediaCapabilities mCapabilities;
    private final List<String> mExternalIds = new ArrayList<>();
    private SipStack mStack;
    private SipProvider mProvider;
    private HeaderFactory mHeaders;
    private AddressFactory mAddresses;
    private MessageFactory mMessages;
    private javax.sip.header.CallIdHeader mRegisterCallId;
    private String mRegisterTag;
    private long mRegisterCSeq;
    private boolean mRegistered;

    // Session: the call in progress and the last call's details.
    private int mSessionId;
    private int mSessionState = SESSIONSTATE.INVALID;
    private String mRemoteId;
    /** The far end's display name, as its From header gives it; empty when it gives none. */
    private String mRemoteName;
    private int mSetupMediaType, mCurrentMediaType, mPrepared;
    private boolean mOutgoing, mConnected;
    private List<Media> mMedia = new ArrayList<>();
    private ClientTransaction mInvite;
    /** The incoming INVITE until it is answered; null once 200 is sent and the ACK awaited. */
    private ServerTransaction mIncoming;
    private Dialog mDialog;
    private String mLocalTag;
    private boolean mLastConnected;
    private int mLastConnectDirection, mLastDisconnectDirection;

    /** One media line of the session: the encodings on offer, the one agreed and both ends. */
    private static final class Media {
        final String kind;
        final int type;
        final int transport;
        final EncodingInfo[] list;
        final int[] ports = new int[2];
        EncodingInfo chosen;
        String format, address;
        int port, direction;

        Media(String kind, int transport, EncodingInfo[] list) {
            this.kind = kind;
            this.type = "audio".equals(kind) ? 1 : "video".equals(kind) ? 2 : 0;
            this.transport = transport;
            this.list = list == null ? null : list.clone();
        }
    }

    /** Replaces System.loadLibrary; builds the single instance as the real initializer does. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(SupreeEmbedded.class, "theInstance",
                ReflectionHelpers.callConstructor(SupreeEmbedded.class));
    }

    /** Starts afresh: a service left from before (an earlier test's) is closed with its port. */
    @Implementation
    protected int SupreeInitialize() {
        SupreeCleanup();
        mInitialized = true;
        return RESULT.SUCCESSFUL;
    }

    @Implementation
    protected void SupreeCleanup() {
        close();
        mInitialized = false;
        mServiceId = mSessionId = 0;
        mServiceState = mSessionState = SERVICESTATE.INVALID;
    }

    @Implementation
    protected String SupreeGetString_SUPREE_RESULT(int result) {
        for (Field field : RESULT.class.getFields()) {
            if (ReflectionHelpers.getStaticField(field).equals(result)) {
                return field.getName();
            }
        }
        return null;
    }

    //------------------------------------//
    // Service                            //
    //------------------------------------//

    @Implementation
    protected int SupreeCreateService(int[] outSerId, int serType) {
        if (!mInitialized) {
            return RESULT.NOT_INITIALIZED;
        }
        if (mServiceId != 0) {
            return RESULT.INSUFFICIENT_RESOURCE;
        }
        mServiceId = outSerId[0] = ++mLastId;
        mServiceType = serType;
        mServiceState = SERVICESTATE.INIT;
        mLocalId = mServer = mDomain = mUser = mPassword = mLocalAddress = mUserAgent = null;
        mServerPort = mLocalPort = SupreeEmbedded.SIP_PORT_DEFAULT;
        mExpires = SupreeEmbedded.SIP_REGISTER_EXPIRE_TIMER_DEFAULT;
        mCapabilities = null;
        return RESULT.SUCCESSFUL;
    }

    @Implementation
    protected void SupreeDeleteService(int serId) {
        if (serId == mServiceId && serId != 0) {
            close();
            mServiceId = 0;
            mServiceState = SERVICESTATE.INVALID;
        }
    }

    @Implementation
    protected int SupreeGetServiceState(int serId) {
        return serId == mServiceId && serId != 0 ? mServiceState : SERVICESTATE.INVALID;
    }

    /** Checks a service id handed in by the Java side. */
    private int service(int serId) {
        return serId == mServiceId && serId != 0 ? RESULT.SUCCESSFUL : RESULT.INVALID_PARAM;
    }

    private int set(int serId, Runnable store) {
        int result = service(serId);
        if (result == RESULT.SUCCESSFUL) {
            store.run();
        }
        return result;
    }

    @Implementation
    protected int SupreeSetLocalId(int serId, String localId) {
        return set(serId, () -> mLocalId = localId);
    }

    @Implementation
    protected int SupreeGetLocalId(int serId, String[] localId) {
        return set(serId, () -> localId[0] = mLocalId);
    }

    @Implementation
    protected int SupreeSetSipServerAddress(int serId, String sipServerAddress) {
        return set(serId, () -> mServer = sipServerAddress);
    }

    @Implementation
    protected int SupreeSetSipServerPort(int serId, int sipServerPort) {
        return set(serId, () -> mServerPort = sipServerPort);
    }

    @Implementation
    protected int SupreeSetSipDomain(int serId, String sipDomain) {
        return set(serId, () -> mDomain = sipDomain);
    }

    @Implementation
    protected int SupreeSetSipUserId(int serId, String sipUserId) {
        return set(serId, () -> mUser = sipUserId);
    }

    @Implementation
    protected int SupreeSetSipPassword(int serId, String sipPassword) {
        return set(serId, () -> mPassword = sipPassword);
    }

    @Implementation
    protected int SupreeSetSipLocalPort(int serId, int sipLocalPort) {
        return set(serId, () -> mLocalPort = sipLocalPort);
    }

    @Implementation
    protected int SupreeSetSipRegisterExpireTimer(int serId, int registerExpireTimer) {
        return set(serId, () -> mExpires = registerExpireTimer);
    }

    /** Only User-Agent is set by the Java side; the lists end with a null entry. */
    @Implementation
    protected int SupreeSetSipGeneralHeader(int serId, String[] headerName, String[] headerValue) {
        int result = service(serId);
        for (int i = 0; result == RESULT.SUCCESSFUL && headerName[i] != null; i++) {
            if ("User-Agent".equalsIgnoreCase(headerName[i])) {
                mUserAgent = headerValue[i];
            }
        }
        return result;
    }

    @Implementation
    protected int SupreeSetSipLocalAddress(int serId, String sipLocalAddress) {
        return set(serId, () -> mLocalAddress = sipLocalAddress);
    }

    @Implementation
    protected int SupreeGetSipLocalAddress(int serId, String[] sipLocalAddress) {
        return set(serId, () -> sipLocalAddress[0] = mLocalAddress);
    }

    /** The ids the server associated with the registration (P-Associated-URI of its 200). */
    @Implementation
    protected int SupreeGetExternalId(int serId, int index, String[] externalId) {
        int result = service(serId);
        if (result == RESULT.SUCCESSFUL && index >= mExternalIds.size()) {
            result = RESULT.INVALID_PARAM;
        } else if (result == RESULT.SUCCESSFUL) {
            externalId[0] = mExternalIds.get(index);
        }
        return result;
    }

    /** Kept for the calls; null leaves the service able to register but not to call. */
    @Implementation
    protected int SupreeSetMediaCapabilities(int serId, SupreeEmbedded.MediaCapabilities mediaCapabilities) {
        int result = service(serId);
        if (result == RESULT.SUCCESSFUL) {
            mCapabilities = mediaCapabilities;
        }
        return result;
    }

    @Implementation
    protected int SupreeStartService(int serId) {
        return deferred(() -> start(serId));
    }

    @Implementation
    protected void SupreeStopService(int serId) {
        deferred(() -> stop(serId));
    }

    private int start(int serId) {
        if (service(serId) != RESULT.SUCCESSFUL) {
            return RESULT.INVALID_PARAM;
        }
        if (mServiceState != SERVICESTATE.INIT) {
            return RESULT.INVALID_SERVICESTATE;
        }
        if (mLocalId == null || mLocalId.isEmpty()) {
            return RESULT.NOT_SET_LOCAL_ID;
        }
        if (mServer == null || mServer.isEmpty()) {
            // The home gateway of the NGN service type is not searched for here.
            return mServiceType == SupreeEmbedded.SERVICETYPE.HIKARI_DENWA_UNI2
                    ? RESULT.HGW_NOT_FOUND : RESULT.NOT_SET_SIP_SERVER_ADDRESS;
        }
        if (mLocalAddress == null || mLocalAddress.isEmpty()) {
            return RESULT.NETWORK_IF_NOT_FOUND;
        }
        try {
            SipFactory factory = SipFactory.getInstance();
            factory.setPathName("gov.nist");
            Properties properties = new Properties();
            properties.setProperty("javax.sip.STACK_NAME", "supree-" + UUID.randomUUID());
            // JAIN-SIP's default logger needs log4j; this one stays silent.
            properties.setProperty("gov.nist.javax.sip.STACK_LOGGER", NoLog.class.getName());
            // One thread reads the port, so that responses are seen in the order they came.
            properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
            mStack = factory.createSipStack(properties);
            mHeaders = factory.createHeaderFactory();
            mAddresses = factory.createAddressFactory();
            mMessages = factory.createMessageFactory();
            mProvider = mStack.createSipProvider(mStack.createListeningPoint(mLocalAddress, mLocalPort, "udp"));
            mProvider.addSipListener(new Listener(mProvider));
            mStack.start();
        } catch (Exception e) {
            Log.e(Tag, "start", e);
            close();
            return RESULT.SIP_PORT_IN_USE;
        }
        mRegisterCallId = mProvider.getNewCallId();
        mRegisterTag = tag();
        mServiceState = SERVICESTATE.STARTING;
        serviceState(SERVICESTATE.STARTING, RESULT.SUCCESSFUL);
        try {
            register(mExpires);
        } catch (Exception e) {
            Log.e(Tag, "register", e);
            failed(RESULT.REGISTER_FAILED);
        }
        return RESULT.SUCCESSFUL;
    }

    /** Ends a call in progress, then unregisters; INIT follows once the server has answered. */
    private int stop(int serId) {
        if (service(serId) != RESULT.SUCCESSFUL || mServiceState == SERVICESTATE.INIT
                || mServiceState == SERVICESTATE.STOPPING) {
            return RESULT.SUCCESSFUL;
        }
        disconnect(mSessionId);
        end(SESSIONDIRECTION.LOCAL, RESULT.SUCCESSFUL);
        mMain.removeCallbacks(mRefresh);
        mServiceState = SERVICESTATE.STOPPING;
        serviceState(SERVICESTATE.STOPPING, RESULT.SUCCESSFUL);
        try {
            if (mRegistered) {
                register(0);
                return RESULT.SUCCESSFUL;
            }
        } catch (Exception e) {
            Log.e(Tag, "unregister", e);
        }
        mMain.post(this::stopped);
        return RESULT.SUCCESSFUL;
    }

    private void stopped() {
        if (mServiceState == SERVICESTATE.STOPPING) {
            close();
            mServiceState = SERVICESTATE.INIT;
            serviceState(SERVICESTATE.INIT, RESULT.SUCCESSFUL);
        }
    }

    /** Closes the SIP port; the service keeps its parameters. */
    private void close() {
        mMain.removeCallbacks(mRefresh);
        if (mStack != null) {
            mStack.stop();
        }
        mStack = null;
        mProvider = null;
        mRegistered = false;
        mExternalIds.clear();
    }

    private void refresh() {
        try {
            if (mServiceState == SERVICESTATE.IDLE) {
                register(mExpires);
            }
        } catch (Exception e) {
            Log.e(Tag, "refresh", e);
        }
    }

    private void register(int expires) throws Exception {
        String aor = "sip:" + mLocalId + "@" + domain();
        Request request = request(Request.REGISTER, "sip:" + domain(), aor, mRegisterCallId, ++mRegisterCSeq, mRegisterTag);
        request.addHeader(mHeaders.createExpiresHeader(expires));
        send(request);
    }

    private void registered(Response response, int status) {
        if (mServiceState == SERVICESTATE.STOPPING) {
            stopped();
            return;
        }
        if (status >= 300) {
            failed(status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED
                    ? RESULT.SIP_AUTH_FAILED : status == Response.FORBIDDEN ? RESULT.FORBIDDEN : RESULT.REGISTER_FAILED);
            return;
        }
        mRegistered = true;
        mExternalIds.clear();
        for (ListIterator<?> it = response.getHeaders("P-Associated-URI"); it.hasNext(); ) {
            String uri = it.next().toString().replaceAll("(?s).*<|>.*", "");
            mExternalIds.add(uri.replaceAll("^\\w+:|@.*$", ""));
        }
        ContactHeader contact = (ContactHeader) response.getHeader(ContactHeader.NAME);
        int expires = contact != null && contact.getExpires() > 0 ? contact.getExpires()
                : response.getExpires() != null ? response.getExpires().getExpires() : mExpires;
        // Refreshed at half time, well before the server lets the binding go.
        mMain.removeCallbacks(mRefresh);
        mMain.postDelayed(mRefresh, expires * 500L);
        if (mServiceState != SERVICESTATE.IDLE) {
            mServiceState = SERVICESTATE.IDLE;
            serviceState(SERVICESTATE.IDLE, RESULT.SUCCESSFUL);
        }
    }

    private void failed(int result) {
        mMain.removeCallbacks(mRefresh);
        mRegistered = false;
        mServiceState = SERVICESTATE.INACTIVE;
        serviceState(SERVICESTATE.INACTIVE, result);
    }

    private String domain() {
        return mDomain != null && !mDomain.isEmpty() ? mDomain : mServer;
    }

    //------------------------------------//
    // Session                            //
    //------------------------------------//

    @Implementation
    protected int SupreeCreateSession(int[] outSessionId, int serviceId) {
        if (service(serviceId) != RESULT.SUCCESSFUL) {
            return RESULT.INVALID_PARAM;
        }
        if (mSessionId != 0) {
            return RESULT.INSUFFICIENT_RESOURCE;
        }
        mSessionId = outSessionId[0] = ++mLastId;
        mSessionState = SESSIONSTATE.IDLE;
        return RESULT.SUCCESSFUL;
    }

    @Implementation
    protected void SupreeDeleteSession(int sessionId) {
        if (sessionId == mSessionId && sessionId != 0) {
            mSessionId = 0;
            mSessionState = SESSIONSTATE.INVALID;
        }
    }

    @Implementation
    protected int SupreeGetSessionState(int sessionId) {
        return sessionId == mSessionId && sessionId != 0 ? mSessionState : SESSIONSTATE.INVALID;
    }

    @Implementation
    protected int SupreeGetRemoteId(int sessionId, String[] remoteId) {
        if (sessionId != mSessionId || sessionId == 0 || mRemoteId == null) {
            return RESULT.INVALID_SESSIONSTATE;
        }
        remoteId[0] = mRemoteId;
        return RESULT.SUCCESSFUL;
    }

    @Implementation
    protected int SupreeGetRemoteDisplayName(int sessionId, String[] remoteDisplayName) {
        if (sessionId != mSessionId || sessionId == 0 || mRemoteId == null) {
            return RESULT.INVALID_SESSIONSTATE;
        }
        remoteDisplayName[0] = mRemoteName;
        return RESULT.SUCCESSFUL;
    }

    @Implementation
    protected int SupreeGetSetupMediaType(int sessionId) {
        return sessionId == mSessionId && sessionId != 0 ? mSetupMediaType : SupreeEmbedded.MEDIATYPE.INVALID;
    }

    @Implementation
    protected int SupreeGetCurrentMediaType(int sessionId) {
        return sessionId == mSessionId && sessionId != 0 ? mCurrentMediaType : SupreeEmbedded.MEDIATYPE.INVALID;
    }

    /** The last call's details outlast its session: the Java side may ask after deleting it. */
    @Implementation
    protected boolean SupreeIsLastSessionConnected(int sessionId) {
        return mLastConnected;
    }

    @Implementation
    protected int SupreeGetLastSessionConnectDirection(int sessionId) {
        return mLastConnectDirection;
    }

    @Implementation
    protected int SupreeGetLastSessionDisconnectDirection(int sessionId) {
        return mLastDisconnectDirection;
    }

    /** Places a call, or with no remote id answers the incoming one. */
    @Implementation
    protected int SupreeConnect(int serId, String remoteId, int mediaType, int privacyType, int mediaDirection) {
        return deferred(() -> remoteId == null && mSessionState == SESSIONSTATE.INCOMING
                ? accept(serId) : call(serId, remoteId, mediaType));
    }

    @Implementation
    protected void SupreeDisconnect(int sessionId) {
        // The audio engine's thread hangs up too; the state lives on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMain.post(() -> SupreeDisconnect(sessionId));
            return;
        }
        deferred(() -> disconnect(sessionId));
    }

    private int call(int sessionId, String remoteId, int mediaType) {
        if (sessionId != mSessionId || sessionId == 0) {
            return RESULT.INVALID_PARAM;
        }
        if (mServiceState != SERVICESTATE.IDLE) {
            return RESULT.INVALID_SERVICESTATE;
        }
        if (mSessionState != SESSIONSTATE.IDLE) {
            return RESULT.INVALID_SESSIONSTATE;
        }
        if (remoteId == null) {
            return RESULT.INVALID_REMOTE_ID;
        }
        List<Media> media = media(mediaType);
        if (media == null) {
            return RESULT.NOT_IN_CAPABILITIES;
        }
        begin(true, remoteId, media, mediaType);
        mSessionState = SESSIONSTATE.OUTGOING;
        sessionState(SESSIONSTATE.OUTGOING, RESULT.SUCCESSFUL);
        for (Media m : media) {
            if (!prepare(m)) {
                end(SESSIONDIRECTION.LOCAL, RESULT.MEDIA_CALLBACK_FAILED);
                return RESULT.MEDIA_CALLBACK_FAILED;
            }
        }
        try {
            String to = "sip:" + (remoteId.contains("@") ? remoteId : remoteId + "@" + domain());
            Request invite = request(Request.INVITE, to, to, mProvider.getNewCallId(), 1, tag());
            invite.setContent(sdp(false), mHeaders.createContentTypeHeader("application", "sdp"));
            mInvite = send(invite);
        } catch (Exception e) {
            Log.e(Tag, "invite", e);
            end(SESSIONDIRECTION.LOCAL, RESULT.INVALID_REMOTE_ID);
            return RESULT.INVALID_REMOTE_ID;
        }
        return RESULT.SUCCESSFUL;
    }

    private int accept(int sessionId) {
        if (sessionId != mSessionId || mIncoming == null) {
            return RESULT.INVALID_SESSIONSTATE;
        }
        try {
            for (Media m : mMedia) {
                if (m.chosen != null && !prepare(m)) {
                    mIncoming.sendResponse(response(Response.NOT_ACCEPTABLE_HERE, mIncoming.getRequest(), mLocalTag));
                    end(SESSIONDIRECTION.LOCAL, RESULT.MEDIA_CALLBACK_FAILED);
                    return RESULT.MEDIA_CALLBACK_FAILED;
                }
            }
            Response ok = response(Response.OK, mIncoming.getRequest(), mLocalTag);
            ok.setContent(sdp(true), mHeaders.createContentTypeHeader("application", "sdp"));
            mIncoming.sendResponse(ok);
            mIncoming = null;
        } catch (Exception e) {
            Log.e(Tag, "accept", e);
            end(SESSIONDIRECTION.LOCAL, RESULT.SYSTEM_ERROR);
            return RESULT.SYSTEM_ERROR;
        }
        return RESULT.SUCCESSFUL;
    }

    /** Rejects a ringing call, cancels a call not yet answered or hangs up. */
    private int disconnect(int sessionId) {
        if (sessionId != mSessionId || sessionId == 0) {
            return RESULT.INVALID_PARAM;
        }
        try {
            switch (mSessionState) {
                case SESSIONSTATE.INCOMING:
                    if (mIncoming != null) {
                        mIncoming.sendResponse(response(Response.DECLINE, mIncoming.getRequest(), mLocalTag));
                        end(SESSIONDIRECTION.LOCAL, RESULT.SUCCESSFUL);
                        return RESULT.SUCCESSFUL;
                    }
                    sessionState(SESSIONSTATE.DISCONNECTING, RESULT.SUCCESSFUL);
                    bye();
                    break;
                case SESSIONSTATE.OUTGOING:
                case SESSIONSTATE.OUTGOING_RINGING:
                    sessionState(SESSIONSTATE.DISCONNECTING, RESULT.SUCCESSFUL);
                    mProvider.getNewClientTransaction(mInvite.createCancel()).sendRequest();
                    break;
                case SESSIONSTATE.CONNECTED:
                    // Reported (posted) before the request leaves, so that the peer's answer,
                    // posted from the stack's thread, comes after it.
                    sessionState(SESSIONSTATE.DISCONNECTING, RESULT.SUCCESSFUL);
                    bye();
                    break;
                default:
                    return RESULT.INVALID_SESSIONSTATE;
            }
            mSessionState = SESSIONSTATE.DISCONNECTING;
        } catch (Exception e) {
            Log.e(Tag, "disconnect", e);
            end(SESSIONDIRECTION.LOCAL, RESULT.SUCCESSFUL);
        }
        return RESULT.SUCCESSFUL;
    }

    private void begin(boolean outgoing, String remoteId, List<Media> media, int mediaType) {
        mOutgoing = outgoing;
        mConnected = false;
        mRemoteId = remoteId;
        mRemoteName = "";
        mMedia = media;
        mSetupMediaType = mediaType;
        mCurrentMediaType = mPrepared = 0;
    }

    /** Both ends agreed: the media start and the session is connected. */
    private void connected() {
        mCurrentMediaType = bits(mMedia);
        mConnected = true;
        mSessionState = SESSIONSTATE.CONNECTED;
        for (Media m : mMedia) {
            if (m.chosen != null) {
                callback("onStartMedia", from(int.class, mSessionId), from(int.class, m.transport),
                        from(EncodingInfo.class, m.chosen), from(String.class, m.address),
                        from(int[].class, new int[] {m.port, m.port + 1}), from(int.class, m.direction),
                        from(MediaCryptoInfo.class, null), from(MediaCryptoInfo.class, null));
            }
        }
        sessionState(SESSIONSTATE.CONNECTED, RESULT.SUCCESSFUL);
    }

    /** The session is over; the details stay for the last-call getters. */
    private void end(int direction, int result) {
        if (mSessionState == SESSIONSTATE.IDLE || mSessionState == SESSIONSTATE.INVALID) {
            return;
        }
        mLastConnected = mConnected;
        mLastConnectDirection = mOutgoing ? SESSIONDIRECTION.LOCAL : SESSIONDIRECTION.REMOTE;
        mLastDisconnectDirection = direction;
        mSessionState = SESSIONSTATE.IDLE;
        mConnected = false;
        mInvite = null;
        mIncoming = null;
        mDialog = null;
        int prepared = mPrepared;
        mPrepared = 0;
        if (prepared != 0) {
            int id = mSessionId;
            int transport = mMedia.get(0).transport;
            emit(() -> callback("onStopMedia", from(int.class, id), from(int.class, transport),
                    from(int.class, prepared)));
        }
        sessionState(SESSIONSTATE.IDLE, result);
    }

    private void bye() throws Exception {
        mDialog.sendRequest(mProvider.getNewClientTransaction(mDialog.createRequest(Request.BYE)));
    }

    //------------------------------------//
    // SIP events (on the main thread)    //
    //------------------------------------//

    private void invited(Request invite, ServerTransaction transaction) throws Exception {
        if (mServiceState != SERVICESTATE.IDLE || mSessionId == 0 || mSessionState != SESSIONSTATE.IDLE) {
            transaction.sendResponse(response(Response.BUSY_HERE, invite, tag()));
            return;
        }
        mLocalTag = tag();
        List<Media> ours = media(SupreeEmbedded.MEDIATYPE.AUDIO_VIDEO);
        if (ours == null) {
            ours = media(SupreeEmbedded.MEDIATYPE.AUDIO);
        }
        byte[] offer = invite.getRawContent();
        List<Media> media = ours == null || offer == null ? new ArrayList<>() : negotiate(offer, ours);
        if (!offered(media)) {
            transaction.sendResponse(response(Response.NOT_ACCEPTABLE_HERE, invite, mLocalTag));
            return;
        }
        mIncoming = transaction;
        mDialog = transaction.getDialog();
        javax.sip.address.Address caller = ((FromHeader) invite.getHeader(FromHeader.NAME)).getAddress();
        javax.sip.address.URI from = caller.getURI();
        begin(false, from instanceof SipURI ? ((SipURI) from).getUser() : from.toString(), media, bits(media));
        if (caller.getDisplayName() != null) {
            mRemoteName = caller.getDisplayName();
        }
        mCurrentMediaType = bits(media);
        mSessionState = SESSIONSTATE.INCOMING;
        transaction.sendResponse(response(Response.RINGING, invite, mLocalTag));
        sessionState(SESSIONSTATE.INCOMING, RESULT.SUCCESSFUL);
    }

    private void answered(ClientTransaction transaction, Response response, int status) throws Exception {
        if (status < 200) {
            mSessionState = SESSIONSTATE.OUTGOING_RINGING;
            sessionState(SESSIONSTATE.OUTGOING_RINGING, RESULT.SUCCESSFUL);
            return;
        }
        if (status >= 300) {
            boolean cancelled = mSessionState == SESSIONSTATE.DISCONNECTING;
            end(cancelled ? SESSIONDIRECTION.LOCAL : SESSIONDIRECTION.REMOTE, cancelled ? RESULT.SUCCESSFUL : result(status));
            return;
        }
        mDialog = transaction.getDialog();
        mDialog.sendAck(mDialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
        if (mSessionState == SESSIONSTATE.DISCONNECTING) {
            bye();
            return;
        }
        byte[] answer = response.getRawContent();
        List<Media> media = answer == null ? new ArrayList<>() : negotiate(answer, mMedia);
        if (!offered(media)) {
            bye();
            end(SESSIONDIRECTION.LOCAL, RESULT.NOT_ACCEPTABLE);
            return;
        }
        mMedia = media;
        connected();
    }

    private void onRequest(RequestEvent event, ServerTransaction transaction) throws Exception {
        Request request = event.getRequest();
        switch (request.getMethod()) {
            case Request.INVITE:
                invited(request, transaction);
                break;
            case Request.ACK:
                // The ACK of the 200 that answered the incoming call.
                if (mSessionState == SESSIONSTATE.INCOMING && mIncoming == null && event.getDialog() == mDialog) {
                    connected();
                }
                break;
            case Request.BYE:
                transaction.sendResponse(mMessages.createResponse(Response.OK, request));
                if (mDialog != null && event.getDialog() == mDialog) {
                    end(SESSIONDIRECTION.REMOTE, RESULT.SUCCESSFUL);
                }
                break;
            case Request.CANCEL:
                transaction.sendResponse(mMessages.createResponse(Response.OK, request));
                if (mIncoming != null) {
                    mIncoming.sendResponse(response(Response.REQUEST_TERMINATED, mIncoming.getRequest(), mLocalTag));
                    end(SESSIONDIRECTION.REMOTE, RESULT.SUCCESSFUL);
                }
                break;
            default:
                transaction.sendResponse(mMessages.createResponse(Response.METHOD_NOT_ALLOWED, request));
                break;
        }
    }

    private void onResponse(ResponseEvent event) throws Exception {
        ClientTransaction transaction = event.getClientTransaction();
        Response response = event.getResponse();
        int status = response.getStatusCode();
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        boolean invite = transaction != null && transaction == mInvite;
        if (transaction == null || status < 180 || status < 200 && !(invite && mSessionState == SESSIONSTATE.OUTGOING)) {
            return;
        }
        if ((status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED)
                && authorize(transaction, response)) {
            return;
        }
        if (Request.REGISTER.equals(method)) {
            registered(response, status);
        } else if (invite) {
            answered(transaction, response, status);
        } else if (Request.BYE.equals(method) && mSessionState == SESSIONSTATE.DISCONNECTING) {
            // After the hang-up's own DISCONNECTING, which may still be queued.
            mMain.post(() -> end(SESSIONDIRECTION.LOCAL, RESULT.SUCCESSFUL));
        }
    }

    private void onTimeout(TimeoutEvent event) {
        ClientTransaction transaction = event.getClientTransaction();
        if (event.isServerTransaction()) {
            return;
        }
        String method = transaction.getRequest().getMethod();
        if (Request.REGISTER.equals(method) && mServiceState == SERVICESTATE.STOPPING) {
            stopped();
        } else if (Request.REGISTER.equals(method)) {
            failed(RESULT.REGISTER_TIMEOUT);
        } else if (transaction == mInvite) {
            end(SESSIONDIRECTION.LOCAL, RESULT.NO_ANSWER);
        } else if (Request.BYE.equals(method) && mSessionState == SESSIONSTATE.DISCONNECTING) {
            // After the hang-up's own DISCONNECTING, which may still be queued.
            mMain.post(() -> end(SESSIONDIRECTION.LOCAL, RESULT.SUCCESSFUL));
        }
    }

    /** Hands the stack's events to the main thread, where all the state lives. */
    private final class Listener implements SipListener {
        private final SipProvider mOwner;

        Listener(SipProvider owner) {
            mOwner = owner;
        }

        private void later(SipTask task) {
            mMain.post(() -> {
                // Events of a service already closed are dropped.
                if (mProvider == mOwner) {
                    try {
                        task.run();
                    } catch (Exception e) {
                        Log.e(Tag, "event", e);
                    }
                }
            });
        }

        @Override
        public void processRequest(RequestEvent event) {
            ServerTransaction transaction = event.getServerTransaction();
            if (transaction == null && !Request.ACK.equals(event.getRequest().getMethod())) {
                try {
                    // Made here, so that retransmissions are absorbed by the stack.
                    transaction = mOwner.getNewServerTransaction(event.getRequest());
                } catch (Exception e) {
                    return;
                }
            }
            ServerTransaction server = transaction;
            later(() -> onRequest(event, server));
        }

        @Override
        public void processResponse(ResponseEvent event) {
            later(() -> onResponse(event));
        }

        @Override
        public void processTimeout(TimeoutEvent event) {
            later(() -> onTimeout(event));
        }

        @Override
        public void processIOException(IOExceptionEvent event) {
        }

        @Override
        public void processTransactionTerminated(TransactionTerminatedEvent event) {
        }

        @Override
        public void processDialogTerminated(DialogTerminatedEvent event) {
        }
    }

    private interface SipTask {
        void run() throws Exception;
    }

    //------------------------------------//
    // SIP and SDP messages               //
    //------------------------------------//

    /** A request outside a dialog, routed through the SIP server. */
    private Request request(String method, String requestUri, String to, javax.sip.header.CallIdHeader callId,
                            long cseq, String fromTag) throws Exception {
        List<ViaHeader> via = new ArrayList<>();
        via.add(mHeaders.createViaHeader(mLocalAddress, mLocalPort, "udp", null));
        Request request = mMessages.createRequest(mAddresses.createURI(requestUri), method, callId,
                mHeaders.createCSeqHeader(cseq, method),
                mHeaders.createFromHeader(mAddresses.createAddress("sip:" + mLocalId + "@" + domain()), fromTag),
                mHeaders.createToHeader(mAddresses.createAddress(to), null), via, mHeaders.createMaxForwardsHeader(70));
        request.addHeader(contact());
        request.addHeader(mHeaders.createRouteHeader(mAddresses.createAddress("<sip:" + mServer + ":" + mServerPort + ";lr>")));
        if (mUserAgent != null) {
            request.addHeader(mHeaders.createHeader("User-Agent", mUserAgent));
        }
        return request;
    }

    private Response response(int status, Request request, String toTag) throws Exception {
        Response response = mMessages.createResponse(status, request);
        ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(toTag);
        response.addHeader(contact());
        return response;
    }

    private ContactHeader contact() throws Exception {
        return mHeaders.createContactHeader(mAddresses.createAddress("sip:" + mLocalId + "@" + mLocalAddress + ":" + mLocalPort));
    }

    private ClientTransaction send(Request request) throws Exception {
        ClientTransaction transaction = mProvider.getNewClientTransaction(request);
        transaction.sendRequest();
        return transaction;
    }

    /** Sends the challenged request again with digest credentials; false if they were refused. */
    private boolean authorize(ClientTransaction transaction, Response challenge) throws Exception {
        Request request = (Request) transaction.getRequest().clone();
        boolean proxy = challenge.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
        WWWAuthenticateHeader www = (WWWAuthenticateHeader) challenge.getHeader(
                proxy ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
        if (www == null || request.getHeader(AuthorizationHeader.NAME) != null
                || request.getHeader(ProxyAuthorizationHeader.NAME) != null) {
            return false;
        }
        // The Java side hands "-1" for a user or password left empty.
        String user = mUser == null || mUser.equals("-1") ? mLocalId : mUser;
        String password = mPassword == null || mPassword.equals("-1") ? "" : mPassword;
        AuthorizationHeader authorization = proxy
                ? mHeaders.createProxyAuthorizationHeader("Digest") : mHeaders.createAuthorizationHeader("Digest");
        authorization.setUsername(user);
        authorization.setRealm(www.getRealm());
        authorization.setNonce(www.getNonce());
        authorization.setURI(request.getRequestURI());
        authorization.setAlgorithm("MD5");
        if (www.getOpaque() != null) {
            authorization.setOpaque(www.getOpaque());
        }
        String a1 = md5(user + ":" + www.getRealm() + ":" + password);
        String a2 = md5(request.getMethod() + ":" + request.getRequestURI());
        if (www.getQop() != null) {
            String cnonce = tag();
            authorization.setQop("auth");
            authorization.setNonceCount(1);
            authorization.setCNonce(cnonce);
            authorization.setResponse(md5(a1 + ":" + www.getNonce() + ":00000001:" + cnonce + ":auth:" + a2));
        } else {
            authorization.setResponse(md5(a1 + ":" + www.getNonce() + ":" + a2));
        }
        request.addHeader(authorization);
        CSeqHeader cseq = (CSeqHeader) request.getHeader(CSeqHeader.NAME);
        cseq.setSeqNumber(cseq.getSeqNumber() + 1);
        if (Request.REGISTER.equals(request.getMethod())) {
            mRegisterCSeq = cseq.getSeqNumber();
        }
        request.removeHeader(ViaHeader.NAME);
        request.addHeader(mHeaders.createViaHeader(mLocalAddress, mLocalPort, "udp", null));
        ClientTransaction again = send(request);
        if (transaction == mInvite) {
            mInvite = again;
        }
        return true;
    }

    /** The media of a call of the given type, from the first capability set that has it. */
    private List<Media> media(int mediaType) {
        List<Media> media = new ArrayList<>();
        if (mCapabilities == null) {
            return null;
        } else if ((mediaType & SupreeEmbedded.MEDIATYPE.VIDEO) != 0) {
            if (mCapabilities.audioVideoFallbackList == null || mCapabilities.audioVideoFallbackList.length == 0) {
                return null;
            }
            SupreeEmbedded.AudioVideoEncodingSet set = mCapabilities.audioVideoFallbackList[0];
            media.add(new Media("audio", set.audioTransport, set.audioEncodingList));
            media.add(new Media("video", set.videoTransport, set.videoEncodingList));
        } else {
            if (mCapabilities.audioFallbackList == null || mCapabilities.audioFallbackList.length == 0) {
                return null;
            }
            SupreeEmbedded.AudioEncodingSet set = mCapabilities.audioFallbackList[0];
            media.add(new Media("audio", set.audioTransport, set.audioEncodingList));
        }
        // Encodings without a fixed payload type get dynamic ones.
        int dynamic = 96;
        for (Media m : media) {
            for (int i = 0; i < m.list.length; i++) {
                EncodingInfo e = m.list[i];
                m.list[i] = copy(e, e.defaultPayloadType >= 0 ? e.defaultPayloadType : dynamic++);
            }
        }
        return media;
    }

    /** Matches the peer's SDP line by line against ours: the first format both know is chosen. */
    private List<Media> negotiate(byte[] sdp, List<Media> ours) throws Exception {
        SessionDescription description = SdpFactory.getInstance().createSessionDescription(
                new String(sdp, StandardCharsets.UTF_8));
        List<Media> media = new ArrayList<>();
        for (Object line : description.getMediaDescriptions(true)) {
            MediaDescription md = (MediaDescription) line;
            javax.sdp.Media peer = md.getMedia();
            Media m = null;
            for (Media candidate : ours) {
                if (m == null && candidate.kind.equals(peer.getMediaType()) && !media.contains(candidate)) {
                    m = candidate;
                }
            }
            if (m == null) {
                m = new Media(peer.getMediaType(), 0, null);
            }
            media.add(m);
            m.chosen = null;
            m.format = (String) peer.getMediaFormats(true).get(0);
            Map<String, String> maps = new HashMap<>();
            String direction = "sendrecv";
            for (Object a : md.getAttributes(true)) {
                Attribute attribute = (Attribute) a;
                String value = attribute.getValue();
                if ("rtpmap".equals(attribute.getName())) {
                    maps.put(value.substring(0, value.indexOf(' ')), value.substring(value.indexOf(' ') + 1).toLowerCase());
                } else if (attribute.getName().matches("sendonly|recvonly|inactive")) {
                    direction = attribute.getName();
                }
            }
            for (Object format : peer.getMediaFormats(true)) {
                int pt = Integer.parseInt((String) format);
                String map = maps.get(format);
                for (int i = 0; m.list != null && peer.getMediaPort() != 0 && m.chosen == null && i < m.list.length; i++) {
                    EncodingInfo e = m.list[i];
                    if (map != null ? map.startsWith((e.encodingName + "/" + e.clockRate).toLowerCase()) : e.defaultPayloadType == pt) {
                        m.chosen = copy(e, pt);
                    }
                }
            }
            Connection connection = md.getConnection() != null ? md.getConnection() : description.getConnection();
            m.address = connection.getAddress();
            m.port = peer.getMediaPort();
            // Seen from this side: the peer's recvonly is SENDONLY (1) here, its sendonly RECVONLY (2).
            m.direction = List.of("sendrecv", "recvonly", "sendonly", "inactive").indexOf(direction);
        }
        return media;
    }

    /** The offer (all our encodings) or the answer (the chosen ones, refused lines at port 0). */
    private String sdp(boolean answer) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(mSessionId).append(" 1 IN IP4 ").append(mLocalAddress)
                .append("\r\ns=-\r\nc=IN IP4 ").append(mLocalAddress).append("\r\nt=0 0\r\n");
        for (Media m : mMedia) {
            if (answer && m.chosen == null) {
                sdp.append("m=").append(m.kind).append(" 0 RTP/AVP ").append(m.format).append("\r\n");
                continue;
            }
            EncodingInfo[] list = answer ? new EncodingInfo[] {m.chosen} : m.list;
            sdp.append("m=").append(m.kind).append(' ').append(m.ports[0]).append(" RTP/AVP");
            for (EncodingInfo e : list) {
                sdp.append(' ').append(e.defaultPayloadType);
            }
            sdp.append("\r\n");
            for (EncodingInfo e : list) {
                sdp.append("a=rtpmap:").append(e.defaultPayloadType).append(' ').append(e.encodingName).append('/')
                        .append(e.clockRate).append(e.encodingParam != null ? "/" + e.encodingParam : "").append("\r\n");
                if (e.formatParam != null) {
                    sdp.append("a=fmtp:").append(e.defaultPayloadType).append(' ').append(e.formatParam).append("\r\n");
                }
            }
            if (list[0].ptime > 0) {
                sdp.append("a=ptime:").append(list[0].ptime).append("\r\n");
            }
            sdp.append("a=sendrecv\r\n");
        }
        return sdp.toString();
    }

    /** Asks the Java side about each agreed encoding; false if it refuses one or none was agreed. */
    private boolean offered(List<Media> media) {
        for (Media m : media) {
            if (m.chosen != null && !(Boolean) callback("onOfferedMedia", from(int.class, mSessionId),
                    from(int.class, m.transport), from(EncodingInfo.class, m.chosen), from(MediaCryptoInfo.class, null))) {
                return false;
            }
        }
        return bits(media) != 0;
    }

    /** The Java side picks the local address and port of a medium before it is offered or answered. */
    private boolean prepare(Media m) {
        EncodingInfo[] list = m.chosen != null ? new EncodingInfo[] {m.chosen} : m.list;
        boolean prepared = (Boolean) callback("onPrepareMedia", from(int.class, mSessionId), from(int.class, m.transport),
                from(EncodingInfo[].class, list), from(String.class, mLocalAddress), from(int[].class, m.ports));
        if (prepared) {
            mPrepared |= m.type;
        }
        return prepared;
    }

    /** The result reported for a final error response to an INVITE. */
    private static int result(int status) {
        switch (status) {
            case Response.NOT_FOUND:
            case Response.ADDRESS_INCOMPLETE:
                return RESULT.INVALID_REMOTE_ID;
            case Response.REQUEST_TIMEOUT:
            case Response.TEMPORARILY_UNAVAILABLE:
                return RESULT.NO_ANSWER;
            case Response.BUSY_HERE:
            case Response.BUSY_EVERYWHERE:
                return RESULT.BUSY;
            case Response.NOT_ACCEPTABLE_HERE:
            case Response.SESSION_NOT_ACCEPTABLE:
                return RESULT.NOT_ACCEPTABLE;
            case Response.UNAUTHORIZED:
            case Response.PROXY_AUTHENTICATION_REQUIRED:
                return RESULT.SIP_AUTH_FAILED;
            case Response.FORBIDDEN:
                return RESULT.FORBIDDEN;
            case Response.SERVICE_UNAVAILABLE:
                return RESULT.SERVICE_CONGESTION;
            default:
                return status < 500 ? RESULT.BAD_REQUEST : RESULT.UNKNOWN;
        }
    }

    private static int bits(List<Media> media) {
        int bits = 0;
        for (Media m : media) {
            bits |= m.chosen != null ? m.type : 0;
        }
        return bits;
    }

    private static EncodingInfo copy(EncodingInfo e, int payloadType) {
        return new EncodingInfo(e.mediaType, e.encodingName, payloadType, e.clockRate, e.bandwidth,
                e.encodingParam, e.formatParam, e.ptime, e.frameRate);
    }

    private static String tag() {
        return Long.toHexString(UUID.randomUUID().getMostSignificantBits());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    //------------------------------------//
    // Callbacks to the Java side         //
    //------------------------------------//

    private int deferred(IntSupplier work) {
        mDepth++;
        try {
            return work.getAsInt();
        } finally {
            mDepth--;
        }
    }

    /** Runs a callback now, or after the call into this library has returned. */
    private void emit(Runnable callback) {
        if (mDepth > 0) {
            mMain.post(callback);
        } else {
            callback.run();
        }
    }

    private void serviceState(int state, int result) {
        int id = mServiceId;
        emit(() -> callback("onChangeServiceState", from(int.class, id), from(int.class, state), from(int.class, result)));
    }

    private void sessionState(int state, int result) {
        int id = mSessionId;
        emit(() -> callback("onChangeSessionState", from(int.class, id), from(int.class, state), from(int.class, result)));
    }

    private Object callback(String name, ClassParameter<?>... parameters) {
        return ReflectionHelpers.callInstanceMethod(realEmbedded, name, parameters);
    }

    /**
     * A silent logger for JAIN-SIP, named by class in the stack properties (its default logger
     * needs log4j, which is not on the class path).
     */
    public static final class NoLog implements gov.nist.core.StackLogger {
        public void logStackTrace() {}
        public void logStackTrace(int traceLevel) {}
        public int getLineCount() { return 0; }
        public void logException(Throwable ex) {}
        public void logDebug(String message) {}
        public void logDebug(String message, Exception ex) {}
        public void logTrace(String message) {}
        public void logFatalError(String message) {}
        public void logError(String message) {}
        public boolean isLoggingEnabled() { return false; }
        public boolean isLoggingEnabled(int logLevel) { return false; }
        public void logError(String message, Exception ex) {}
        public void logWarning(String message) {}
        public void logInfo(String message) {}
        public void disableLogging() {}
        public void enableLogging() {}
        public void setBuildTimeStamp(String buildTimeStamp) {}
        public void setStackProperties(Properties stackProperties) {}
        public String getLoggerName() { return "none"; }
    }
}
