/*
 * Dispatches network-result messages for an AbsNetworkActivity by msg.what. -1 reports an error, 0
 * shows the loading dialog, and the listed result codes pass msg.obj to doComplete. The request
 * code and error code travel in the message's data bundle.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;

/**
 * 获取数据完成
 */
final class NetworkResultHandler extends Handler {
	
	final AbsNetworkActivity activity;
	
	NetworkResultHandler(AbsNetworkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	@SuppressWarnings("deprecation")
    public final void handleMessage(final Message msg) {
        int requestCode = msg.getData().getInt("requestCode");
        String errorCode = msg.getData().getString("ecode");
        // A missing or empty ecode becomes "0" before it reaches doComplete.
        errorCode = errorCode == null || errorCode.equals("") ? "0" : errorCode;
        switch (msg.what) {
            case -1:
                // The error branch reads ecode again unnormalised, so sendActionMessage receives
                // null rather than "0" when it is absent.
                String ecode = msg.getData().getString("ecode");
                String emsg = msg.getData().getString("emsg");
                Toast.makeText(activity.activity, emsg, Toast.LENGTH_SHORT)
                        .show();
                // A U400 code, in any case, logs the user out: the saved account's state is set to
                // "0", and the saved login flag, credentials and cookies are cleared.
                if ("U400".equalsIgnoreCase(ecode)) {
                    String username = activity.app.getUserStore().getKey();
                    if (activity.mDao.hasAccount(username)) {
                        activity.mDao.updateAccountState(username, "0");
                    }
                    AppHelper.setLogined(activity.activity, false);
                    AppHelper.setUsername(activity.activity, "");
                    AppHelper.setPassword(activity.activity, "");
                    AppHelper.setCookie(activity.activity, "");
                    activity.app.getUserStore().setValue(null);

                    activity.app.getUserStore().setValue(null);
                    BbsApplication.cookie = "";
                }
                // Runs for every error after any logout, passing the action and request code from
                // the bundle.
                activity.sendActionMessage(ecode,
                        msg.getData().getInt("action"), requestCode, null);
                break;
            case 0:
            	try {
                    activity.showDialog(activity.DIALOF_ID_LOADIND);
                } catch (Exception e) {
                }
            	// Returns early so the dialog just shown is not dismissed below; any exception
            	// while showing it is ignored.
            	return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
               activity.doComplete(requestCode, errorCode, msg.obj);
               break;
            default:
            	break;
        }
        // Reached after the error case, the doComplete cases and unrecognised codes.
        activity.dismissDialog();
    }
}
