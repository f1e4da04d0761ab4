package com.alrovia.tk.pay.unionpay.parse;

import java.io.InputStream;

public class XmlParseService implements IXmlParseService {
	
	@Override
	public Object getByParseXml(InputStream inStream, @SuppressWarnings("rawtypes") Class object)
			throws Exception {
		return null;
	}
	
	@Override
	public Object getByParseXml(InputStream inStream, @SuppressWarnings("rawtypes") Class object, int start)
			throws Exception {
		return null;
	}
}
