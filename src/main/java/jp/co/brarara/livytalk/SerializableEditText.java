/*
 * An EditText that also implements Serializable; its three constructors pass straight to EditText
 * and add no behavior.
 */
package jp.co.brarara.livytalk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.Serializable;

public class SerializableEditText extends EditText implements Serializable {
    public SerializableEditText(Context context) {
        super(context);
    }

    public SerializableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SerializableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
