package com.jalrelia.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.zaltenor.bbs.BbsApplication;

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

	/**
	 * The font name is compared ignoring case and recorded before loading. "kaishu.ttf" uses the
	 * application's typeface, and a missing font file sets the default typeface.
	 */
	public final void applyFont() {
		String typeface = AppHelper.getTypeface(context);

		if (!currentFont.equalsIgnoreCase(typeface)) {
			currentFont = typeface;

			if (typeface.equalsIgnoreCase("kaishu.ttf")) {
				super.setTypeface(((BbsApplication) getContext()
						.getApplicationContext()).getTypeface());
			} else {
				File f = CacheManager.getInstance().getFontFile(typeface);

				if (f != null) {
					super.setTypeface(Typeface.createFromFile(f));
				} else {
					super.setTypeface(null);
				}
			}
		}
	}

	/**
	 * Night mode ignores the skin. With a skin, one resource image fills both the second and third
	 * arguments, leaving the first null, and the text colour comes from the skin manager.
	 */
	public final void applyTextStyle(boolean night) {
		if (night) {
			setBackgroundResource(2130837545);
			setTextColor(getResources().getColor(
					2130837698));
		} else {
			if (AppHelper.getSkins(context).equals("")) {
				setBackgroundResource(2130837543);
				setTextColor(getResources().getColor(
						2130837682));
			} else {
				Drawable radioBtnState = context.getResources().getDrawable(2130837546);
				setBackgroundDrawable(AppHelper.createStateDrawable(null,radioBtnState, radioBtnState));
				int textColor = ((BbsApplication) context.getApplicationContext()).getSkinManager().getAccentColor();

				// 特殊值表示使用默认文字颜色
				if (textColor == 16777216) {
					setTextColor(getResources().getColor(2131034116));
				} else {
					setTextColor(textColor);
				}
			}

		}
		// Padding is applied last because setting a background can replace the view's padding.
		this.setPadding(15, 10, 15, 10);
	}
}
