package com.alrovia.wxapi;

import android.text.TextUtils;
import android.util.Xml;

import com.alrovia.bean.OrderBean;
import com.alrovia.util.MD5Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * WeChat Pay's merchant API: the XML bodies of the unified order and the order query, each
 * signed with the merchant key (WXConstans), posting them, and reading the XML answers.
 */
public class Util {

	private static final String TAG = "WXPay";

	/**
	 * Posts entity as UTF-8 and returns the answer's bytes, or null when the request fails.
	 */
	public static byte[] httpPost(String url, String entity) {
		if (url == null || url.length() == 0 || entity == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new java.net.URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(entity.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			android.util.Log.e(TAG, "httpPost failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The unified order (trade type APP) for the order: its name as body, its number as the
	 * merchant's trade number, its product info as attach, its price in yuan as total_fee in fen.
	 */
	public static String genProductArgs(OrderBean order) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", WXConstans.APP_ID));
		params.add(new BasicNameValuePair("attach", nullToEmpty(order.getOrder_product_info())));
		params.add(new BasicNameValuePair("body", nullToEmpty(order.getName())));
		params.add(new BasicNameValuePair("device_info", nullToEmpty(order.getDevice_info())));
		params.add(new BasicNameValuePair("mch_id", WXConstans.MCH_ID));
		params.add(new BasicNameValuePair("nonce_str", genNonceStr()));
		params.add(new BasicNameValuePair("out_trade_no", nullToEmpty(order.getOrder_number())));
		params.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
		params.add(new BasicNameValuePair("total_fee", toFen(order.getOrder_price())));
		params.add(new BasicNameValuePair("trade_type", "APP"));
		params.add(new BasicNameValuePair("sign", genSign(params)));
		return toXml(params);
	}

	/**
	 * The order query for the merchant trade number orderNo under the merchant mchId.
	 */
	public static String genOrderQueryArgs(String orderNo, String mchId) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", WXConstans.APP_ID));
		params.add(new BasicNameValuePair("mch_id", mchId));
		params.add(new BasicNameValuePair("nonce_str", genNonceStr()));
		params.add(new BasicNameValuePair("out_trade_no", nullToEmpty(orderNo)));
		params.add(new BasicNameValuePair("sign", genSign(params)));
		return toXml(params);
	}

	public static String genOrderQueryArgs(OrderBean order) {
		return genOrderQueryArgs(order.getOrder_number(), WXConstans.MCH_ID);
	}

	/**
	 * The elements under the root of an XML answer as name to text; empty when it cannot be read.
	 */
	public static Map<String, String> decodeXml(String content) {
		Map<String, String> xml = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			int depth = 0;
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					depth++;
					if (depth == 2) {
						String name = parser.getName();
						xml.put(name, parser.nextText());
						depth--;
					}
				} else if (event == XmlPullParser.END_TAG) {
					depth--;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "decodeXml failed: " + e.getMessage());
		}
		return xml;
	}

	public static String genNonceStr() {
		Random random = new Random();
		return MD5Util.md5To32(String.valueOf(random.nextInt(10000)) + System.nanoTime());
	}

	/** Seconds since 1970. */
	public static long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The MD5 signature, in capitals, of "k1=v1&k2=v2&...&key=API_KEY" over the parameters in
	 * their order.
	 */
	public static String genSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			sb.append(p.getName()).append('=').append(p.getValue()).append('&');
		}
		sb.append("key=").append(WXConstans.API_KEY);
		return MD5Util.md5To32(sb.toString()).toUpperCase();
	}

	private static String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (NameValuePair p : params) {
			sb.append('<').append(p.getName()).append('>');
			sb.append(TextUtils.htmlEncode(String.valueOf(p.getValue())));
			sb.append("</").append(p.getName()).append('>');
		}
		sb.append("</xml>");
		return sb.toString();
	}

	private static String toFen(String yuan) {
		try {
			return String.valueOf(Math.round(Double.parseDouble(yuan) * 100));
		} catch (Exception e) {
			return "0";
		}
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
