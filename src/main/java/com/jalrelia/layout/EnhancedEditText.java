/*
 * An EditText that applies the app's chosen font and a day or night text style. applyFont reads
 * the font name from settings and does nothing if it matches the last applied name, ignoring case.
 * The bundled "kaishu.ttf" comes from the application. Other names load a font file from
 * CacheManager, and the default typeface is used when no file is returned.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

import java.io.File;

public class EnhancedEditText extends EditText {
	private Context context;
	/**
	 * Name of the font applied last, used to skip repeated typeface loads.
	 */
	private String currentFont = "";

	public EnhancedEditText(Context context) {
		super(context);
		this.context = context;
	}

	public EnhancedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public final void applyFont() {	
		String typeface = AppHelper.getTypeface(context);

		if (!currentFont.equalsIgnoreCase(typeface)) {
			currentFont = typeface;
			if (typeface.equalsIgnoreCase("kaishu.ttf")) {
				super.setTypeface(((BbsApplication) getContext()
						.getApplicationContext()).getTypeface());
			} else {
				File fontFile = CacheManager.getInstance().getFontFile(typeface);

				if (fontFile != null) {
					// Typeface.createFromFile throws if the file exists but cannot be parsed as a
					// font.
					super.setTypeface(Typeface.createFromFile(fontFile));
				} else {
					super.setTypeface(null);
				}
			}
		}
	}

	/**
	 * Both modes use the same background resource; only the text color differs.
	 */
	public final void applyTextStyle(boolean night) {
		if (night) {
			this.setTextColor(getResources().getColor(
					R.drawable.edit_text_nit));
			this.setBackgroundResource(R.drawable.bg_edittext_dw);
		} else {
			this.setTextColor(this.getResources().getColor(
					R.drawable.edit_text_day));
			this.setBackgroundResource(R.drawable.bg_edittext_dw);
		}
		// Padding is set after the background, because setting a background resource can replace
		// the padding with the drawable's own.
		this.setPadding(10, 10, 10, 10);
	}
}
