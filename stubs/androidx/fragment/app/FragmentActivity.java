/*
 * Stand-in for AndroidX's FragmentActivity (an AAR not on this build's class path): a plain
 * activity.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
