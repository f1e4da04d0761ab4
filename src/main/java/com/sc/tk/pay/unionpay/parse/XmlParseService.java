package com.sc.tk.pay.unionpay.parse;

import java.io.InputStream;

public class XmlParseService implements IXmlParseService{

	public Object getByParseXml(InputStream is, Class objectClass, int type) throws Exception {
		return null;
	}

	public Object getByParseXml(InputStream is, Class objectClass)
			throws Exception {
		return null;
	}

}
