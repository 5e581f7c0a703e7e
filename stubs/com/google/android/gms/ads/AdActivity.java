// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads;

import android.app.Activity;

/** The activity full-screen ads show in; never started by the stand-in. */
public class AdActivity extends Activity {
}
