/*
 * An Activity that runs only the default creation step and adds no behaviour of its own.
 */
package jp.co.brarara.android;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
  
  @Override
  public void onCreate( Bundle state ) {
    super.onCreate( state );
  }

}
