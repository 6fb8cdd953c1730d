/*
 * A RadioButton used as a top tab, with the app's chosen font and a day, night or skinned look.
 * applyFont works like the edit text's: it skips a font name already applied, ignoring case, uses
 * the application's typeface for "kaishu.ttf" and otherwise uses a cached font file or the
 * default. applyTextStyle sets the background and the text color, then resets the padding.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

import java.io.File;

public class EnhancedRadioButton extends RadioButton {

	private Context context;

	private String currentFont  = "";

	public EnhancedRadioButton(Context context) {
		super(context);
		this.context = context;
	}

	public EnhancedRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public final void applyFont() {
		String typeface = AppHelper.getTypeface(context);

		// The first call applies the font. Later calls reload only when the setting names a
		// different font.
		if (!currentFont.equalsIgnoreCase(typeface)) {
			currentFont = typeface;

			if (typeface.equalsIgnoreCase("kaishu.ttf")) {
				super.setTypeface(((BbsApplication) getContext()
						.getApplicationContext()).getTypeface());
			} else {
				File fontFile = CacheManager.getInstance().getFontFile(typeface);

				if (fontFile != null) {
					super.setTypeface(Typeface.createFromFile(fontFile));
				} else {
					super.setTypeface(null);
				}
			}
		}
	}

	public final void applyTextStyle(boolean night) {
		if (night) {
			setBackgroundResource(R.drawable.bg_top_tab_nit_dw);
			setTextColor(getResources().getColor(
					R.drawable.top_title_text_nit));
		} else {
			if (AppHelper.getSkins(context).equals("")) {
				setBackgroundResource(R.drawable.bg_top_tab_day_dw);
				setTextColor(getResources().getColor(
						R.drawable.top_title_text_day));
			} else {
				Drawable radioBtnState = context.getResources().getDrawable(R.drawable.bg_top_tab_other);
				// The same tab drawable fills both the second and third state slots, with the
				// first slot null.
				setBackgroundDrawable(AppHelper.createStateDrawable(null,radioBtnState, radioBtnState));
				// The text color comes from the skin manager's accent color, as a raw color int.
				int textColor = ((BbsApplication) context.getApplicationContext()).getSkinManager().getAccentColor();

				// 特殊值表示使用默认文字颜色
				if (textColor == 16777216) {
					setTextColor(getResources().getColor(R.color.background_color_whtie));
				} else {
					// Any other value is passed straight through as an ARGB color int.
					setTextColor(textColor);
				}
			}

		}
		// Applied after the background so that the drawable's own padding does not stay in effect.
		this.setPadding(15, 10, 15, 10);
	}
}
