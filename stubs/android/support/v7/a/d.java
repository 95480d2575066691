package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base (not served here): a plain framework
 * Activity.
 */
public class d extends Activity {
}
