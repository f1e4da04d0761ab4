package com.alrovia.tk.pay.unionpay;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import com.alrovia.tk.pay.unionpay.parse.XmlParseService;

/**
 * 报文对象与xml互转: 对象的每个有值的String属性(getter)成为根节点下的一个同名子节点
 */
public class XmlTool {

	public static String objectToXml(Object object) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<x:NetworkRequest xmlns:x=\"http://www.payeco.com\" xmlns:xsi=\"http://www.w3.org\">");
		for (Method m : object.getClass().getMethods()) {
			String name = m.getName();
			if (!name.startsWith("get") || name.length() <= 3 || m.getParameterTypes().length != 0
					|| m.getReturnType() != String.class) {
				continue;
			}
			try {
				String value = (String) m.invoke(object);
				if (value == null) {
					continue;
				}
				String tag = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				sb.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>');
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sb.append("</x:NetworkRequest>");
		return sb.toString();
	}

	/**
	 * xml报文转为对象; start是字段所在节点的层级(根节点为第0层), 解析失败返回null
	 */
	public static Object xmlToObject(String xml, @SuppressWarnings("rawtypes") Class cls, int start) {
		if (xml == null) {
			return null;
		}
		try {
			return new XmlParseService().getByParseXml(new ByteArrayInputStream(xml.getBytes("UTF-8")), cls, start);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
