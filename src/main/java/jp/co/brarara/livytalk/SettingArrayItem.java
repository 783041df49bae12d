/*
 * One row of a settings list: a title, an optional value and icon, and an int tag that tells the
 * settings apart. It can be passed through a Parcel, which writes and reads the four fields in the
 * same order.
 */
package jp.co.brarara.livytalk;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 各種設定項目の一覧表示に利用するListViewのListItem。
 * タイトルと値を一緒に扱いListViewにaddするため。
 */
class SettingArrayItem implements Parcelable {

    // タイトル
    public String mTitle = null;
    // 値
    public String mValue = null;
    // アイコン
    public Bitmap mIcon = null;
    // 設定値のタグ
    public int mTag;

    public SettingArrayItem(String title, String value, int tag) {
        // Leaves the icon null, which makes SettingAdapter hide the icon view.
        this(title, value, null, tag);
    }

    public SettingArrayItem(String title, String value, Bitmap icon, int tag) {
        mTitle = title;
        mValue = value;
        mIcon = icon;
        mTag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is title, value, icon, tag; the Parcel constructor must read in exactly
        // this order.
        dest.writeString(mTitle);
        dest.writeString(mValue);
        dest.writeParcelable(mIcon, flags);
        dest.writeInt(mTag);
    }

    private  SettingArrayItem(Parcel in) {
        mTitle = in.readString();
        mValue = in.readString();
        // Bitmap's class loader is given so the parceled bitmap can be rebuilt.
        mIcon = in.readParcelable(Bitmap.class.getClassLoader());
        mTag = in.readInt();
    }

    /**
     * The static CREATOR field is what Parcelable requires for rebuilding items and arrays from a
     * Parcel.
     */
    public static final Creator<SettingArrayItem> CREATOR = new Creator<SettingArrayItem>() {
        @Override
        public SettingArrayItem createFromParcel(Parcel in) {
            return new SettingArrayItem(in);
        }

        @Override
        public SettingArrayItem[] newArray(int size) {
            return new SettingArrayItem[size];
        }
    };

    public int getTag() { return mTag; }
}
