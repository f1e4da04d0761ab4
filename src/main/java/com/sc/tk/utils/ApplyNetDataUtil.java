/*
 * Sends HTTP POST requests with Apache HttpClient and returns the response body as a string. Each
 * public static method builds its own DefaultHttpClient, sets connect and read timeouts, and may
 * attach URL-encoded form fields. It reads the body only when the status is 200, and any other
 * status leaves the initial empty string. The connection manager is shut down in a finally block,
 * so calls share no client or connection state. Every method except getLoginData catches protocol
 * and I/O failures, prints them and returns the empty string, while getLoginData lets them reach
 * the caller.
 */
package com.sc.tk.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApplyNetDataUtil {
	/**
	 * Log tag used by getFirstLevelData, getLoginData and getRigisterData; getJsonData and
	 * getHtmlData pass the same text as a literal instead.
	 */
	private static final String TAG = "ApplyNetDataUtil";
	
	
	/**
	 * Posts to url with no request entity and returns the decoded body, or "" when the status is
	 * not 200 or a caught exception occurs.
	 */
	public static String getFirstLevelData(String url,String typeName,String typeId){
		String jsonString = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		
		// Socket read timeout and connect timeout are both 30000 ms, so a stalled server ends the
		// call with an IOException after about 30 seconds rather than waiting without limit.
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
		HttpPost httpPost = new HttpPost(url);
		
		try{
	    	httpResponse = httpClient.execute(httpPost);
	    	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
	    		HttpEntity httpEntity = httpResponse.getEntity();
	    		// EntityUtils.toString reads the whole entity and decodes it with the charset from
	    		// the Content-Type header, falling back to ISO-8859-1 when none is given.
	    		jsonString = EntityUtils.toString(httpEntity);
	    		Log.i(TAG, "jsonString");
	    	}
	    } catch (ClientProtocolException e){
			Log.e(TAG, "ClientProtocolException");
	    	e.printStackTrace();
	    } catch (UnsupportedEncodingException e){
			Log.e(TAG, "UnsupportedEncodingException");
			e.printStackTrace();
	    } catch (IOException e){
			Log.e(TAG, "IOException");
	    	e.printStackTrace();
	    } finally {
	    	// Shutting down in finally releases the connection whether the body was read, the
	    	// status was not 200, or an exception was thrown; a shut-down client cannot be reused,
	    	// so each method creates its own.
	    	httpClient.getConnectionManager().shutdown();
	    }
		// Runs on every path, so it logs an empty string after a failure or a non-200 status.
		Log.i(TAG, jsonString);
		return jsonString;
	}
	
	/**
	 * 根据参数和服务器地址，获取前台显示内容，通过post方式传输
	 * @param URL
	 * @param type
	 * @param id
	 * @return
	 */
	public static String getJsonData(String URL,String type,String id){
		String jsonString = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		//设置链接超时和获取数据超时均为30秒
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
		
		// The request body is the single form field named id; for id "42" the encoded entity is
		// id=42.
		NameValuePair typeName = new BasicNameValuePair("id",id);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(typeName);
		
		HttpPost httpPost = new HttpPost(URL);
		try {
			// Without a charset argument UrlEncodedFormEntity encodes values with the library's
			// default charset, unlike getLoginData and getRigisterData, which pass UTF-8; an
			// UnsupportedEncodingException from here is caught below.
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(nvps);
			httpPost.setEntity(requestHttpEntity);
			
			httpResponse = httpClient.execute(httpPost);
			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	            InputStream is = httpResponse.getEntity().getContent();
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            byte[] by = new byte[1024];
	            int count = -1;
	            // read returns up to 1024 bytes per call and -1 at end of stream, and only count
	            // bytes are copied so a short final read adds no stale bytes; a 2500-byte body is
	            // copied as 1024, 1024 and 452 bytes before the loop stops.
	            while ((count = is.read(by)) != -1){
	           	 bos.write(by, 0, count);
	            	 bos.flush();
	            }
	            byte[] data = bos.toByteArray();
	            // new String(byte[]) decodes with the platform default charset, not the charset
	            // the response declares.
	            jsonString = new String(data);
	            if (is != null){
	            	// The streams are closed only when reading completes; if read throws,
	            	// releasing the connection is left to the shutdown in finally.
	            	is.close();
	            }
	            if (bos != null){
	            	bos.close();
	            }
			}
		} catch (ClientProtocolException e){
			Log.e("ApplyNetDataUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u042d\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e){
			Log.e("ApplyNetDataUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (IOException e){
			Log.e("ApplyNetDataUtil", "\ufffd\ufffd\ufffd\ufffdIO\ufffd\ucce3");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// An empty result means a non-200 status, a caught exception or an empty body; callers
		// cannot tell these apart from the value alone.
		return jsonString;
	}
	/**
	 * 根据参数和服务器地址，获取前台显示内容，通过post方式传输
	 * @param URL
	 * @param type 需要传递的参数名数组
	 * @param param 需要传递的参数值数组
	 * @return
	 */
	public static String getData(String URL,String[] type,String[] param){
		String htmlString = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		//设置链接超时和获取数据超时均为30秒
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Pairs type[i] with param[i] in order; param needs at least type.length entries or an
		// ArrayIndexOutOfBoundsException is thrown here, outside the try, and extra param entries
		// are ignored. For type {"a","b"} and param {"1","2"} the body is a=1&b=2, and an empty
		// type array gives an empty body.
		for(int i=0; i<type.length; i++){
			nvps.add(new BasicNameValuePair(type[i], param[i]));
		}
		
		HttpPost httpPost = new HttpPost(URL);
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(nvps);
			httpPost.setEntity(requestHttpEntity);
			
			httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	            InputStream is = httpResponse.getEntity().getContent();
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            byte[] by = new byte[1024];
	            int count = -1;
	            while ((count = is.read(by)) != -1){
	           	 bos.write(by, 0, count);
	            	 bos.flush();
	            }
	            byte[] data = bos.toByteArray();
	            htmlString = new String(data);
	            if (is != null){
	            	is.close();
	            }
	            if (bos != null){
	            	bos.close();
	            }
			}
		} catch (ClientProtocolException e){
			// No log call is made here; each failure only prints its stack trace and leaves "" as
			// the result.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return htmlString;
	}
	
	/**
	 * 根据参数和服务器地址，获取前台显示内容，通过post方式传输
	 * @param URL
	 * @param type
	 * @param param
	 * @return
	 */
	public static String getHtmlData(String URL,String type,String param){
		String htmlString = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		//设置链接超时和获取数据超时均为30秒
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
		
		// Only param is sent, as the value of the form field named type; for param "news" the body
		// is type=news.
		NameValuePair typeName = new BasicNameValuePair("type",param);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(typeName);
		
		HttpPost httpPost = new HttpPost(URL);
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(nvps);
			httpPost.setEntity(requestHttpEntity);
			
			httpResponse = httpClient.execute(httpPost);
			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	            InputStream is = httpResponse.getEntity().getContent();
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            byte[] by = new byte[1024];
	            int count = -1;
	            while ((count = is.read(by)) != -1){
	           	 bos.write(by, 0, count);
	            	 bos.flush();
	            }
	            byte[] data = bos.toByteArray();
	            htmlString = new String(data);
	            if (is != null){
	            	is.close();
	            }
	            if (bos != null){
	            	bos.close();
	            }
	            System.out.println(""+htmlString);
			}
		} catch (ClientProtocolException e){
			Log.e("ApplyNetDataUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u042d\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e){
			Log.e("ApplyNetDataUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (IOException e){
			Log.e("ApplyNetDataUtil", "\ufffd\ufffd\ufffd\ufffdIO\ufffd\ucce3");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return htmlString;
	}
	
	/**
	 * Uses 20-second timeouts and declares its exceptions, so protocol and I/O errors reach the
	 * caller, after the shutdown in finally when they arise inside the try.
	 */
	public static String getLoginData(String URL,String[] type,String[] param) throws ClientProtocolException, IOException{
		String htmlString = "";
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("charset", "UTF-8");
        //设置超时
        HttpConnectionParams.setConnectionTimeout(httpParams,20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for(int i=0; i<type.length; i++){
			nvps.add(new BasicNameValuePair(type[i], param[i]));
		}
		
		HttpPost httpPost = new HttpPost(URL);
		// The entity is built before the try, so an exception here propagates without the finally
		// shutdown running.
		HttpEntity requestHttpEntity = new UrlEncodedFormEntity(nvps,"UTF-8");
		httpPost.setEntity(requestHttpEntity);
		
		try {
		HttpResponse httpResponse = httpClient.execute(httpPost);
		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            InputStream is = httpResponse.getEntity().getContent();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] by = new byte[1024];
            int count = -1;
            while ((count = is.read(by)) != -1){
           	 bos.write(by, 0, count);
            	 bos.flush();
            }
            byte[] data = bos.toByteArray();
            // Decodes explicitly as UTF-8, matching the UTF-8 form encoding, instead of using the
            // platform default charset.
            htmlString = new String(data,"UTF-8");
            
            Log.i(TAG,htmlString);
            if (is != null){
            	is.close();
            }
            if (bos != null){
            	bos.close();
            }
		}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return htmlString;
	}
	
	/**
	 * 用于注册，获取服务器返回的数据
	 * @param URL 服务器地址
	 * @param username 用户名
	 * @param password 密码
	 * @param e_mail 邮箱
	 * @return
	 */
	public static String getRigisterData(String URL,String username,String password,String e_mail){
		String htmlString = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		//设置链接超时和获取数据超时均为30秒
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
		
		NameValuePair user = new BasicNameValuePair("username",username);
		NameValuePair pass = new BasicNameValuePair("password", password);
		NameValuePair mail = new BasicNameValuePair("e_mail",e_mail);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(user);
		nvps.add(pass);
		nvps.add(mail);
		HttpPost httpPost = new HttpPost(URL);
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
			httpPost.setEntity(requestHttpEntity);
			
			httpResponse = httpClient.execute(httpPost);
			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	            InputStream is = httpResponse.getEntity().getContent();
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            byte[] by = new byte[1024];
	            int count = -1;
	            while ((count = is.read(by)) != -1){
	           	 bos.write(by, 0, count);
	            	 bos.flush();
	            }
	            byte[] data = bos.toByteArray();
	            htmlString = new String(data);
	            if (is != null){
	            	is.close();
	            }
	            if (bos != null){
	            	bos.close();
	            }
	            // Reached only on a 200 status, so failures are logged solely by the catch blocks
	            // below.
	            Log.i(TAG, "getRigisterData : "+htmlString);
			}
		} catch (ClientProtocolException e){
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u042d\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e){
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
			e.printStackTrace();
		} catch (IOException e){
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffdIO\ufffd\ucce3");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return htmlString;
	}
}
