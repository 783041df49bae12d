/*
 * Shows an ImageButton whose icon is one of several drawables, read from an XML selector resource
 * named by the "icons" attribute. Its background comes from a fixed drawable table, chosen by the
 * selected flag. The constructor loads the icon IDs and shows the first one. changeIcon moves
 * mIndex to a matching ID, and setEnabled and setSelected then redraw the image and background
 * from mIndex and mSelected. The background table has three entries and no DISABLE slot, so
 * disabling leaves the background as it was.
 */
package jp.co.brarara.livytalk;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultiIconsButton extends ImageButton {
	private static final String Tag = "MultiIconsButton"; //$NON-NLS-1$
	public static final int NORMAL = 0;
	public static final int PRESSED = 1;
	public static final int SELECTED = 2;
	public static final int DISABLE = 3; 
	/**
	 * Indexed by NORMAL, PRESSED and SELECTED; with only three entries, index DISABLE (3) is past
	 * the end, which is why setEnabled checks the length first.
	 */
	private static final int[] Backgrounds = {
		R.drawable.bgm_normal,
		R.drawable.bgm_pressed,
		R.drawable.bgm_selected
	};
	
	/**
	 * Icon drawable IDs in the order their items appear in the selector; mIndex always points into
	 * this array.
	 */
	int[] mIcons;
	int mIndex;
	/**
	 * Stays 0 unless assigned elsewhere; setEnabled(false) swaps the image only when this is
	 * positive.
	 */
	int mDisabledIcon;
	boolean mSelected;
	int[] mBackgrounds;
	
	View.OnClickListener mClickListener;

	public MultiIconsButton(Context context, AttributeSet attrs)
			throws IOException, XmlPullParserException {
		this(context, attrs, 0);
	}

	public MultiIconsButton(Context context, AttributeSet attrs, int defStyle)
			throws IOException, XmlPullParserException {
		super(context, attrs, defStyle);
		// Read with no namespace; when the attribute is absent, -1 is passed to loadIcons and the
		// resource lookup there throws.
		int iconsResId = attrs.getAttributeResourceValue(null, "icons", -1); //$NON-NLS-1$ 
		trace(">> MultiIconsButton");
		mBackgrounds = Backgrounds;
		mIndex = 0;
		mSelected = false;
		mIcons = loadIcons(context, iconsResId);
		// A selector with no usable item drawables is rejected here, before mIcons[0] is read.
		if (mIcons == null || mIcons.length <= 0) {
			throw new RuntimeException("icons are not defined");
		}
		setImageResource(mIcons[mIndex]);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The tag keeps the first icon's ID; changeIcon does not update it.
		setTag(mIcons[mIndex]);
		trace("<< MultiIconsButton");
	}
	
	/**
	 * Once the selector start tag is seen, the scan runs forward collecting the android:drawable
	 * resource ID of each item element and skipping items without one (-1); for example, items
	 * with drawables A, none, B give {A, B}, and no drawables at all give null.
	 */
	private int[] loadIcons(Context context, int resId) throws XmlPullParserException, IOException {
		int[] icons = null;
		XmlResourceParser parser = context.getResources().getXml(resId);
		try {
			int eventType = parser.getEventType();
			List<Integer> list = new ArrayList<Integer>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String elemName = parser.getName();
					if ("selector".equals(elemName)) {
						eventType = parser.getEventType();
						while(eventType != XmlPullParser.END_DOCUMENT) {
							if(eventType == XmlPullParser.START_TAG) {
								elemName = parser.getName();
								if("item".equals(elemName)) { //$NON-NLS-1$
									int drawable = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "drawable", -1); //$NON-NLS-1$ //$NON-NLS-2$
									if(drawable < 0) {
										trace("  - drawable = -1");
									} else {
										list.add(drawable);
									}
								}
							}
							eventType = parser.next();
						}
					}
				}
				eventType = parser.next();
			}

			if (!list.isEmpty()) {
				icons = new int[list.size()];
				for (int i = 0, length = list.size(); i < length; i++) {
					icons[i] = list.get(i);
				}
			}

			return icons;
		} finally {
			// Closed in finally so the resource parser is released even when parsing throws.
			parser.close();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		
		trace("setEnabled >>");
		
		// Re-enabling restores the icon at mIndex and the normal or selected background.
		if (enabled) {
			
			setImageResource(mIcons[mIndex]);
			
			updateReleasedBackgrounds();
			
		} else {
			
			if(0 < mDisabledIcon){
				setImageResource(mDisabledIcon);
			}
			
			if (DISABLE < mBackgrounds.length) {
				setBackgroundResource(mBackgrounds[DISABLE]);
			}
		}
		
		// Called after the image and background swap, so the view's own enabled state changes
		// last.
		super.setEnabled(enabled);
	}
	
	@Override
	public void setSelected(boolean selected) {
		
		trace("setSelected >>");
		
		// Only the field is set and super is not called, so isSelected reports this flag while the
		// View's own selected state stays unchanged.
		mSelected = selected;
		
		updateReleasedBackgrounds();
	}
	
	private void updateReleasedBackgrounds() {
		
		trace("updateReleasedBackgrounds >>");
		
		// For example, mSelected true picks index 2, bgm_selected; false picks index 0,
		// bgm_normal.
		setBackgroundResource(mBackgrounds[mSelected ? SELECTED : NORMAL]);
		
	}
	
	/**
	 * Accepts only an ID already in mIcons; the first match becomes mIndex so a later
	 * setEnabled(true) restores it, and any other ID throws IllegalArgumentException without
	 * changing the image.
	 */
	public void changeIcon(int id){
		
		trace("changeIcon >>");
		
		boolean found = false;
		for (int i = 0; i < mIcons.length; i++) {
			if (mIcons[i] == id) {
				mIndex = i;
				found = true;
				break;
			}
		}
		
		if(!found){
			
			throw new IllegalArgumentException("Icon resource id is required.");
			
		}
		
		setImageResource(id);
		
	}
	
	public int[] getIcons(){
		
		return mIcons;
	}
	
	@Override
	public boolean isSelected(){
		
		return mSelected;
	}
	
	protected void trace(String msg) {
	}
}
