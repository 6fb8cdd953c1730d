/*
 * Holds a primary and an accent colour. loadColors first reads both from AppHelper. If either
 * comes back as the marker 0x1000000, it parses a colour config file with ConfigXmlParser,
 * converts the file's label and hint with Color.parseColor, and saves the results back through
 * AppHelper.
 */
package com.jalrelia.model;

import android.content.Context;
import android.graphics.Color;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.ConfigXmlParser;

import java.io.File;
import java.io.FileInputStream;

public final class ThemeColors
  {
    /**
     * 0x1000000 is the value loadColors treats as "not set".
     */
    private int primaryColor = 0x1000000;
    private int accentColor = 0x1000000;
    
    public int getPrimaryColor()
    {
      return primaryColor;
    }
    
    public void setPrimaryColor(int color)
    {
      this.primaryColor = color;
    }
    
    public void loadColors(Context context,String path,String file){
    	primaryColor=AppHelper.getNavTextColor(context);
	    accentColor=AppHelper.getTitleTextColor(context);
	    // Any failure, such as a missing file or a string Color.parseColor rejects, is caught and
	    // printed. If the accent string fails after the primary one parsed, primaryColor has
	    // already changed but neither value is saved.
	    if (primaryColor == 0x1000000 || accentColor == 0x1000000){
	    	try (FileInputStream in = new FileInputStream(new File(path,file))) {
				ConfigXmlParser parser = new ConfigXmlParser();
				ForumItem configItem = parser.parseColorConfig(in);
				if (configItem != null && configItem.getLabel() != null && configItem.getHint() != null){
					primaryColor=Color.parseColor(configItem.getLabel());
					accentColor=Color.parseColor(configItem.getHint());
					AppHelper.setNavTextColor(context,primaryColor);
					AppHelper.setTitleTextColor(context,accentColor);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
	    }
    }

    public int getAccentColor()
    {
      return accentColor;
    }

    public void setAccentColor(int color)
    {
      this.accentColor = color;
    }
  }
