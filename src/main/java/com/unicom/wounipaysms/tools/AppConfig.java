/*
 * Holds static configuration: service endpoints, fixed code strings and a table mapping two-digit
 * keys to port numbers. It also holds static cached fields that start out empty.
 */
package com.unicom.wounipaysms.tools;

import java.util.HashMap;

public class AppConfig {
	
	/**
	 * Each service URL ends with '?', so a string from HttpRequester.buildQueryString can be
	 * appended directly for GET requests.
	 */
	public static String SERVICE_URL_PRIMARY = "http://203.0.113.10:9098/servicedata.do?";
	public static String SERVICE_URL_UNIPAY = "http://pay.service.example:9055/servicedata.do?";
	public static String SERVICE_URL_BACKUP = "http://203.0.113.20:8089/servicedata.do?";
	public static String WEB_URL = "http://web.service.example/";
	public static String THIRD_FEE_URL = "http://gateway.service.example/smscharge/rest/openread/thirdfee/";
	public static String CHANNEL_TYPE = "11";
	public static String TEST_SERVICE_URL = "http://10.118.15.19:8088/servicedata.do?";

	
	public static String DEFAULT_CODE = "123456";
	public static String FIXED_CODE= "001";
	/**
	 * Filled by an anonymous HashMap subclass whose instance initializer calls put, and several
	 * keys map to the same port string.
	 */
	private static HashMap<String,String> SP_PORT_MAP = new HashMap<String,String>(){{
		put("21", "106000000001");
		put("23", "106000000001");
		put("37", "106000000002");
		put("18", "106000000003");
		put("00", "106000000004");
		put("94", "106000000004");
		put("27", "106000000005");
		put("34", "106000000006");
		put("44", "106000000007");
	}};
	public static String SMS_PORT_DEFAULT = "106000000000";
	
	
	
	/**
	 * These cached fields are static, so one copy is shared across the whole process; they start
	 * as empty strings, zero or false.
	 */
	private static String cachedMerchantId = "";
	private static String cachedMerchantName="";
	private static String cachedOrderId ="";
	private static String cachedToken = ""; 
	private static boolean debugEnabled = false;
	private static String cachedPhone = "";
	private static String cachedChannel ="";
	private static String cachedSession ="";
	private static String DEFAULT_PHONE = "00000000000";
	private static String cachedReserved1 ="";
	private static String cachedReserved2 ="";
	private static String cachedReserved3 ="";
	private static long cachedTimestamp = 0;
	private static String cachedExtra ="";
	
}
