/*
 * A RelativeLayout that picks its background from an area id and day or night mode. Id 12 is the
 * top bar and uses a skinned image in day mode when a skin is set. Id 13 is the bottom bar and
 * always uses built-in drawables. Id 15 is a list item whose pressed image may come from the skin.
 * Other ids leave the background unchanged.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

public class EnhancedRelativeLayout extends RelativeLayout {
	private Context context;

	public EnhancedRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public EnhancedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public final void applyTheme(boolean night, int id) {
		// Unlike the button classes, this class reads the skins path from the application on every
		// call, so a changed path is picked up.
		boolean skinless = AppHelper.getSkins(context).equals("");
		switch (id) {
		case 12:
			if (night) {
				setBackgroundResource(R.drawable.bg_topbar_nit);
			} else {
				if (skinless) {
					setBackgroundResource(R.drawable.bg_topbar_day);
				} else {
					Drawable d = CacheManager.getInstance().loadDrawable(
							context,
							((BbsApplication) context.getApplicationContext())
									.getSkinsPath(), "bg_topbar_day",
							R.drawable.bg_topbar_day);
					setBackgroundDrawable(d);
				}
			}
			break;
		// The bottom bar ignores the skin setting: day mode always uses the built-in drawable.
		case 13:
			if (night) {
				setBackgroundResource(R.drawable.bg_btmbar_nit);
			} else {
				setBackgroundResource(R.drawable.bg_btmbar_day);
			}
			break;
		case 15:
			if (night) {
				setBackgroundResource(R.drawable.bg_listitem_nit_dw);
			} else {
				if (skinless) {
					setBackgroundResource(R.drawable.bg_listitem_day_dw);
				} else {
					// For list items only the pressed state is skinned. The normal state stays the
					// built-in drawable.
					Drawable dNormal = context.getResources().getDrawable(
							R.drawable.bg_listitem_day_nor);
					Drawable dPress =
						CacheManager.getInstance().loadDrawable(
								context,  ((BbsApplication) context.getApplicationContext())
								.getSkinsPath(), "bg_listitem_day_press",
								R.drawable.bg_listitem_day_press);
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		default:
			break;
		}

	}
}
