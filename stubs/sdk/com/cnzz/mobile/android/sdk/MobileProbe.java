/* Stand-in for the CNZZ analytics SDK's MobileProbe: it records nothing and sends nothing. */
package com.cnzz.mobile.android.sdk;

import android.content.Context;

public class MobileProbe {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
