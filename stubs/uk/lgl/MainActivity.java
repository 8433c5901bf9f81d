/*
 * Stand-in for an outside library's start hook that the launcher calls: it does nothing.
 */
package uk.lgl;

import android.content.Context;

public class MainActivity {

    public static void Start(Context context) {
    }
}
