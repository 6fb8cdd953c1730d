/*
 * Reads an XML configuration stream into one ForumItem by walking pull-parser events. Both methods
 * create the item at a config start tag and fill it from later child tags, so config must come
 * before any tag they read, and each color tag needs a name attribute. parseColorConfig reads only
 * the two known color entries and falls back to opaque white when a value is absent. parseConfig
 * also takes the text of id and title, and passes a missing color value through as null. A second
 * config tag replaces the item, and a stream with no config tag yields null.
 */
package com.jalrelia.cache;

import android.util.Xml;

import com.jalrelia.model.ForumItem;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 配置数据解析类
 */
public final class ConfigXmlParser {

	/**
	 * 解析颜色配置信息
	 *
	 * @param is 解析流
	 * @return 配置项
	 */
	public static ForumItem parseColorConfig(InputStream is)
		throws IOException, XmlPullParserException {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		ForumItem item = null;
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals("config")) {
						item = new ForumItem();
					} else if (xmlPullParser.getName().equals("color")) {
						String key = xmlPullParser.getAttributeValue(null, "name");
						String value;
						// Only the names nav_text and top_title_text are used; color tags with any
						// other name are passed over.
						if (key.equals("nav_text")) {
							value = xmlPullParser.getAttributeValue(null, "value");
							if (value == null) {
								value = "#ffffffff";
							}
							item.setLabel(value);
						} else if (key.equals("top_title_text")) {
							value = xmlPullParser.getAttributeValue(null, "value");
							if (value == null) {
								value = "#ffffffff";
							}
							item.setHint(value);
						}
						// This call steps past the color element's next event, which is its body
						// or its end tag, before the loop advances again. XML always places at
						// least an end tag there, so no following start tag is skipped.
						eventType = xmlPullParser.next();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
			}
			eventType = xmlPullParser.next();
		}
		return item;
	}


	/**
	 * 解析配置信息
	 *
	 * @param is 解析流
	 * @return 配置项
	 */
	public static ForumItem parseConfig(InputStream is)
		throws IOException, XmlPullParserException {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		ForumItem item = null;
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals("config")) {
						item = new ForumItem();
					} else if (xmlPullParser.getName().equals("id")) {
						// Moves to the element's text event so that getText returns the body of
						// id; the loop's own next call then leaves it.
						eventType = xmlPullParser.next();
						item.setName(xmlPullParser.getText());
					} else if (xmlPullParser.getName().equals("title")) {
						eventType = xmlPullParser.next();
						item.setTag(xmlPullParser.getText());
					} else if (xmlPullParser.getName().equals("color")) {
						String key = xmlPullParser.getAttributeValue(null, "name");
						if (key.equals("nav_text")) {
							// No default is applied here, unlike parseColorConfig, so a color tag
							// without a value attribute sets null.
							item.setLabel(xmlPullParser.getAttributeValue(null, "value"));
						} else if (key.equals("top_title_text")) {
							item.setHint(xmlPullParser.getAttributeValue(null, "value"));
						}
						eventType = xmlPullParser.next();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
			}
			eventType = xmlPullParser.next();
		}
		return item;
	}
}
