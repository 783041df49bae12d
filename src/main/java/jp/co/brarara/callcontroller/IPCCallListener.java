/*
 * Defines a Binder interface that carries call controller events to a listener in another process,
 * with each callback taking plain ints. Stub is the receiving side. It registers itself under
 * DESCRIPTOR, and onTransact reads the arguments from the incoming Parcel in the order Proxy wrote
 * them, then calls the matching method. Proxy is the sending side: each method writes the
 * interface token and arguments, makes a blocking transact call and rethrows any exception
 * reported in the reply. asInterface chooses between the local object and a new Proxy, and Default
 * is a do-nothing implementation.
 */
package jp.co.brarara.callcontroller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each callback mirrors one in ICallListener but takes ints in place of CallConstants types;
 * ICallListener's onChangePreview has no counterpart here.
 */
public interface IPCCallListener extends IInterface {
    /**
     * インタフェース・ディスクリプタ。
     */
    String DESCRIPTOR = "jp.co.brarara.callcontroller.IPCCallListener";

    /**
     * 着信等においてユーザーからの応答を促すために呼び出される。<br>
     * コールステートは、着信によりCALL_STATE_RINGがCALL_STATE_WAITING_ANSWERに遷移する。<br>
     * コールステートがCALL_STATE_WAITING_ANSWERのときのみ、accept()、reject()が実行可能となる。<br>
     * ただしSupreeの仕様により、APIを呼び出したことでコールステートが即座に変更されるとは限らない。<br>
     * <br>
     *
     * @param callState
     *            コールステート
     * @param mediaType
     *            着信/発信時でのメディアタイプ。CALL_STATE_WAITING_ANSWER 着信には[CallConstants]のいずれか。
     *            ただし、CALL_STATE_WAITING_ANSWERの場合のみ有効。その他コールステート の場合は、 AUDIO_DEFAULTが指定される。
     */
    void onChangeCallState(int callState, int mediaType) throws RemoteException;

    /**
     * CallControllerの状態遷移時に呼び出される。<br>
     * CONTROLLER_STATE_DOWN => CONTROLLER_STATE_READY<br>
     * CONTROLLER_STATE_REGISTER_COMPLETED => CONTROLLER_STATE_READY<br>
     * CONTROLLER_STATE_READYから以下にの条件に応じた状態に遷移する。<br>
     * <br>
     * stopRegister => CONTROLLER_STATE_STOP_REGISTER<br>
     * startRegister => CONTROLLER_STATE_READY => CONTROLLER_STATE_REGISTRATION<br>
     * connect => CONTROLLER_STATE_READY => CONTROLLER_STATE_CALLING<br>
     * <br>
     * ただし、すでに同じ状態に遷移しようとした場合や、遷移しない状態が発生する場合はこの限りではない。<br>
     * <br>
     * @param state   CallControllerの状態
     * @param result  エラー情報。
     */
    void onChangeCallControllerState(int state, int result) throws RemoteException;

    /**
     * 音声ファイル再生が完了した際に呼び出される。<br>
     * テスト用コールで接続した場合に、接続完了後の録音ファイルの再生を除く。通話中、Streamingのファイルの両方に対応する。<br>
     * <br>
     * @param result  再生結果
     */
    void onCompletePlayAudioFile(int result) throws RemoteException;

    /**
     * 録音が完了した際に呼び出される。<br>
     * 録音は、SUPREEのビルトインプラグインにより行われ、スイッチでコントロールできる。デフォルトの設定では、通話終了後に録音ファイルが生成されるように動作する。<br>
     * <br>
     * @param result  録音結果
     */
    void onCompleteRecordingAudio(int result) throws RemoteException;

    /**
     * ライセンス判定結果を通知する。
     * 認証失敗の通知【ERROR_NOTIFY_AUTH_FAILURE】も併せて呼び出される。<br>
     * <br>
     * 異常終了する可能性があるAPIは、本コールバック関数が呼び出されるまで呼び出しを行ってはならない。<br>
     * 現時点で該当するAPIは、connect。<br>
     * <br>
     * @param state
     *            ライセンス認証結果
     * @param result
     *            ライセンス認証処理結果
     */
    void onCompleteAuthentication(int state, int result) throws RemoteException;

    /**
     * 何らかのエラーが発生したことを通知する。
     *
     * @param result
     *            エラー内容
     */
    void onError(int result) throws RemoteException;

    /**
     * Default.
     */
    public static class Default implements IPCCallListener {
        /**
         * Every Default callback ignores its arguments and returns at once, so calling any of them
         * has no effect.
         */
        @Override
        public void onChangeCallState(int callState, int mediaType) throws RemoteException { /* empty */ }

        @Override
        public void onChangeCallControllerState(int state, int result) throws RemoteException { /* empty */ }

        @Override
        public void onCompletePlayAudioFile(int result) throws RemoteException { /* empty */ }

        @Override
        public void onCompleteRecordingAudio(int result) throws RemoteException { /* empty */ }

        @Override
        public void onCompleteAuthentication(int state, int result) throws RemoteException { /* empty */ }

        @Override
        public void onError(int result) throws RemoteException { /* empty */ }

