/*
 * Opens the registration URL from the application's settings store in a viewing activity. It shows
 * a hint toast instead when the URL is empty or no activity can be started.
 */
package com.jalrelia.layout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

final class OpenUrlClickListener implements View.OnClickListener
{
	final LoginDialog dialog;
	OpenUrlClickListener(LoginDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		String url = ((BbsApplication)dialog.context.getApplicationContext()).getSettingsStore().getRegisterUrl();
        if (url == null || url.equals("")){
            Toast.makeText(dialog.context, R.string.message_open_url_login_hint, Toast.LENGTH_SHORT).show();
        }else{
            Intent intent=new Intent();
            // The standard VIEW action lets the system choose an app to open the URI.
            intent.setAction("android.intent.action.VIEW");

            Uri uri=Uri.parse(url);
            if(uri!=null){

                intent.setData(uri);
                try{
                    dialog.context.startActivity(intent);
                }catch (Exception ex){
                    Toast.makeText(dialog.context, R.string.message_open_url_login_hint, Toast.LENGTH_SHORT).show();
                }
                // The dialog closes whether or not the activity started, but stays open when the
                // URL is empty.
                dialog.cancel();
            }
        }
	}
	
}
