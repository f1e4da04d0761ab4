/*
 * Builds an object from XML by reflection. It creates the given class through its no-argument
 * constructor and, for each matching element, calls the public String setter named after that
 * element. The two-argument form reads the root's direct children.
 */
package com.alrovia.tk.pay.unionpay.parse;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

public class XmlParseService implements IXmlParseService {

	@Override
	public Object getByParseXml(InputStream inStream, @SuppressWarnings("rawtypes") Class object)
			throws Exception {
		return getByParseXml(inStream, object, 1);
	}

	/**
	 * Each element at depth start (the root is depth 0) whose name matches a String setter of
	 * object fills that property with its text.
	 */
	@Override
	public Object getByParseXml(InputStream inStream, @SuppressWarnings("rawtypes") Class object, int start)
			throws Exception {
		Object result = object.newInstance();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && parser.getDepth() - 1 == start) {
				String name = parser.getName();
				// nextText needs a text-only element and leaves the parser on its end tag. An
				// element with child elements makes it throw.
				String text = parser.nextText();
				set(result, name, text);
			}
			event = parser.next();
		}
		return result;
	}

	private static void set(Object target, String name, String value) {
		if (name == null || name.length() == 0) {
			return;
		}
		// For example, element merchantId maps to setMerchantId. Elements with no such setter are
		// skipped, and other reflection errors are printed while parsing goes on.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			Method m = target.getClass().getMethod(setter, String.class);
			m.invoke(target, value);
		} catch (NoSuchMethodException e) {
			// 报文中对象没有的字段不处理
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
