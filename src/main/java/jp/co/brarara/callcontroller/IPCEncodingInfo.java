/*
 * Carries one codec description as a Parcelable, so it can be passed in audio callbacks such as
 * onPrepareAudio and onStartAudio: media type, name, payload type, clock rate, bandwidth,
 * parameters, packet time and frame rate. It can be built from explicit values, copied field by
 * field from a SUPREE EncodingInfo, or rebuilt from a Parcel through CREATOR. writeToParcel and
 * readFromParcel must handle the nine fields in the same order and with the same types.
 */
package jp.co.brarara.callcontroller;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.brarara.supree.SupreeEmbedded;

/**
 * エンコード情報クラス。
 */
public final class IPCEncodingInfo implements Parcelable {

    /**
     * メディアタイプ。
     */
    public int mediaType;

    /**
     * 符合化・復号名。
     */
    public String encodingName;

    /**
     * デフォルト ペイロードタイプ。
     */
    public int defaultPayloadType;

    /**
     * サンプリングレート（符号化・復号の最大サンプリングレート）。
     */
    public int clockRate;

    /**
     * 帯域レート（音声：符号化後データ量 [kbit/sec]　映像：制限帯域レート [byte/秒]）。
     */
    public int bandwidth;

    /**
     * 追加パラメータ。
     */
    public String encodingParam;

    /**
     * 拡張パラメータ。
     */
    public String formatParam;

    /**
     * 1回のRTPパケットにのせるデータの時間 [msec]。
     */
    public int ptime;

    /**
     * 最大フレームレート（符合化・復号処理の最大フレームレート） [fps]。
     */
    public int frameRate;

    /**
     * コンストラクタ。
     * @param mediaType             メディアタイプ
     * @param encodingName          符合化・復号名
     * @param defaultPayloadType    デフォルト ペイロードタイプ
     * @param clockRate             サンプリングレート（符号化・復号の最大サンプリングレート）
     * @param bandwidth             帯域レート（音声：符号化後データ量 [kbit/sec]　映像：制限帯域レート [byte/秒]）
     * @param encodingParam         追加パラメータ
     * @param formatParam           拡張パラメータ
     * @param ptime                 1回のRTPパケットにのせるデータの時間 [msec]
     * @param frameRate             最大フレームレート（符合化・復号処理の最大フレームレート） [fps]
     */
    public IPCEncodingInfo(int mediaType, String  encodingName, int defaultPayloadType, int clockRate,
            int bandwidth, String encodingParam, String formatParam, int ptime, int frameRate) {
        this.mediaType = mediaType;
        this.encodingName = encodingName;
        this.defaultPayloadType = defaultPayloadType;
        this.clockRate = clockRate;
        this.bandwidth = bandwidth;
        this.encodingParam = encodingParam;
        this.formatParam = formatParam;
        this.ptime = ptime;
        this.frameRate = frameRate;
    }

    /**
     * コンストラクタ。
     * <br> SupreeEmbeddedからcallback受け取ったデータをIPCEncodingInfoに詰め替える際に使用。
     * @param infoEmbedded EncodingInfo
     */
    public IPCEncodingInfo(SupreeEmbedded.EncodingInfo infoEmbedded) {
        // Fields are assigned one by one, so the Strings are the same objects as in infoEmbedded,
        // and later reassignment of infoEmbedded's fields does not show here; a null infoEmbedded
        // throws NullPointerException.
        this.mediaType = infoEmbedded.mediaType;
        this.encodingName = infoEmbedded.encodingName;
        this.defaultPayloadType = infoEmbedded.defaultPayloadType;
        this.clockRate = infoEmbedded.clockRate;
        this.bandwidth = infoEmbedded.bandwidth;
        this.encodingParam = infoEmbedded.encodingParam;
        this.formatParam = infoEmbedded.formatParam;
        this.ptime = infoEmbedded.ptime;
        this.frameRate = infoEmbedded.frameRate;
    }

    /**
     * コンストラクタ。
     * @param parcel Parcel
     */
    private IPCEncodingInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * readFromParcel.
     * @param inParcel Parcel
     */
    private void readFromParcel(Parcel inParcel) {
        // The read order mirrors writeToParcel: int, String, int, int, int, String, String, int,
        // int. A new field must go in at the same position in both methods, or every later value
        // lands in the wrong field.
        mediaType = inParcel.readInt();
        encodingName = inParcel.readString();
        defaultPayloadType = inParcel.readInt();
        clockRate = inParcel.readInt();
        bandwidth = inParcel.readInt();
        encodingParam = inParcel.readString();
        formatParam = inParcel.readString();
        ptime = inParcel.readInt();
        frameRate = inParcel.readInt();
    }


    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeInt(mediaType);
        // writeString accepts null and readString returns it as null, so unset names and
        // parameters survive the round trip.
        outParcel.writeString(encodingName);
        outParcel.writeInt(defaultPayloadType);
        outParcel.writeInt(clockRate);
        outParcel.writeInt(bandwidth);
        outParcel.writeString(encodingParam);
        outParcel.writeString(formatParam);
        outParcel.writeInt(ptime);
        outParcel.writeInt(frameRate);
    }

    /**
     * CREATOR.
     * Parcelable#CREATOR
     */
    public static final Parcelable.Creator<IPCEncodingInfo> CREATOR = new Parcelable.Creator<IPCEncodingInfo>() {
        // createFromParcel goes through the private constructor and so through readFromParcel;
        // newArray returns an array of the requested size filled with nulls.
        @Override
        public IPCEncodingInfo createFromParcel(Parcel parcel) {
            return new IPCEncodingInfo(parcel);
        }
        @Override
        public IPCEncodingInfo[] newArray(int size) {
            return new IPCEncodingInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the object contains no file descriptors.
        return 0;
    }
}
