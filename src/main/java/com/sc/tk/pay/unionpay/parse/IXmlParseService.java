package com.sc.tk.pay.unionpay.parse;

import java.io.InputStream;

public interface IXmlParseService {

	public Object getByParseXml(InputStream is, Class objectClass) throws Exception;

	public Object getByParseXml(InputStream is, Class objectClass, int type) throws Exception;
}
