/*
 * Bean for a forum-list row: name, description, summary and URL text, an icon Drawable,
 * visibility, selection and enabled flags, a position, and two colour strings. ThemeColors reads
 * the colour strings when parsing a colour config. Its tag field is separate from BaseItem's
 * private tag field.
 */
package com.jalrelia.model;

import android.graphics.drawable.Drawable;

public final class ForumItem extends BaseItem {
	private String name;
	private String description;
	private String summary;
	private String url;
	private Drawable icon;
	private String tag;
	private boolean visible;
	private int position;
	private boolean selected;
	private String label;
	private String hint;
	private boolean enabled;
	
	/**
	 * The three flags start false and position starts at 0. label and hint start empty, while the
	 * other strings and the icon stay null.
	 */
	public ForumItem() {
		visible = false;
		enabled = false;
		selected = false;
		position = 0;
		label = "";
		hint = "";
	}
	
	public String getLabel(){
		return label;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setIcon(Drawable drawable) {
		icon = drawable;
	}
	
	/**
	 * ThemeColors passes label to Color.parseColor as the primary colour, so it must be a colour
	 * string that method accepts, such as "#RRGGBB".
	 */
	public void setLabel(String labelColor)
    {
      this.label = labelColor;
    }

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public String getHint()
    {
      return hint;
    }
	
	/**
	 * ThemeColors parses hint as the accent colour with Color.parseColor.
	 */
	public void setHint(String hintColor)
    {
      this.hint = hintColor;
    }

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getPosition() {
		return position;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getSummary() {
		return summary;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTag() {
		return tag;
	}

	public boolean isVisible() {
		return visible;
	}
}
