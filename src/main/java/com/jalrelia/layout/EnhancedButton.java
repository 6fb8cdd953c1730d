package com.jalrelia.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.zaltenor.bbs.BbsApplication;

public class EnhancedButton extends Button {
	private Context context;

	private String pendingSkin = "";
	private String skinName = "";

	/**
	 * The skin path is read once here. applyTheme checks on every call whether a skin is set, but
	 * always loads from this stored path.
	 */
	public EnhancedButton(Context context) {
		super(context);
		this.context = context;
		skinName = ((BbsApplication) context.getApplicationContext())
				.getSkinsPath();
	}

	public EnhancedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		skinName = ((BbsApplication) context.getApplicationContext())
				.getSkinsPath();
	}

	// 根据夜间模式和皮肤设置按钮背景
	public final void applyTheme(boolean night, int id) {
		// An empty skin name means no skin is in use.
		boolean skinless= AppHelper.getSkins(context).equals(
					"");
		switch (id) {
		case 16:
			if (night) {
				setBackgroundResource(2130837610);
			} else {
				if (skinless) {
					setBackgroundResource(2130837607);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							2130837609);
					Drawable dNormal = CacheManager.getInstance().loadDrawable(
							context, skinName, "btn_topbar_goback_day_nor",
							2130837607);
					// The normal and pressed images go in the first two arguments; the third is
					// left null.
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		
		case 17:
			if (night) {
				setBackgroundResource(2130837616);
			} else {
				if (skinless) {
					setBackgroundResource(2130837613);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							2130837615);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinName,
									"btn_topbar_refresh_day_nor",
									2130837613);
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		case 18:
			if (night) {
				setBackgroundResource(2130837598);
			} else {
				if (skinless) {
					setBackgroundResource(2130837595);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							2130837597);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinName,
									"btn_topbar_delall_day_nor",
									2130837595);
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		case 19:
			if (night) {
				setBackgroundResource(2130837628);
			} else {
				if (skinless) {
					setBackgroundResource(2130837625);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							2130837627);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinName,
									"btn_topbar_seq_day_nor",
									2130837625);
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		case 20:
			if (night) {
				setBackgroundResource(2130837581);
			} else {
				if (skinless) {
					setBackgroundResource(2130837578);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							2130837580);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinName,
									"btn_delete_day_nor",
									2130837578);
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		case 21:
			if (night) {
				setBackgroundResource(2130837622);
			} else {
				if (skinless) {
					setBackgroundResource(2130837619);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							2130837621);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinName,
									"btn_topbar_reply_day_nor",
									2130837619);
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
