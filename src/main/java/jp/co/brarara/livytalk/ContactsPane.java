/*
 * Lists contacts under a search box and hands the chosen contact to ContactCategory. Text typed
 * into main_edittext is passed to the list's filter. runQuery, the FilterQueryProvider callback,
 * points the list at the Contacts filter URI for that keyword and restarts it. setViewValue fills
 * each row's image view with the contact photo, while names use default binding. A click packs the
 * id, position, name and photo into a Bundle, resets the filter through onPaneLeave, and asks
 * MainActivity to switch to the contact_category layout.
 */
package jp.co.brarara.livytalk;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

public class ContactsPane extends ContentProviderPane implements FilterQueryProvider,
        SimpleCursorAdapter.ViewBinder {
    private static final int LayoutId = R.layout.main_pane;
    private static final int ListViewId = R.id.main_listview;

    private static final int LayoutItem = R.layout.contacts_item;

    private static final Uri ContactUri = ContactsContract.Contacts.CONTENT_URI;

    private static final String Projection[] = {
            ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID,
    };

    private static final String Selection = getValidColumnQuery(ContactsContract.Contacts.DISPLAY_NAME);

    /**
     * DISPLAY_NAME feeds contacts_name through default binding. _ID is bound to contacts_icon, and
     * setViewValue replaces that value with the contact photo.
     */
    private static final String IemsFrom[] = {
            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID,
    };

    private static final int ItemsTo[] = {
            R.id.contacts_name, R.id.contacts_icon,
    };

    private static final String Tag = "ContactsPane";

    /**
     * This is null until the first item click; afterwards it holds the last selected contact,
     * which getBundle returns.
     */
    private Bundle mBundle;

    public ContactsPane(Category owner, int selectIcon, Bundle bundle) {
        super(owner, selectIcon, LayoutId, ListViewId, ContactUri, LayoutItem, Projection,
                Selection, IemsFrom, ItemsTo);
        trace("constructor >>");

        // add keyword listener
        EditText editText = getEditText();
        // The watcher is attached here and attached again after each configuration change, because
        // the rebuilt layout has a new EditText.
        editText.addTextChangedListener(keywordWatcher);

        trace("constructor <<");
    }

    @Override
    public boolean setViewValue(View v, Cursor c, int columnIndex) {
        if (!(v instanceof ImageView))
            return false;
        try {
            // TODO:非同期で呼び出すようにする!!
            // ListView から取得した情報から Contact の個別 PhotoURI を取得し設定する
            ImageView iv = (ImageView) v;
            // The photo URI is built from the current row's PHOTO_ID and _ID columns.
            String uri = mContentProviderList.getPhotoUri(c, ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts._ID);
            mContentProviderList.getAdapter().setViewImage(iv, uri);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True is returned even when loading fails, so the adapter never tries its own binding on
        // the image view.
        return true;
    }

    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable edit) {
            trace("afterTextChanged >>");
            try {
                if (edit == null)
                    return;

                // 入力されたキーワードからフィルタリング
                String keyword = edit.toString();
                // Every edit filters with the whole current text, not just the changed characters.
                mContentProviderList.filter(keyword);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence keyword, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence keyword, int start, int before, int count) {
        }
    };

    @Override
    public Cursor runQuery(CharSequence keyword) {
        trace("runQuery >> keyword : " + keyword);
        try {
            Uri contentUri;

            // With no keyword, every contact is listed. Otherwise the encoded keyword is added as
            // a path segment, so "ann lee" becomes CONTENT_FILTER_URI/ann%20lee.
            if (keyword == null || keyword.equals("")) {
                // キーワードなし:Contacts 全件がヒット
                contentUri = ContactUri;
            } else {
                // 入力されたキーワードでフィルタリング
                contentUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                        Uri.encode((String) keyword));
            }

            // リストビューの Uri を変更後、再起動
            mContentProviderList.setContentUri(contentUri);
            mContentProviderList.restart(null, this, this);

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is reloaded through restart above, and the filter caller gets null back.
        return null;
    }

    @Override
    public void onConfigurationChanged() {
        trace("onConfigurationChanged >>");
        try {
            // 回転前データを保存
            String getStr = "";
            EditText editText = getEditText();
            if (editText != null)
                getStr = editText.getText().toString();

            // 回転処理実行
            super.onConfigurationChanged();

            // 回転後データを表示
            editText = getEditText();
            if (editText != null) {
                // The watcher is added before setText, so the restored text fires afterTextChanged
                // and the list is filtered again by the saved keyword.
                editText.addTextChangedListener(keywordWatcher);
                editText.setText(getStr);
                editText.requestFocus();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        trace("onConfigurationChanged <<");
    }

    @Override
    protected void onPaneLeave() {
        trace("onPaneLeave >>");
        if (mContentProviderList != null) {
            // Leaving the pane drops any keyword filter, so the list shows all contacts again the
            // next time it appears.
            mContentProviderList.setContentUri(ContactUri);
            mContentProviderList.restart(null, this, this);
        }
        super.onPaneLeave();
    }

    @Override
    protected Bundle getBundle() {
        return mBundle;
    }

    private EditText getEditText() {
        // The view is looked up on every call because a configuration change can replace it.
        return (EditText) getActivity().findViewById(R.id.main_edittext);
    }

    @Override
    public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
        trace("onItemClick >> ");
        // 選択位置から id・表示名・写真を取得
        int contactId = mContentProviderList.getIntAtPosition(position,
                ContactsContract.Contacts._ID);
        String name = mContentProviderList.getStringAtPosition(position,
                ContactsContract.Contacts.DISPLAY_NAME);
        Bitmap icon = mContentProviderList.getPhotoAtPosition(position,
                ContactsContract.Contacts._ID);

        Bundle bundle = new Bundle();
        bundle.putInt("id", contactId);
        bundle.putInt("position", position);
        bundle.putString("name", name);
        bundle.putParcelable("icon", icon);
        mBundle = bundle;

        // ContactCategory に切り替え
        onPaneLeave();
        MainActivity activity = (MainActivity) getActivity();
        // ContactCategory.createView reads id, name and icon from this bundle; position is stored
        // but not read there.
        activity.updateCategory(getIcon(), R.layout.contact_category, true, bundle);

        trace("onItemClick << " + position + " : " + contactId + " : " + name);
    }

    private void trace(final String mes) {
    }
}
