/*
 * Contract for building an instance of a given class from an XML stream.
 */
package com.alrovia.tk.pay.unionpay.parse;

import java.io.InputStream;

public interface IXmlParseService {

	public Object getByParseXml(InputStream inStream, @SuppressWarnings("rawtypes") Class object) throws Exception;
	/**
	 * The start argument selects which element depth supplies property values.
	 */
	public Object getByParseXml(InputStream inStream, @SuppressWarnings("rawtypes") Class object, int start) throws Exception; 
}
