/*
 * Defines a Binder interface for media lifecycle callbacks, together with the code that carries
 * each call between processes. A caller gets an instance from Stub.asInterface. In the same
 * process that is the Stub subclass itself. Otherwise it is a Proxy that writes the interface
 * token and the arguments into a Parcel, sends them under a numbered transaction code, and reads
 * back an exception marker and any result. On the receiving side Stub.onTransact checks the token,
 * reads the arguments in the same order, calls the matching method and writes the reply, so Proxy
 * write order and onTransact read order must stay identical for every call.
 */
package jp.co.brarara.callcontroller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Local implementations and proxies both answer the same six calls, and DESCRIPTOR is the token
 * both sides compare.
 */
public interface IPCMediaListener extends IInterface {
    /** Local-side IPC implementation stub class. */
    public abstract class Stub extends Binder implements IPCMediaListener {
        /**
         * Transaction codes are fixed offsets from FIRST_CALL_TRANSACTION, for example
         * onOfferedMedia is FIRST_CALL_TRANSACTION + 4. The Proxy and onTransact must agree on
         * them, so renumbering breaks any peer built with the old numbering.
         */
        static final int TRANSACTION_stillAlive = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onStopMedia = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onStartMedia = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPrepareMedia = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onOfferedMedia = IBinder.FIRST_CALL_TRANSACTION + 4; 
        static final int TRANSACTION_onUnregistered = IBinder.FIRST_CALL_TRANSACTION + 5;

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly to same-process callers instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an jp.co.brarara.callcontroller.IPCMediaListener interface,
         * generating a proxy if needed.
         */
        public static IPCMediaListener asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder lives in this
            // process, and the instanceof check rejects any other type attached under the same
            // descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPCMediaListener))) {
                return ((IPCMediaListener) iin);
            }
            // For a remote binder every call goes through Parcel marshalling and can throw
            // RemoteException.
            return new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.Binder#onTransact(int, android.os.Parcel,
         * android.os.Parcel, int)
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            // every call transaction must carry this interface's token
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Only codes in the call range carry a token, so INTERFACE_TRANSACTION and other
                // system codes skip this check. enforceInterface throws when the token written by
                // the Proxy does not match DESCRIPTOR.
                data.enforceInterface(descriptor);
            }
            switch (code) {
              case INTERFACE_TRANSACTION: {
                // Answers the system's descriptor query, which the Binder framework sends when a
                // peer asks a remote binder for its interface name.
                reply.writeString(descriptor);
                return true;
              }
              case TRANSACTION_stillAlive: {
                int _result = stillAlive();
                // writeNoException is written before every result so that the Proxy's
                // readException finds the marker first and only then reads the value.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
              }
              case TRANSACTION_onStopMedia: {
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                onStopMedia(_arg0, _arg1);
                reply.writeNoException();
                return true;
              }
              case TRANSACTION_onStartMedia: {
                int _arg0 = data.readInt();
                // Reads the 0/1 presence flag ahead of the object, so a null encodingInfo sent by
                // the caller arrives here as null.
                IPCEncodingInfo _arg1 = _Parcel.readTypedObject(data, IPCEncodingInfo.CREATOR);
                String _arg2 = data.readString();
                int _arg3 = data.readInt();
                int _arg4 = data.readInt();
                boolean _result = onStartMedia(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                reply.writeInt(((_result)?1:0));
                return true;
              }
              case TRANSACTION_onPrepareMedia: {
                int _arg0 = data.readInt();
                IPCEncodingInfo[] _arg1;
                _arg1 = data.createTypedArray(IPCEncodingInfo.CREATOR);
                int _arg2 = data.readInt();
                int[] _arg3;
                // localPorts is an out-parameter. Only its length travels in, and the
                // implementation gets a fresh array of that length to fill, which is written back
                // after the boolean result. A negative length such as -1 hands the implementation
                // null instead.
                if (_arg2 < 0) {
                    _arg3 = null;
                } else {
                    _arg3 = new int[_arg2];
                }
                boolean _result = onPrepareMedia(_arg0, _arg1, _arg3);
                reply.writeNoException();
                reply.writeInt(((_result)?1:0));
                reply.writeIntArray(_arg3);
                return true;
              }
              case TRANSACTION_onOfferedMedia: {
                int _arg0 = data.readInt();
                IPCEncodingInfo _arg1 = _Parcel.readTypedObject(data, IPCEncodingInfo.CREATOR);
                boolean _result = onOfferedMedia(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result)?1:0));
                return true;
              }
              case TRANSACTION_onUnregistered: {
                onUnregistered();
                reply.writeNoException();
                return true;
              }
            }
            // Unknown codes fall through to Binder, which handles the remaining system
            // transactions and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy implementation of IPCMediaListener (see methods definition description in
         * IPCMediaListener).
         */
        private static class Proxy implements IPCMediaListener {
            /**
             * The remote binder that every call is sent through; the Proxy keeps no other state.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public int stillAlive() throws RemoteException {
                // Parcels come from a shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stillAlive, _data, _reply, 0);
                    // Rethrows any exception the remote implementation recorded, before the result
                    // is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void onStopMedia(int mediaId, int signal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mediaId);
                    _data.writeInt(signal);
                    mRemote.transact(TRANSACTION_onStopMedia, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean onStartMedia(int countId, IPCEncodingInfo encodingInfo, String address, int port, int pairport) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(countId);
                    // Writes a 1 flag followed by the object, or a lone 0 for null, which matches
                    // readTypedObject in onTransact.
                    _Parcel.writeTypedObject(_data, encodingInfo, 0);
                    _data.writeString(address);
                    _data.writeInt(port);
                    _data.writeInt(pairport);
                    mRemote.transact(TRANSACTION_onStartMedia, _data, _reply, 0);
                    _reply.readException();
                    // Booleans travel as ints, and any nonzero value counts as true, matching the
                    // 1 or 0 that the stub writes.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean onPrepareMedia(int mediaId, IPCEncodingInfo[] encodingInfos, int[] localPorts) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mediaId);
                    _data.writeTypedArray(encodingInfos, 0);
                    // Only the length of localPorts is sent, not its contents, so localPorts must
                    // not be null here.
                    _data.writeInt(localPorts.length);
                    mRemote.transact(TRANSACTION_onPrepareMedia, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    // readIntArray fills the caller's own array in place, so the ports the remote
                    // side wrote appear in localPorts after the call. The lengths match because
                    // the stub allocated its array from the length sent above.
                    _reply.readIntArray(localPorts);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean onOfferedMedia(int mediaId, IPCEncodingInfo encodingInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mediaId);
                    _Parcel.writeTypedObject(_data, encodingInfo, 0);
                    mRemote.transact(TRANSACTION_onOfferedMedia, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void onUnregistered() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onUnregistered, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * The default implementation for IPCMediaListener
     */
    public static class Default implements IPCMediaListener {
        /**
         * Default does nothing for every call. It returns 0 from stillAlive and false from the
         * boolean calls, and asBinder returns null, so it is tied to no binder.
         */
        public int stillAlive() throws RemoteException {
            return 0;
        }

        public void onStopMedia(int mediaId, int signal) throws RemoteException {
        }

        public boolean onStartMedia(int countId, IPCEncodingInfo encodingInfo, String address, int port, int pairport) throws RemoteException {
            return false;
        }

        public boolean onPrepareMedia(int mediaId, IPCEncodingInfo[] encodingInfos, int[] localPorts) throws RemoteException {
            return false;
        }

        public boolean onOfferedMedia(int mediaId, IPCEncodingInfo encodingInfo) throws RemoteException {
            return false;
        }

        public void onUnregistered() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /** Helpers for reading and writing nullable Parcelable objects. */
    public static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // A 0 flag means null was written and no object bytes follow; otherwise the creator
            // reads the object that writeTypedObject placed after the flag.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**DESCRIPTOR*/
    public static final String DESCRIPTOR = "jp.co.brarara.callcontroller.IPCMediaListener";

    /**
     * Test whether the other side (this Interface) is still alive.
     * 
     * @throws RemoteException
     *             Application Must catch this Exception.
     */
    public int stillAlive() throws RemoteException;

    /**
     * The media should be stopped.
     *
     * @throws RemoteException Application Must catch this Exception.
     */
    public void onStopMedia(int mediaId, int signal) throws RemoteException;

    /**
     * The media should be started.
     *
     * @throws RemoteException Application Must catch this Exception.
     */
    public boolean onStartMedia(int countId, IPCEncodingInfo encodingInfo, String address, int port, int pairport) throws RemoteException;

    /**
     * The media should be prepared; local ports are returned in localPorts.
     *
     * @throws RemoteException Application Must catch this Exception.
     */
    public boolean onPrepareMedia(int mediaId, IPCEncodingInfo[] encodingInfos, int[] localPorts) throws RemoteException;

    /**
     * A media has been offered.
     *
     * @throws RemoteException Application Must catch this Exception.
     */
    public boolean onOfferedMedia(int mediaId, IPCEncodingInfo encodingInfo) throws RemoteException;

    /**
     * The VoipEngine has been unregistered.
     *
     * @throws RemoteException Application Must catch this Exception.
     */
    public void onUnregistered() throws RemoteException;
}
