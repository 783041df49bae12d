/*
 * Shows the app's license text: onCreate hides the title bar, sets the license layout, reads the
 * raw license resource line by line into a StringBuilder and puts the whole text into one text
 * view.
 */
package jp.co.brarara.livytalk;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseTextActivity extends AppCompatActivity {

    /** Tag for debug. */
    static final String Tag = "LicenseTextActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before content is set, which is why this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        trace("onCreate >>");

        BufferedReader reader = null;
        InputStream is = null;
        try {
            setContentView(R.layout.license_text);

            TextView licenseText = (TextView)findViewById(R.id.license_text);

            is = getResources().openRawResource(R.raw.license);
            reader = new BufferedReader(new InputStreamReader(is));

            String line;
            StringBuilder builder = new StringBuilder();

            while ( (line = reader.readLine()) != null ) {
                // readLine drops line endings, so each line gets a newline back; the result keeps
                // the file's line breaks and ends with a newline unless the file is empty.
                builder.append(line + "\n");
            }

            licenseText.setText(builder.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        } finally {
            // Closing in finally releases the reader and stream on success and after either caught
            // error.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        trace("onCreate <<");
    }

    private void trace(String message) {
    }
}