        @Override
        public IBinder asBinder() {
            // Default has no Binder behind it, so asBinder returns null.
            return null;
        }
    }
    /**
     * IPCCallListener.Stub.
     */
    public static abstract class Stub extends Binder implements IPCCallListener {
        /**
         * The numbers must match on both ends of a call; onChangeCallControllerState takes 1 and
         * onChangeCallState takes 2, the reverse of the order the methods are declared in.
         */
        static final int TRANSACTION_onChangeCallControllerState = 1;
        static final int TRANSACTION_onChangeCallState = 2;
        static final int TRANSACTION_onCompletePlayAudioFile = 3;
        static final int TRANSACTION_onCompleteRecordingAudio = 4;
        static final int TRANSACTION_onCompleteAuthentication = 5;
        static final int TRANSACTION_onError = 6;

        /**
         * コンストラクタ。
        */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when the binder lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * インタフェース・ディスクリプタから IPCCallListener オブジェクトの呼び出し元を返す。
            * @param iBinder Stub
            * @return Stub
         */
        public static IPCCallListener asInterface(IBinder iBinder) {
            // A null binder gives null, not a Proxy.
            if (iBinder == null) {
                return null;
            }
            // A Stub registered in this process is returned as is, so local calls skip Parcel
            // marshalling; otherwise a new Proxy wraps the remote binder on each call.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof IPCCallListener)) {
                return (IPCCallListener)iInterface;
            }
            return new IPCCallListener.Stub.Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel parcel1, Parcel parcel2, int arg3) throws RemoteException {
            // For codes 1 to 16777215 the incoming Parcel must start with the DESCRIPTOR token,
            // which Proxy writes first; enforceInterface checks it before any argument is read.
            if ((code >= 1) && (code <= 16777215)) {
                // インタフェース・ディスクリプタを検証する
                parcel1.enforceInterface(DESCRIPTOR);
            }
            // For this code the reply carries the DESCRIPTOR string and no listener method is
            // called.
            if (code == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
            // Reads follow Proxy's write order, callState then mediaType; swapping the two reads
            // would swap the values the listener receives.
            case TRANSACTION_onChangeCallState: {
                onChangeCallState(parcel1.readInt(), parcel1.readInt());
                // writeNoException marks the reply as successful, and readException on the Proxy
                // side then returns normally.
                parcel2.writeNoException();
                return true;
            }
            case TRANSACTION_onChangeCallControllerState: {
                onChangeCallControllerState(parcel1.readInt(), parcel1.readInt());
                parcel2.writeNoException();
                return true;
            }
            case TRANSACTION_onCompletePlayAudioFile: {
                onCompletePlayAudioFile(parcel1.readInt());
                parcel2.writeNoException();
                return true;
            }
            case TRANSACTION_onCompleteRecordingAudio: {
                onCompleteRecordingAudio(parcel1.readInt());
                parcel2.writeNoException();
                return true;
            }
            case TRANSACTION_onCompleteAuthentication: {
                onCompleteAuthentication(parcel1.readInt(), parcel1.readInt());
                parcel2.writeNoException();
                return true;
            }
            case TRANSACTION_onError: {
                onError(parcel1.readInt());
                parcel2.writeNoException();
                return true;
            }
              // Codes that match no case are passed to Binder.onTransact together with the flags.
              default:
                  break;
            }
            return super.onTransact(code, parcel1, parcel2, arg3);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * IPCCallListener.Stub.Proxy.
         */
        private static class Proxy implements IPCCallListener {
            /**
             * The remote binder that every Proxy call is sent through.
             */
            private IBinder mRemote;
            // コンストラクタ。引数 IBinderインタフェースの転送
            // @param IBinder
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            // メソッド 2 の実装
            @Override
            public void onChangeCallState(int callState, int mediaType) throws RemoteException {
                // Two pooled Parcels are taken per call, one for the request and one for the
                // reply; finally recycles both even when transact or readException throws.
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The token goes first because Stub.onTransact enforces it before reading the
                    // arguments.
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeInt(callState);
                    parcel1.writeInt(mediaType);
                    // Flags 0 makes this a two-way call that waits for the listener to finish;
                    // readException then rethrows any exception the receiving side wrote into the
                    // reply.
                    mRemote.transact(TRANSACTION_onChangeCallState, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            // メソッド 1 の実装
            @Override
            public void onChangeCallControllerState(int state, int result) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as onChangeCallState, with state before result, sent under code
                    // 1.
                    parcel1.writeInt(state);
                    parcel1.writeInt(result);
                    mRemote.transact(TRANSACTION_onChangeCallControllerState, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            // メソッド 3 の実装
            @Override
            public void onCompletePlayAudioFile(int result) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    // The payload is only the token and result, which the
                    // TRANSACTION_onCompletePlayAudioFile case reads back as a single int.
                    parcel1.writeInt(result);
                    mRemote.transact(TRANSACTION_onCompletePlayAudioFile, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            // メソッド 4 の実装
            @Override
            public void onCompleteRecordingAudio(int result) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeInt(result);
                    mRemote.transact(TRANSACTION_onCompleteRecordingAudio, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            // メソッド 5 の実装
            @Override
            public void onCompleteAuthentication(int state, int result) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    // state is written before result, matching the two reads in the
                    // TRANSACTION_onCompleteAuthentication case.
                    parcel1.writeInt(state);
                    parcel1.writeInt(result);
                    mRemote.transact(TRANSACTION_onCompleteAuthentication, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            // メソッド 6 の実装
            @Override
            public void onError(int result) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeInt(result);
                    mRemote.transact(TRANSACTION_onError, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }
        }
    }
}
