/*
 * Sends blocking HTTP POST requests with Apache HttpClient and returns the response body as a
 * string. getAdData posts with no body and 30-second timeouts, while getJsonData form-encodes
 * parallel name/value arrays and waits up to 200 seconds. Each call builds its own client and
 * shuts its connection manager down in finally, so the two methods share no state. A non-200
 * status gives an empty string from both. On a caught exception getAdData also returns empty, but
 * getJsonData returns "0".
 */
package com.sc.tk.net;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*
 * 获取服务器数据
 * */
public class ApplyNetData
{
	private static final String TAG="ApplyNetData";

	/*
     * 从服务器获取广告信息
     * */
    public static String getAdData(String url)
    {
    	//获取网络请求对象，使用它来发送网络请求
	    String jsonString = "";
	    HttpClient httpClient= new DefaultHttpClient();
	    // The parameters are in milliseconds, so 30 * 1000 gives 30 seconds for both the read
	    // timeout and the connect timeout.
	    httpClient.getParams().setIntParameter("http.socket.timeout", 30 * 1000);
	    httpClient.getParams().setIntParameter("http.connection.timeout", 30 * 1000);
	    
	    HttpPost httpPost;
	    HttpResponse httpResponse;
	    
		httpPost = new HttpPost(url);
		try
		{
			httpResponse = httpClient.execute(httpPost);
			//获取状态码
			int state = httpResponse.getStatusLine().getStatusCode();
			// Any other status, such as 404 or 500, leaves jsonString empty, the same result a
			// caught exception gives here.
			if(state == 200)
			{
				HttpEntity httpEntity = httpResponse.getEntity();
				jsonString = EntityUtils.toString(httpEntity);
				Log.i(TAG,"jsonString");
			}
		}
		catch (ClientProtocolException e)
		{

			Log.e(TAG, "请求网络协议异常");
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e1)
		{

			Log.e(TAG, "编码异常");
			e1.printStackTrace();
		}
		catch (IOException e2)
		{

			Log.e(TAG, "网络IO异常");
			e2.printStackTrace();
		}
		finally
		{
			// Runs after success and after every caught exception, releasing the client's
			// connections before the string is returned.
			httpClient.getConnectionManager().shutdown();
		}
		Log.i(TAG, jsonString);
		return jsonString;
    }
    
    /*
     * 获取json格式的返回值
     *返回类型：json字符串
     * */
    public static String getJsonData(String url, String[] name, String[] value)
    {
    	//获取网络请求对象，使用它来发送网络请求
	    String jsonString = "";
	    HttpClient httpClient= new DefaultHttpClient();
	    httpClient.getParams().setIntParameter("http.socket.timeout", 200 * 1000);
	    httpClient.getParams().setIntParameter("http.connection.timeout", 200 * 1000);
	    
	    // name and value are read in parallel by index, so value needs at least name.length
	    // entries. If either array is null, the request is sent with an empty form.
	    List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if(name != null && value != null)
		{
			for(int i = 0; i < name.length;i++)
			{
				BasicNameValuePair nvPair = new BasicNameValuePair(name[i],value[i]);
				list.add(nvPair) ;
			}
		}
	    
	    HttpPost httpPost;
	    HttpResponse httpResponse;
	    
		httpPost = new HttpPost(url);
		try
		{
			// The pairs are form-encoded as UTF-8.
			HttpEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
			httpPost.setEntity(entity);
			httpResponse = httpClient.execute(httpPost);
			//获取状态码
			int state = httpResponse.getStatusLine().getStatusCode();
			if(state == 200)
			{
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				byte[] readby=new byte[2048];
				ByteArrayOutputStream bs=new ByteArrayOutputStream();
				Environment.getExternalStorageDirectory();
				int c;
				// Copies the body in 2048-byte chunks until read returns -1 at end of stream.
				while((c=is.read(readby)) != -1)				
				{					
					bs.write(readby, 0, c);					
				}		
				bs.flush();
				byte bj[];				
				bj=bs.toByteArray();	
				// Decodes the bytes with the platform default charset, not with any charset the
				// response declares.
				jsonString = new String(bj);
				if(is!=null)
				{
					is.close();	
				}
				if(bs!=null)
				{
					bs.close();	
				}
				
			}
		}
		catch (ClientProtocolException e)
		{
			// "0" marks a failed request, which callers can tell apart from the empty string left
			// by a non-200 status.
			jsonString = "0";
			Log.e(TAG, "请求网络协议异常");
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e1)
		{
			jsonString = "0";
			Log.e(TAG, "编码异常");
			e1.printStackTrace();
		}
		catch (IOException e2)
		{
			jsonString = "0";
			Log.e(TAG, "网络IO异常");
			e2.printStackTrace();
		}
		catch (Exception e3)
		{
			jsonString = "0";
			Log.e(TAG, "异常");
			e3.printStackTrace();
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return jsonString;
    }
}
