/*
 * Binds a list of SettingArrayItem to rows of the setting_item layout. getView reuses or inflates
 * a row and copies the item's title, value and icon into it. The value and icon views are hidden
 * when the item's fields are null.
 */
package jp.co.brarara.livytalk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 通信設定で利用する設定項目用のAdapter。
 */
class SettingAdapter extends ArrayAdapter<SettingArrayItem> {

    /**
     * The same list given to ArrayAdapter; getView reads items from it directly by position.
     */
    private List<SettingArrayItem> mListItems;
    private LayoutInflater mInflater;

    public SettingAdapter(Context context, int textViewResourceId, List<SettingArrayItem> items) {
        super(context, textViewResourceId, items);
        mListItems = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        try {
            // レイアウトが未生成の場合のみ生成する
            if (view == null) {
                // A recycled row keeps its old contents, so every field below is set or cleared on
                // each bind to avoid showing the previous item's data.
                view = mInflater.inflate(R.layout.setting_item, null);
            }

            //現在の position にあるアイテムデータを取得
            SettingArrayItem item = mListItems.get(pos);

            // タイトル
            TextView settingTitle = (TextView) view.findViewById(R.id.setting_title);
            if (item.mTitle != null) {
                // タイトルを表示
                settingTitle.setText(item.mTitle);
            } else {
                // A null title shows as empty text, while the title view stays visible.
                settingTitle.setText("");
            }

            // 値
            TextView settingValue = (TextView) view.findViewById(R.id.setting_value);
            if (item.mValue != null) {
                settingValue.setVisibility(View.VISIBLE);
                settingValue.setText(item.mValue);
            } else {
                // A null value removes the value view from the layout and also clears its text.
                settingValue.setVisibility(View.GONE);
                settingValue.setText("");
            }

            // インジケータ的なやつ
            ImageView imageView = (ImageView) view.findViewById(R.id.setting_icon);
            if (item.mIcon != null) {
                imageView.setVisibility(View.VISIBLE);
                // The icon bitmap is wrapped in a new BitmapDrawable on every bind.
                imageView.setImageDrawable(new BitmapDrawable(item.mIcon));
            } else {
                imageView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a position outside the list, is rethrown as a RuntimeException,
            // so the list fails instead of showing a broken row.
            throw new RuntimeException(e);
        }

        return view;
    }
}
