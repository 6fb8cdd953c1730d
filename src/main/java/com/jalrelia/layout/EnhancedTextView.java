/*
 * Styles a text view from app-wide settings held by the BbsApplication. applyFont swaps the
 * typeface to match the current font setting. applyStyle takes a night-mode flag and a role id and
 * sets a text color, a background, or both. Each is taken from built-in resources, from the skin's
 * color scheme, or from skin images loaded through CacheManager. The skins path and color scheme
 * are fetched in each constructor, and applyStyle reads them from the fields; the skin name itself
 * is re-read from AppHelper on every applyStyle call.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.model.ThemeColors;

import java.io.File;

/**
 * A TextView that takes its font and its text and background colors from the app's current
 * settings. The skins path and color scheme are read once, at construction. A later theme change
 * only shows on views created after it.
 */
public class EnhancedTextView extends TextView{
	
	/**
	 * Kept for resource lookups and the AppHelper calls in both apply methods.
	 */
	private Context context;
	/**
	 * Name of the font last applied. It is compared case-insensitively, so the typeface is
	 * replaced only when the configured font name differs from this one.
	 */
	private String fontName = "";
	private String skinsPath = "";
	private ThemeColors colorScheme;
	
    
	public EnhancedTextView(Context context) {
		super(context);
		this.context = context;
		// Both constructors cast the application context to BbsApplication, so building this view
		// under any other Application class throws ClassCastException.
		skinsPath = ((BbsApplication)context.getApplicationContext()).getSkinsPath();
		colorScheme = ((BbsApplication) context.getApplicationContext()).getSkinManager();
	}


