/*
 * Fills a bean from XML by reflection. parse walks the pull events and creates an instance at the
 * tag named like the class's simple name. It passes each later tag's name and text to fillFields,
 * which calls the matching String setter. It returns null if that tag never appears.
 */
package com.unicom.wounipaysms.xml;

import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;

public class BeanXmlParser {
	// srcField[0] is the field name, srcField[1] the value passed to its setter
	static private void fillFields(Object dest, String srcField[]) {
		// getFields sees public fields only. The tag must equal the field name exactly, case
		// included. A missing setter is only printed.
		Field destFields[] = dest.getClass().getFields();
		for (Field f : destFields) {
			if (f.getName().equals(srcField[0])&&srcField[1]!=null) {
				try {
					dest.getClass().getMethod(
							"set"+f.getName().substring(0, 1).toUpperCase()+f.getName().substring(1),
							String.class).invoke(dest, srcField[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	static public Object parse(Class<?> clz, InputStream stream) {
		Object parsedObject = null;
		try {
			// 获得pull解析器对象
			XmlPullParser parser = Xml.newPullParser();
			// 指定解析的文件和编码格式
			parser.setInput(stream, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 文档开始事件
					break;
				case XmlPullParser.START_TAG:// 标签的开始事件，可以获取标签的名称，取值
					String name = parser.getName();
					// A repeated root tag creates a fresh instance and drops what was filled
					// before.
					if (name.equals(clz.getSimpleName())) {
						parsedObject = clz.newInstance();
					}
					clz.getSimpleName();
					if (parsedObject != null && !name.equals(clz.getSimpleName())) {
						fillFields(parsedObject, new String[]{name, parser.nextText()});
					}
					break;
				case XmlPullParser.END_TAG:// 标签的结束事件
					// 最后一个标签结束，返回数据
					if (parser.getName().equals(clz.getSimpleName())) {
						// E.g. <GetMessageRsp><status>0</status></GetMessageRsp> returns a
						// GetMessageRsp whose status is "0".
						return parsedObject;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parsedObject;
	}
}
