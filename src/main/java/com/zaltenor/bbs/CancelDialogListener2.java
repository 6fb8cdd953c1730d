package com.zaltenor.bbs;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
	final BbsSetting setting;

	CancelDialogListener2(BbsSetting bbsSetting) {
		this.setting = bbsSetting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

	}
}