	public EnhancedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		skinsPath = ((BbsApplication)context.getApplicationContext()).getSkinsPath();
		colorScheme = ((BbsApplication) context.getApplicationContext()).getSkinManager();
	}
	
	/**
	 * Creating a Typeface from a file is skipped when the configured name matches fontName, so
	 * calling this on every bind costs one string compare. For example, "Song.ttf" after
	 * "song.ttf" changes nothing.
	 */
	public final void applyFont(){
		String fontPath = AppHelper.getTypeface(context);
        if(!fontName.equalsIgnoreCase(fontPath))
        {
        	fontName = fontPath;
        	// This one font name uses the typeface object the application already holds rather
        	// than a file from the cache.
        	if(fontPath.equalsIgnoreCase("kaishu.ttf"))
            	super.setTypeface(((BbsApplication)getContext().getApplicationContext()).getTypeface());
            else
            {
        	    File fontFile = CacheManager.getInstance().getFontFile(fontPath);
        	    // With no cached file, setTypeface(null) puts the view back on the platform
        	    // default typeface, and fontName still records the requested name.
        	    if(fontFile != null)
        	    	super.setTypeface(Typeface.createFromFile(fontFile));   
        	    else{
        	    	super.setTypeface(null);
        	    }
            }
        }
	}
	
	/**
	 * Suppression covers Resources.getColor(int) and setBackgroundDrawable, both deprecated on
	 * newer platforms. caseId selects the text role, and an id with no matching case leaves the
	 * view unchanged.
	 */
	@SuppressWarnings("deprecation")
	public final void applyStyle( boolean nightmode, int caseId){
		// an empty skin name means the built-in resources are used
		boolean skinless = AppHelper.getSkins(context).equals("");
		// Cases 0 to 5 and 11 set only the text color, 6, 7, 9 and 10 set only the background, and
		// 8, 30 and 31 set both. Only cases 1, 2, 6, 7, 9 and 10 look at the skin.
		switch(caseId)
		{
		case 0://big
			if(nightmode)
				setTextColor(context.getResources().getColor(R.color.ui_big_night_text));
			else
				setTextColor(context.getResources().getColor(R.color.ui_big_text));
			break;
		case 1://primary
			if(nightmode)
				setTextColor(context.getResources().getColor(R.drawable.ui_btmbar_text_pri_night));
			else
			{
				if(skinless)
					setTextColor(context.getResources().getColor(R.drawable.ui_btmbar_text_primary));
				else
				{
					// A scheme primary color exactly equal to 0x01000000 falls back to the
					// ui_image_navbar_text resource; any other value, including 0, is applied as
					// the text color.
					if(colorScheme.getPrimaryColor() == 0x01000000)
						setTextColor(context.getResources().getColor(R.color.ui_image_navbar_text));
					else
						setTextColor(colorScheme.getPrimaryColor());
				}
			}
			break;
		case 2://accent
			if(nightmode)
				setTextColor(context.getResources().getColor(R.drawable.ui_btmbar_text_acc_night));
			else
			{
				if(skinless)
					setTextColor(context.getResources().getColor(R.drawable.ui_btmbar_text_accent));
				else
				{
					// Same fallback rule as the primary case, checked against the scheme's accent
					// color.
					if(colorScheme.getAccentColor() == 0x01000000)
						setTextColor(context.getResources().getColor(R.color.ui_image_navbar_text));
					else
						setTextColor(colorScheme.getAccentColor());
				}
			}
			break;
		case 3://middle
			if(nightmode)
				setTextColor(context.getResources().getColor(R.color.ui_middle_night_text));
			else
				setTextColor(context.getResources().getColor(R.color.ui_middle_text));
			break;
		case 4://small
			if(nightmode)
				setTextColor(context.getResources().getColor(R.color.ui_small_night_text));
			else
				setTextColor(context.getResources().getColor(R.color.ui_small_text));
			break;
		case 30://shadow, img
			if(nightmode)
			{
				setBackgroundResource(R.drawable.ui_bg_imgtxt_shadow_night);
				// The text color is the same in both modes; only the background drawable changes.
				setTextColor(getResources().getColor(R.drawable.ui_thread_text_shadow_word));
			}
			else
			{
				setBackgroundResource(R.drawable.ui_bg_imgtxt_shadow);
				setTextColor(getResources().getColor(R.drawable.ui_thread_text_shadow_word));
			}
			break;
		case 31://shadow, img
			if(nightmode)
			{
				setBackgroundResource(R.drawable.ui_bg_imgtxt_shadow_dark);
				setTextColor(getResources().getColor(R.color.ui_image_notify_text));
			}
			else
			{
				setBackgroundResource(R.drawable.ui_bg_imgtxt_shadow_blue);
				setTextColor(getResources().getColor(R.color.ui_image_notify_blue));
			}
			break;
		case 5://slide
			if(nightmode)
				setTextColor(getResources().getColor(R.drawable.ui_slidemenu_title_text_night));
			else
				setTextColor(getResources().getColor(R.drawable.ui_slidemenu_title_text));
			break;
		case 6://slide-arr-first
		{
			// Night mode and the skinless day mode use fixed drawables. Only a skinned day mode
			// builds a normal/pressed state drawable from the skin's images.
			if(nightmode){
				setBackgroundResource(R.drawable.btn_btmbar_first_day_light);
			}
			else if(skinless){
				setBackgroundResource(R.drawable.btn_btmbar_first_day_element);
			}
			else{	
				Drawable drawableNOR, drawablePRESS;
				// Each loadDrawable call gets both a skin image name under skinsPath and the
				// resource id of the matching built-in image.
				drawableNOR = CacheManager.getInstance().loadDrawable(context, skinsPath,"btn_btmbar_first_day_nor", R.drawable.btn_btmbar_first_day_nor);
				drawablePRESS = CacheManager.getInstance().loadDrawable(context, skinsPath,"btn_btmbar_first_day_press", R.drawable.btn_btmbar_first_day_press);
				setBackgroundDrawable(AppHelper.createStateDrawable(drawableNOR, drawablePRESS, null));
			}
			break;
		}
		case 7://slide-arr-pre
		{
			if(nightmode){
				setBackgroundResource(R.drawable.btn_btmbar_pre_day_light);
			}
			else if(skinless){
				setBackgroundResource(R.drawable.btn_btmbar_pre_day_element);
			}
			else{	
				Drawable drawableNOR, drawablePRESS;
				// The skin image names here spell out "previous", while the skinless branch's
				// resource uses "pre".
				drawableNOR = CacheManager.getInstance().loadDrawable(context, skinsPath,"btn_btmbar_previous_day_nor", R.drawable.btn_btmbar_previous_day_nor);
				drawablePRESS = CacheManager.getInstance().loadDrawable(context, skinsPath,"btn_btmbar_previous_day_press", R.drawable.btn_btmbar_previous_day_press);
				setBackgroundDrawable(AppHelper.createStateDrawable(drawableNOR, drawablePRESS, null));
			}
			break;
		}
		case 8://slide-month
		{
			// The month tab ignores the skin setting and picks only by night mode.
			if(nightmode){
				setBackgroundResource(R.drawable.ui_cal_tab_month_night);
				setTextColor(getResources().getColor(R.drawable.ui_cal_tab_month_text_night));
			}
			else{
				setBackgroundResource(R.drawable.ui_cal_tab_month);
				setTextColor(getResources().getColor(R.drawable.ui_cal_tab_month_text));
			}
			break;
		}
		case 9://slide-arr-next
		{
			if(nightmode){
				setBackgroundResource(R.drawable.btn_btmbar_next_day_light);
			}
			else if(skinless){
				setBackgroundResource(R.drawable.btn_btmbar_next_day_element);
			}
			else{	
				Drawable drawableNOR, drawablePRESS;
				drawableNOR = CacheManager.getInstance().loadDrawable(context, skinsPath,"btn_btmbar_next_day_nor", R.drawable.btn_btmbar_next_day_nor);
				drawablePRESS = CacheManager.getInstance().loadDrawable(context, skinsPath,"btn_btmbar_next_day_press", R.drawable.btn_btmbar_next_day_press);
				setBackgroundDrawable(AppHelper.createStateDrawable(drawableNOR, drawablePRESS, null));
			}
			break;
		}
		case 10://slide-arr-last
		{
			if(nightmode){
				setBackgroundResource(R.drawable.btn_btmbar_last_day_light);
			}
			else if(skinless){
				setBackgroundResource(R.drawable.btn_btmbar_last_day_element);
			}
			else{	
				Drawable drawableNOR, drawablePRESS;
				drawableNOR = CacheManager.getInstance().loadDrawable(context, skinsPath,"btn_btmbar_last_day_nor", R.drawable.btn_btmbar_last_day_nor);
				drawablePRESS = CacheManager.getInstance().loadDrawable(context, skinsPath,"btn_btmbar_last_day_press", R.drawable.btn_btmbar_last_day_press);
				setBackgroundDrawable(AppHelper.createStateDrawable(drawableNOR, drawablePRESS, null));
			}
			break;
		}
		case 11:
			// Text color only; no background is set for this role.
			if(nightmode)
				setTextColor(getResources().getColor(R.drawable.ui_slidemenu_title_night));
			else
				setTextColor(getResources().getColor(R.drawable.ui_slidemenu_title));
			break;
		}
        
	}
}
