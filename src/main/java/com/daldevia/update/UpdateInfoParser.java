/*
 * Reads update details from an XML stream with a pull parser, copying the text of the version, url
 * and description elements into one UpdateInfo.
 */
package com.daldevia.update;

import android.util.Xml;

import com.daldevia.model.UpdateInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析服务器上的版本信息 xml
 */
public class UpdateInfoParser {

	public static UpdateInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdateInfo info = new UpdateInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				// nextText reads the element's text. Other tags are skipped, a repeated tag
				// overwrites the earlier value, and a missing tag leaves its field null.
				if ("version".equals(parser.getName())) {
					info.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
