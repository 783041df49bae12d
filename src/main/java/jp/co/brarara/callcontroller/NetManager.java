/*
 * Tracks the device's active network for the call controller and works out the local IP address to
 * use on it. initialize obtains the Wi-Fi and connectivity managers, creates a full-mode Wi-Fi
 * lock and loads the remembered Wi-Fi interface names. register then starts the connectivity
 * broadcast receiver. Its onReceive picks the network type and address, asks the NetStateListener
 * which type to adopt, and acquires or releases the Wi-Fi lock as Wi-Fi becomes or stops being
 * active. unregister stops broadcasts, and cleanup also drops the managers and lock and saves the
 * interface names to shared preferences.
 */
package jp.co.brarara.callcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class NetManager {

    /**
     * Callbacks made from the broadcast receiver after it has let go of the NetManager monitor.
     * The type returned by onNetworkConnected becomes the active type and keys the stored address,
     * so a listener can redirect or refuse the reported network, for example by returning DOWN.
     */
    public interface NetStateListener {
        CallConstants.Network onNetworkConnected(CallConstants.Network beforeType, CallConstants.Network activeType);

        void onNetworkDisconnected();
    }

    private Context mContext;
    private ConnectivityManager mConnManager;
    private WifiManager mWifiManager;
    /**
     * Created by initialize; onReceive acquires it when Wi-Fi becomes the active type and releases
     * it when Wi-Fi stops being active.
     */
    private WifiManager.WifiLock mWifiLock;
    private NetStateListener mListener;
    private boolean mRegistered;
    /**
     * Network type last accepted from the listener, with DOWN meaning no usable network; onReceive
     * compares each broadcast against it and only updates it after the callbacks have run.
     */
    private CallConstants.Network mActiveType = CallConstants.Network.DOWN;
    /**
     * Last local address per network type, keyed by Network.toValue(); used to drop repeat
     * broadcasts and to keep one type from returning an address already recorded for another.
     */
    private SparseArray<String> mLocalAddressArray;
    /**
     * Picks the address family getInterfaceAddress returns; the constructor and cleanup set it to
     * true, meaning IPv4.
     */
    private boolean mUseIPv4;
    /**
     * Static, so shared by every NetManager instance; the constructor resets it to null, and the
     * static helpers that read it need initialize to have filled it first.
     */
    private static ArrayList<String> mWifiInterfaceNameList;
    private SharedPreferences mPreferences;
    private static final String NetManagerPreferencesFile = "net_manager_preferences";
    /**
     * Seeded into the list when no saved names exist, so MOBILE scans skip this interface from the
     * first broadcast on.
     */
    private static final String WIFI_INTERFACE_NAME_DEFAULT = "wlan0";
    private static final String Tag = "NetManager";
    private static void trace(String body) {
        if (Configurations.LogTrace) {
            Log.d(Tag, body);
        }
    }
    /**
     * Only captures the context; the managers, lock and preferences come from initialize.
     */
    NetManager(Context context) {
        assert(context != null);
        mContext = context;
        mConnManager = null;
        mWifiLock = null;
        mListener = null;
        mRegistered = false;
        mActiveType = CallConstants.Network.DOWN;
        mLocalAddressArray = new SparseArray<>();
        mUseIPv4 = true;
        mWifiInterfaceNameList = null;
    }
    /**
     * Returns null before initialize or after cleanup, and when the reported MAC is null or empty.
     */
    String getMacAddress () {
        trace("getMacAddress");
        String addr = null;
        if (mWifiManager == null) {
            Log.e(Tag, "Wi-Fi manager is null");
            return null;
        }

        WifiInfo info = mWifiManager.getConnectionInfo();
        addr = info.getMacAddress();
        if (addr == null || addr.isEmpty()) {
            Log.e(Tag, "address not found");
            return null;
        }
        return addr;
    }
    /**
     * Resolves the address for the type last accepted in onReceive; with mActiveType DOWN it
     * becomes a plain interface scan with no interface skipped by name.
     */
    public String getCurrentLocalAddress() {
        trace("getCurrentLocalAddress");
        String address = getCurrentAddress(mActiveType);

        trace("getCurrentLocalAddress" +
                " (type:" + mActiveType + ", address:" + address + ")");
        return address;
    }

    /**
     * For WIFI it first asks WifiManager for the IPv4 address, which also records that interface's
     * name, and scans interfaces only if that fails; every other type goes straight to the scan.
     */
    private String getCurrentAddress (CallConstants.Network type) {
        String address = null;
        if (type == CallConstants.Network.WIFI) {
            // Use IpAddress as Ipv4 format
            address = getWifiIpAddress(mWifiManager);
            if(address == null) {
                // Get IP Address from InetAddress
                address = getInterfaceAddress(mUseIPv4, type);
            }
        } else
            address = getInterfaceAddress(mUseIPv4, type);

        return address;
    }

    /**
     * Records the name of the interface carrying addr so later MOBILE scans can skip it; a name
     * already present is not added twice, and a failed lookup leaves the list unchanged. Example:
     * an address on wlan1 adds wlan1 next to the default wlan0.
     */
    private static void saveWifiInterfaceName(InetAddress addr){
        trace("saveWifiInterfaceName >>");
        try {
            NetworkInterface network = NetworkInterface.getByInetAddress(addr);
            if (network == null){
                Log.e(Tag, "NetworkInterface getByInetAddress failed");
                return;
            }
            String strWifiInterfaceName = network.getName();
            if (strWifiInterfaceName == null || strWifiInterfaceName.isEmpty()){
                trace("strWifiInterfaceName"+ " == null");
                return;
            }else {
                trace("strWifiInterfaceName"+ ":" + strWifiInterfaceName);
            }
            if (mWifiInterfaceNameList.contains(strWifiInterfaceName)){
                trace("strWifiInterfaceName existed.");

            }else{
                mWifiInterfaceNameList.add(strWifiInterfaceName);
                trace("mWifiInterfaceNameList.add:"+strWifiInterfaceName);
            }
        } catch (SocketException e) {
            Log.e(Tag, "get NetworkInterface SocketException:" + e);
        }
        trace("saveWifiInterfaceName <<");
        return;
    }

    /**
     * Plain membership test on the learned Wi-Fi names; a null or empty name never counts as
     * Wi-Fi.
     */
    private static boolean isWifiInterfaceName(String strName) {
        boolean bRet = false;
        if (strName == null || strName.isEmpty()){
            Log.e(Tag, "strName was empty.");
            return false;
        }

        if (mWifiInterfaceNameList.contains(strName)){
            bRet = true;
        }
        return bRet;
    }

    private static String getWifiIpAddress(WifiManager manager) {
        trace("getWifiIpAddress");

        WifiInfo wifi = manager.getConnectionInfo();
        if (wifi == null) {
            Log.e(Tag, "WifiManager getConnectionInfo failed");
            return null;
        }

        int ip = wifi.getIpAddress();
        // A zero value is treated as no address assigned.
        if (ip == 0) {
            Log.e(Tag, "WifiInfo#getIpAddress failed");
            return null;
        }

        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
            ip = Integer.reverseBytes(ip);

        BigInteger retAddr = BigInteger.valueOf(ip);

        try {
            // toByteArray gives the minimal two's-complement bytes, and getByAddress throws
            // UnknownHostException for any length other than four or sixteen; that exception ends
            // in null below.
            byte[] addr = retAddr.toByteArray();
            InetAddress inet = InetAddress.getByAddress(addr);
            if (inet == null)
                return null;

            String retStr = inet.getHostAddress();

            if (retStr == null || retStr.isEmpty()) {
                return null;
            }

            //Save the WifiInterfaceName
            saveWifiInterfaceName(inet);

            trace("getWifiIpAddress return " + retStr);
            return retStr;
        }
        catch (UnknownHostException e) {
            Log.e(Tag, "getHostAddress UnknownHostException");
            return null;
        }

    }

    /**
     * Scans interfaces in enumeration order and returns the first address that passes every
     * filter. Wi-Fi interfaces are skipped when looking for MOBILE. Loopback, link-local, wildcard
     * and multicast addresses are dropped, as are addresses recorded for another type. The family
     * must match useIPv4. Any exception yields null.
     */
    private String getInterfaceAddress(boolean useIPv4, CallConstants.Network activeType) {
        trace("getInterfaceAddress >>");
        trace("useIPv4:" + useIPv4 + ", Network: " + activeType);

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                Log.e(Tag, "getNetworkInterfaces failed");
                return null;
            }

            String retAddr = null;
            for (NetworkInterface intf : Collections.list(interfaces)) {
                trace("NetworkInterface Name: " + intf.getName());
                //Check if it is the Wifi interface.
                if (isWifiInterfaceName(intf.getName()) && activeType == CallConstants.Network.MOBILE){
                    Log.e(Tag, "This is a Wifi Interface => Skip");
                    continue;
                }
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    retAddr = addr.getHostAddress();
                    trace("InetAddress: " + retAddr);

                    if (!isValidInterfaceAddress(addr))
                        continue;

                    // Keeps, for example, a recorded Wi-Fi address from being returned as the
                    // MOBILE address while both networks are up.
                    if (isAddressGotInOtherInterfaces(addr, activeType)){
                        continue;
                    }

                    if (useIPv4) { // IPv4
                        if (addr instanceof Inet4Address) {
                            trace("getInterfaceAddress << return IPv4 Address: " + retAddr);
                            return retAddr;
                        }
                    } else { //IPv6
                        if (addr instanceof Inet6Address) {
                            // Strips the zone suffix, so 2001:db8::1%rmnet0 becomes 2001:db8::1.
                            int index = retAddr.indexOf('%');
                            if (index >= 0) {
                                retAddr = retAddr.substring(0, index);
                            }
                            trace("getInterfaceAddress << return IPv6 Address: " + retAddr);
                            return retAddr;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        trace("getInterfaceAddress << return null");
        return null;
    }

    private static boolean isValidInterfaceAddress(InetAddress addr) {
        if (addr.isLoopbackAddress()) {
            trace("Loopback address");
            return false;
        }
        if (addr.isLinkLocalAddress()) {
            trace("Link local address");
            return false;
        }
        if (addr.isAnyLocalAddress()) {
            trace("Wildcard address");
            return false;
        }
        if (addr.isMulticastAddress()) {
            trace("Multicast address");
            return false;
        }

        return true;
    }

    /**
     * Looks through the recorded addresses of every type except activeType for an exact string
     * match; the same address stored under activeType itself does not count.
     */
    private boolean isAddressGotInOtherInterfaces(InetAddress addr, CallConstants.Network activeType){
        boolean bRet = false;
        String retAddr = addr.getHostAddress();
        for (int i=0; i<mLocalAddressArray.size(); i++){
            int key = mLocalAddressArray.keyAt(i);
            CallConstants.Network type = CallConstants.Network.valueOf(key);
            if (type != activeType){
                String address = mLocalAddressArray.get(key);
                if (retAddr.equals(address)) {
                    trace("This Address is got in " + type);
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }

    /**
     * Must run before register, lock or release work; returns INVALID_STATE if an earlier
     * initialize was not followed by cleanup. Any failure is undone through cleanup, with
     * SecurityException reported as PERMISSION_DENIED and everything else as SYSTEM_ERROR.
     */
    synchronized CallConstants.Result initialize(String tag, NetStateListener listener) {
        trace("initialize");

        if ((mWifiLock != null) || (mWifiManager != null) || (mConnManager != null) ||
                mRegistered) {
            return CallConstants.Result.INVALID_STATE;
        }
        try {

            mWifiManager =
                    (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null) {
                throw new RuntimeException("Wi-Fi manager cannnot be connected.");
            }
            mConnManager =
                    (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnManager == null) {
                throw new RuntimeException("Connectivity manager cannnot be connected.");
            }

            mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, tag);
            if (mWifiLock == null) {
                throw new RuntimeException("mWifiLock cannnot be created.");
            }
            mListener = listener;

            // mPreferences has to be assigned before getStringSet, which reads it.
            mPreferences = mContext.getSharedPreferences(NetManagerPreferencesFile, Context.MODE_PRIVATE);
            Set<String> listSavedWlanInterfaces = getStringSet(NetManagerKey.WifiInterfaceNameList);
            if (listSavedWlanInterfaces != null){
                // The stored set is copied into a new list, so later additions to the list do not
                // touch the set the preferences returned.
                mWifiInterfaceNameList = new ArrayList<>(listSavedWlanInterfaces);
            }else{
                mWifiInterfaceNameList = new ArrayList<>();
            }
            if (mWifiInterfaceNameList.size() == 0){
                mWifiInterfaceNameList.add(WIFI_INTERFACE_NAME_DEFAULT);
            }

        } catch (SecurityException e) {
            e.printStackTrace();
            this.cleanup();
            return CallConstants.Result.PERMISSION_DENIED;
        } catch (Exception e) {
            e.printStackTrace();
            this.cleanup();
            return CallConstants.Result.SYSTEM_ERROR;
        }

        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * Can be called in any state, since each step checks what is actually held. The interface
     * names are written to preferences before the list is cleared and nulled, so names learned in
     * this session are loaded by the next initialize.
     */
    synchronized void cleanup() {
        trace("cleanup");
        if (mRegistered) {
            // Unregistering first stops further broadcast deliveries before the fields below are
            // reset.
            mContext.unregisterReceiver(mConnReceiver);
            mRegistered = false;
            mActiveType = CallConstants.Network.DOWN;
            mLocalAddressArray.clear();
            mUseIPv4 = true;
        }
        if (mWifiLock != null) {
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
            mWifiLock = null;
        }
        mConnManager = null;
        mWifiManager = null;

        if (mWifiInterfaceNameList != null){
            if (mWifiInterfaceNameList.size() > 0) {
                Set<String> savedInterfaceNameList = new HashSet<>(mWifiInterfaceNameList);
               setStringSet(NetManagerKey.WifiInterfaceNameList, savedInterfaceNameList);
               mWifiInterfaceNameList.clear();
            }
            mWifiInterfaceNameList = null;
        }
    }

    /**
     * Needs initialize, checked through the Wi-Fi lock; a call while already registered returns
     * SUCCESSFUL without registering again. CONNECTIVITY_ACTION is a sticky broadcast, so
     * registering normally brings an onReceive with the current state right away.
     */
    synchronized CallConstants.Result register() {
        trace("register");

        if (mWifiLock == null) {
            trace("Not initialized");
            return CallConstants.Result.INVALID_STATE;
        }

        if (mRegistered) {
            return CallConstants.Result.SUCCESSFUL;
        }
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ContextCompat.registerReceiver(mContext, mConnReceiver, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mRegistered = true;
        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * Unlike cleanup, this keeps the Wi-Fi lock object, the managers and mUseIPv4. It only stops
     * broadcasts, releases a lock held for Wi-Fi and forgets the active type and addresses.
     */
    synchronized void unregister() {
        trace("unregister");

        if (mWifiLock == null) {
            trace("Not initialized");
            return;
        }

        if (mRegistered) {
            mContext.unregisterReceiver(mConnReceiver);
            mRegistered = false;
            // Mirrors onReceive, which holds the lock only while WIFI is the active type.
            if (mActiveType == CallConstants.Network.WIFI) {
                release();
            }
            mActiveType = CallConstants.Network.DOWN;
            mLocalAddressArray.clear();
        }
    }

    /**
     * WifiLock counts references by default, so onReceive calls this only on a transition into
     * WIFI, which pairs it with the single release made on leaving WIFI.
     */
    synchronized CallConstants.Result lock() {
        trace("lock");


        if (mWifiLock == null) {
            trace("Not initialized");
            return CallConstants.Result.INVALID_STATE;
        }
        mWifiLock.acquire();
        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * Reads the system's current state rather than mActiveType, so the result can differ from
     * getCurrentNetwork while a broadcast is pending or when the listener chose another type.
     */
    synchronized boolean isConnected() {
        if (mConnManager == null) {
            return false;
        }
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        trace("isConnected(" + info.getTypeName() + ", " + info.isConnected() + ")");
        return info.isConnected();
    }

    synchronized CallConstants.Network getCurrentNetwork() {
        return mActiveType;
    }

    synchronized void release() {
        trace("release");

        if (mWifiLock == null) {
            trace("Not initialized");
            return;
        }
        // Releases once if held, which balances one lock call.
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * Maps legacy ConnectivityManager type codes: every mobile variant collapses to MOBILE, and
     * any other code, such as Bluetooth or VPN, maps to DOWN.
     */
    private static CallConstants.Network getType(int typeCode) {
        switch (typeCode) {
            case ConnectivityManager.TYPE_WIFI:
                return CallConstants.Network.WIFI;
            case ConnectivityManager.TYPE_WIMAX:
                return CallConstants.Network.WIMAX;
            case ConnectivityManager.TYPE_ETHERNET:
                return CallConstants.Network.ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return CallConstants.Network.MOBILE;
            default:
                return CallConstants.Network.DOWN;
        }
    }

  
    /**
     * Handles CONNECTIVITY_ACTION in two phases. Under the NetManager monitor it settles the
     * reported type, the address and whether anything changed. It then calls the listener without
     * the monitor, and finally stores the listener's chosen type back under it.
     */
    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            trace("onReceive >> ");
            if (intent == null)
                return;

            String action = intent.getAction();

            // The defaults describe no active network: DOWN, no address, disconnected.
            CallConstants.Network newType = CallConstants.Network.DOWN;
            String address = null;
            boolean isConnected = false;
            NetStateListener listener = null;
            synchronized (NetManager.this) {
                trace("action = " + action);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    NetworkInfo info =
                            mConnManager.getActiveNetworkInfo();
                    if (info == null) {
                        Log.e(Tag, "No Active Network.");
                    } else {
                        isConnected = info.isConnected();
                        newType = getType(info.getType());
                        trace(newType + " : " + isConnected);
                    }
                    if (isConnected) {

                        address = getCurrentAddress(newType);
                        
                        // No address on the reported network: try the other one
                        if (address == null || address.isEmpty()) {

                            // Logging is the only special handling here; WIMAX and DOWN still go
                            // on to the MOBILE attempt below.
                            if (newType == CallConstants.Network.WIMAX || newType == CallConstants.Network.DOWN) {
                                Log.w(Tag, newType + " is not supported.");
                            }
                            CallConstants.Network anotherType;
                            // Only MOBILE and WIFI serve as fallbacks; for example, a connected
                            // ETHERNET with no address is retried as MOBILE.
                            if (newType == CallConstants.Network.MOBILE) {
                                anotherType = CallConstants.Network.WIFI;
                            } else {
                                anotherType = CallConstants.Network.MOBILE;
                            }
                            address = getCurrentAddress(anotherType);

                            if (address == null) {
                                Log.e(Tag, "getLocalAddress(anotherType) failed");
                            } else {
                                newType = anotherType;
                            }
                        }
                        
                        if (address == null || address.isEmpty()) {
                            Log.e(Tag, "getLocalAddress failed");
                        }
                        
                        else {
                            trace("Local Address : " + address);
                            // A repeat broadcast for the same type with the same recorded address
                            // ends here without notifying; a changed address goes on to
                            // onNetworkConnected again.
                            if (mActiveType == newType) {
                                trace("same type : " + mActiveType);
                                if (address.equals(mLocalAddressArray.get(mActiveType.toValue())))
                                    return;
                                trace("Local Address was changed.");
                            }
                        }
                    } else {
                        // A disconnect while already DOWN is dropped. If the lost type is the
                        // active one, newType becomes DOWN; in both remaining cases the listener
                        // below gets onNetworkDisconnected.
                        if (mActiveType == CallConstants.Network.DOWN) {
                            trace("continue Network Down");
                            return;
                        } else if (mActiveType == newType) {
                            trace("set activeType to Network Down");
                            newType = CallConstants.Network.DOWN;
                        }
                    }
                }
                // Copied under the monitor so the callbacks below run with the monitor released.
                listener = mListener;
            }
            if (listener != null) {
                CallConstants.Network nextType;
                if (isConnected) {
                    trace("onNetworkConnected");
                    // The listener may return a different type than the one offered, and the
                    // address is stored under whatever it returns.
                    nextType = listener.onNetworkConnected(mActiveType, newType);

                    assert (address != null);
                    mLocalAddressArray.put(nextType.toValue(), address);

                } else {
                    trace("onNetworkDisconnected");
                    listener.onNetworkDisconnected();
                    nextType = CallConstants.Network.DOWN;
                    mLocalAddressArray.clear();
                    trace("Clear local address array");
                }
                
                // Lock changes follow the move from the old active type to the listener's choice:
                // entering WIFI acquires, leaving WIFI releases, and WIFI to WIFI keeps the lock
                // held. Example: MOBILE to WIFI calls lock(), and WIFI to DOWN calls release().
                if (mActiveType != CallConstants.Network.WIFI && nextType == CallConstants.Network.WIFI) {
                    lock();
                } else if (mActiveType == CallConstants.Network.WIFI && nextType != CallConstants.Network.WIFI) {
                    release();
                }

                synchronized (NetManager.this) {
                    // Updated only after the callbacks, so while they run mActiveType still holds
                    // the previous type.
                    mActiveType = nextType;
                }
            }
            trace("onReceive <<");
        }
    };

    /**
     * commit writes synchronously, so the names are stored by the time cleanup returns.
     */
    synchronized void setStringSet (NetManagerKey key, Set<String> value) {
        trace("setStringSet(key:" + key + ", size:" +value.size()+ ")");
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putStringSet(key.name(), value);
        editor.commit();
    }

    /**
     * Returns null when the key was never written, which initialize turns into an empty list.
     */
    synchronized Set<String> getStringSet (NetManagerKey key) {
        trace("getStringSet >> Key Name:" + key.name());
        Set<String> value = mPreferences.getStringSet(key.name(), null);
        trace("getStringSet << return:" + value);
        return value;
    }

    /**
     * Constant names double as preference keys through name(), so renaming one loses the saved
     * value.
     */
    enum NetManagerKey {
        WifiInterfaceNameList,
    }

}
