/*
 * Builds the in-call DTMF keypad inside the activity's dial layout and maps each of the twelve key
 * buttons to its tone character. On click it sends that tone through the activity's call
 * controller and shows a rolling record of the characters sent. The constructor needs the
 * activity's view holding layout_dial to exist already, and removeAllViews empties that layout
 * again.
 */
package jp.co.brarara.livytalk;

import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class Dtmfpad implements View.OnClickListener
{
	private static final String Tag = "DtmfPad";
	private static void trace(String message){
	}
	
	private CallActivity mActivity;
	private FrameLayout mLayout;
	/**
	 * One slot per entry in Buttons; the constructor fills both with the same counter, so this
	 * length must equal the number of mapped keys.
	 */
	private ImageButton[] mDial = new ImageButton[12];
	private TextView mEditDtmf;
	private String mSentDtmf;
	private final int Max_Dtmf_Length = 32;
	
	/**
	 * Maps view id to tone character; onClick looks up the clicked view's id here. SparseArray
	 * keeps its keys sorted, so keyAt order follows id values, not the order of append.
	 */
	private static final SparseArray<Character> Buttons = new SparseArray<Character>(){
		{	
			append(R.id.button_di_1, '1');
			append(R.id.button_di_2, '2');
			append(R.id.button_di_3, '3');
			append(R.id.button_di_4, '4');
			append(R.id.button_di_5, '5');
			append(R.id.button_di_6, '6');
			append(R.id.button_di_7, '7');
			append(R.id.button_di_8, '8');
			append(R.id.button_di_9, '9');
			append(R.id.button_di_star, '*');
			append(R.id.button_di_0, '0');
			append(R.id.button_di_pound, '#');
		}
	};
	
	Dtmfpad(CallActivity activity){
		trace("Dtmfpad() >>");
		mActivity = activity;
		mSentDtmf = "";
		// If wiring any key fails, whatever was already inflated is removed, so no half-built
		// keypad stays on screen.
		try{
			mLayout = (FrameLayout)activity.findViewById(R.id.layout_dial);
			mActivity.getLayoutInflater().inflate(R.layout.dial_dtmf, mLayout);

			for (int i = 0, size = Buttons.size(); i < size; i++) {
				mDial[i] = (ImageButton)mActivity.findViewById(Buttons.keyAt(i));
				mDial[i].setOnClickListener(this);
			}

			mEditDtmf = (TextView)mActivity.findViewById(R.id.dial_input);
		}catch(Exception e){
			e.printStackTrace();
			if(mLayout != null){
				mLayout.removeAllViews();
			}
		}
		trace("Dtmfpad() <<");
	}

	@Override
	public void onClick(View v) {
		try{
			// Buttons.get gives a Character that is unboxed to char; an id missing from the map
			// gives null, the unboxing throws, and the catch below logs it.
			sendDtmf(Buttons.get(v.getId()));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void sendDtmf(char c){
		try{
			// The tone is sent first; if the controller throws, the display is left unchanged.
			mActivity.getCallController().sendDtmf(c);
			// Keep only the most recent digits in the display
			if(mSentDtmf.length() >= Max_Dtmf_Length){
				// Example: with 32 characters shown, pressing 5 drops the first one and appends 5,
				// so the length stays 32.
				mSentDtmf = mSentDtmf.substring(1);
			}
			mSentDtmf += c;
			mEditDtmf.setText(mSentDtmf);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void removeAllViews(){
		try{
			if(mLayout == null){
				trace("mLayout is null");
			}else{
				mLayout.removeAllViews();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
