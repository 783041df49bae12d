/*
 * Carries crypto settings as a Parcelable: type, crypto name, key method, key info and session
 * parameters. onStartAudio receives one instance for sending and one for receiving. Like
 * IPCEncodingInfo it is built from values, copied from a SUPREE MediaCryptoInfo, or rebuilt from a
 * Parcel, and both write and read use one int followed by four Strings.
 */
package jp.co.brarara.callcontroller;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.brarara.supree.SupreeEmbedded;

/**
 * 暗号化情報クラス。
 */
public final class IPCMediaCryptoInfo implements Parcelable {

    /**
     * 暗号種別。
     */
    public int cryptoType;

    /**
     * 暗号化文字列(SDES,ZRTP)。
     */
    public String userCryptoName;

    /**
     * 鍵交換方式名。
     */
    public String keyMethod;

    /**
     * 鍵情報文字列(Sdes暗号鍵, KMSコネクタ)。 <br>
     * ZRTPの場合はnull。
     */
    public String keyInfo;

    /**
     * セッションパラメータ(KDRとか)。  存在しない場合は null。
     */
    public String sessionParam;

    /**
     * コンストラクタ。
     * @param cryptoType     暗号種別
     * @param userCryptoName 暗号化文字列
     * @param keyMethod      鍵交換方式名
     * @param keyInfo        鍵情報
     * @param sessionParam   セッションパラメータ
     */
    public IPCMediaCryptoInfo(int cryptoType, String userCryptoName, String keyMethod, String keyInfo, String sessionParam) {
        this.cryptoType = cryptoType;
        this.userCryptoName = userCryptoName;
        this.keyMethod = keyMethod;
        this.keyInfo = keyInfo;
        this.sessionParam = sessionParam;
    }

    /**
     * コンストラクタ。
     * <br> SupreeEmbeddedからcallback受け取ったデータをIPCMediaCryptoInfoに詰め替える際に使用。
     * @param infoEmbedded MediaCryptoInfo
     */
    public IPCMediaCryptoInfo(SupreeEmbedded.MediaCryptoInfo infoEmbedded) {
        this.cryptoType = infoEmbedded.cryptoType;
        this.userCryptoName = infoEmbedded.userCryptoName;
        this.keyMethod = infoEmbedded.keyMethod;
        this.keyInfo = infoEmbedded.keyInfo;
        this.sessionParam = infoEmbedded.sessionParam;
    }

    /**
     * コンストラクタ。
     * @param parcel Parcel
     */
    private IPCMediaCryptoInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * readFromParcel.
     * @param inParcel Parcel
     */
    private void readFromParcel(Parcel inParcel) {
        // Four Strings sit side by side, so reordering any two reads would not fail; it would
        // exchange their values silently.
        cryptoType = inParcel.readInt();
        userCryptoName = inParcel.readString();
        keyMethod = inParcel.readString();
        keyInfo = inParcel.readString();
        sessionParam = inParcel.readString();
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeInt(cryptoType);
        outParcel.writeString(userCryptoName);
        outParcel.writeString(keyMethod);
        // keyInfo and sessionParam may be null per their field notes, and writeString and
        // readString carry null through unchanged.
        outParcel.writeString(keyInfo);
        outParcel.writeString(sessionParam);
    }

    /**
     * CREATOR.
     * @see Parcelable#CREATOR
     */
    public static final Parcelable.Creator<IPCMediaCryptoInfo> CREATOR = new Parcelable.Creator<IPCMediaCryptoInfo>() {
        @Override
        public IPCMediaCryptoInfo createFromParcel(Parcel parcel) {
            return new IPCMediaCryptoInfo(parcel);
        }
        @Override
        public IPCMediaCryptoInfo[] newArray(int size) {
            return new IPCMediaCryptoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are contained.
        return 0;
    }
}
