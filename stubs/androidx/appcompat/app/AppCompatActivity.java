package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, which is served only as AARs that this
 * build can't use: a plain framework Activity.
 */
public class AppCompatActivity extends Activity {
}
