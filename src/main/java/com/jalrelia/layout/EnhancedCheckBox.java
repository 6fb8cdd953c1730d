/*
 * A CheckBox whose check-mark drawable follows day or night mode and the current skin. applyTheme
 * sets the button drawable, not the background. In skinned day mode both the normal and the
 * pressed images are loaded from the skin directory, each with a built-in fallback. They are
 * combined into one state drawable.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

public class EnhancedCheckBox extends CheckBox {

	private Context context;

	private String pendingSkin = "";
	private String skinsPath = "";

	public EnhancedCheckBox(Context context) {
		super(context);
		this.context = context;
		skinsPath = ((BbsApplication) context.getApplicationContext())
				.getSkinsPath();
	}

	public EnhancedCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Read once; requires the Application to be BbsApplication.
		skinsPath = ((BbsApplication) context.getApplicationContext())
				.getSkinsPath();
	}

	public final void applyTheme(boolean night) {
		if (night) {
			setButtonDrawable(R.drawable.btn_topbar_fav_nit_dw);
		} else {
			if (AppHelper.getSkins(context).equals("")) {
				setButtonDrawable(R.drawable.btn_topbar_fav_day_dw);
			} else {
				Drawable dNormal = CacheManager.getInstance().loadDrawable(
						context, skinsPath, "btn_topbar_fav_day_nor",
						R.drawable.btn_topbar_fav_day_nor);
				Drawable dPress = CacheManager.getInstance().loadDrawable(
						context, skinsPath, "btn_topbar_fav_day_press",
						R.drawable.btn_topbar_fav_day_press);
				// The pressed image goes in the third slot with the second left null, unlike the
				// buttons, which use the second slot.
				setButtonDrawable(AppHelper.createStateDrawable(dNormal, null,
						dPress));
			}
		}
	}
}
