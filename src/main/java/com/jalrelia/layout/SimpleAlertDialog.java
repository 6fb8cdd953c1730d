/*
 * Alert dialog that shows the simple_alert layout and can be dismissed with the back key or by
 * touching outside it.
 */
package com.jalrelia.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.zaltenor.bbs.R;

public final class SimpleAlertDialog extends AlertDialog
{

	public SimpleAlertDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_alert);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

}
