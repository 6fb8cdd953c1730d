/*
 * A Button that picks its background for one of six top-bar and delete actions, by day or night
 * mode and by whether a skin is set. The skins path is read from the application once, in the
 * constructor. applyTheme is then called with the mode and an action id. Night mode always uses a
 * built-in night drawable. Day mode with no skin uses a built-in day drawable. Day mode with a
 * skin builds a state drawable: the skinned normal image comes from the skin directory, and the
 * pressed image is built in.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

public class EnhancedButton extends Button {
	private Context context;

	private String pendingSkin = "";
	private String skinsPath = "";

	public EnhancedButton(Context context) {
		super(context);
		this.context = context;
		// Casts the application context, so the app's Application class must be BbsApplication or
		// construction throws ClassCastException. The path is not re-read later, so a skin path
		// changed after construction is not seen here.
		skinsPath = ((BbsApplication) context.getApplicationContext())
				.getSkinsPath();
	}

	public EnhancedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		skinsPath = ((BbsApplication) context.getApplicationContext())
				.getSkinsPath();
	}

	// 根据夜间模式和皮肤设置按钮背景
	public final void applyTheme(boolean night, int id) {
		// An empty skin setting chooses built-in drawables. Any other value loads images from
		// skinsPath.
		boolean skinless= AppHelper.getSkins(context).equals(
					"");
		// Ids 16 to 21 each follow the same three-way pattern with a different drawable set. Any
		// other id leaves the current background unchanged.
		switch (id) {
		case 16:
			if (night) {
				setBackgroundResource(R.drawable.btn_topbar_goback_nit_dw);
			} else {
				if (skinless) {
					setBackgroundResource(R.drawable.btn_topbar_goback_day_dw);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							R.drawable.btn_topbar_goback_day_press);
					// Looks up the named image under the skins path. The resource id is passed as
					// the fallback for when CacheManager cannot supply it.
					Drawable dNormal = CacheManager.getInstance().loadDrawable(
							context, skinsPath, "btn_topbar_goback_day_nor",
							R.drawable.btn_topbar_goback_day_dw);
					// The normal and pressed drawables go in the first two slots; the third slot
					// is passed null.
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		
		case 17:
			if (night) {
				setBackgroundResource(R.drawable.btn_topbar_refresh_nit_dw);
			} else {
				if (skinless) {
					setBackgroundResource(R.drawable.btn_topbar_refresh_day_dw);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							R.drawable.btn_topbar_refresh_day_press);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinsPath,
									"btn_topbar_refresh_day_nor",
									R.drawable.btn_topbar_refresh_day_dw);
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		case 18:
			if (night) {
				setBackgroundResource(R.drawable.btn_topbar_delall_nit_dw);
			} else {
				if (skinless) {
					setBackgroundResource(R.drawable.btn_topbar_delall_day_dw);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							R.drawable.btn_topbar_delall_day_press);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinsPath,
									"btn_topbar_delall_day_nor",
									R.drawable.btn_topbar_delall_day_dw);
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		case 19:
			if (night) {
				setBackgroundResource(R.drawable.btn_topbar_seq_nit_dw);
			} else {
				if (skinless) {
					setBackgroundResource(R.drawable.btn_topbar_seq_day_dw);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							R.drawable.btn_topbar_seq_day_press);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinsPath,
									"btn_topbar_seq_day_nor",
									R.drawable.btn_topbar_seq_day_dw);
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		case 20:
			if (night) {
				setBackgroundResource(R.drawable.btn_delete_nit_dw);
			} else {
				if (skinless) {
					setBackgroundResource(R.drawable.btn_delete_day_dw);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							R.drawable.btn_delete_day_press);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinsPath,
									"btn_delete_day_nor",
									R.drawable.btn_delete_day_dw);
					setBackgroundDrawable(AppHelper.createStateDrawable(
							dNormal, dPress, null));
				}
			}
			break;
		case 21:
			if (night) {
				setBackgroundResource(R.drawable.btn_topbar_reply_nit_dw);
			} else {
				if (skinless) {
					setBackgroundResource(R.drawable.btn_topbar_reply_day_dw);
				} else {
					Drawable dPress = context.getResources().getDrawable(
							R.drawable.btn_topbar_reply_day_press);
					Drawable dNormal = CacheManager.getInstance()
							.loadDrawable(context, skinsPath,
									"btn_topbar_reply_day_nor",
									R.drawable.btn_topbar_reply_day_dw);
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
