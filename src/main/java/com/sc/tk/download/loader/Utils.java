/*
 * Download helpers that sanitize file names, test for Wi-Fi and ask the user to confirm a download
 * through a static flag. They also parse update manifests, compare two manifests to find changed
 * files, and rewrite HTML so image, video and audio references point at local files. getUpdataList
 * locates a question folder, adding a user-ID level when a login status is stored. It parses
 * update.xml and updatetemp.xml through parseXML and MyHandler, then compares their entries by
 * position.
 */
package com.sc.tk.download.loader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sc.tk.R;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.XMLBean;
import com.sc.tk.store.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Utils {
	private static final String tag = "Utils";
	
	/**
	 * Set only by the confirm button in isDownload; nothing in this class resets it.
	 */
	public static boolean IS_DOWNLOAD = false;
	
	private static final char noFileName[] = new char[] {'?', '\\', ':', '*', '?', '"', '<', '>','|', '/'};  // 非法字符
	
	/**
	 * Each listed character becomes '_', so "a/b:c" becomes "a_b_c". A null path throws.
	 */
	public static String replaceIllegalityChar(String path){
		for (int i = 0; i < noFileName.length; i++) {
			char element = noFileName[i];
			path = path.replace(element, '_');
		}
		return path;
	}
	
	
	/**
	 * 描述 isWifiConnect跟网络类型
	 * @param pContext 代入参数：Context
	 * @return 返回参数：是否为wifi连接
	 */
	public static boolean isWifiConnect(Context pContext) {
		// Returns true only when the active network's type name equals "wifi", ignoring case. Any
		// exception is logged and gives false.
		boolean result = false;
		ConnectivityManager connMgr = null;
		NetworkInfo networkInfo = null;
		try {
			connMgr = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				networkInfo = connMgr.getActiveNetworkInfo();
				//判断能够连接到网络
				if (networkInfo != null) {
					if ("wifi".equalsIgnoreCase(networkInfo.getTypeName())) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.d("isWifiConnect error", e.toString());
		}
		return result;
	}
	
	/**
	 * Shows the dialog and returns at once, so IS_DOWNLOAD changes later and only if the user
	 * confirms. Cancel leaves it unchanged.
	 */
	public static void isDownload(Context context){
		Resources res = context.getResources();
		new AlertDialog.Builder(context)
		.setTitle(res.getString(R.string.alert))
		.setMessage(res.getString(R.string.download_alert))
		.setPositiveButton(res.getString(R.string.submit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked OK */
				IS_DOWNLOAD = true;
				dialog.dismiss();
			}
		})
		.setNegativeButton(res.getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel */
				dialog.dismiss();
			}
		})
		.show();
	}
	
	
	/**
	 * 解析xml，返回其中的文件列表
	 * @param inputStream
	 */
	public static List<XMLBean> parseXML(InputStream inputStream){
		MyHandler mHandler = new MyHandler();
		try {
			javax.xml.parsers.SAXParserFactory sf = javax.xml.parsers.SAXParserFactory.newInstance();
			// MyHandler matches elements by localName, which a parser fills only when namespace aware.
			sf.setNamespaceAware(true);
			javax.xml.parsers.SAXParser parser = sf.newSAXParser();
			XMLReader reader;
			reader = parser.getXMLReader();
			try {
				// Keeps the parser from loading external entity content referenced in the
				// document. A parser that rejects these features still parses.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// 解析器不支持设置这些特性
			}
			reader.setContentHandler(mHandler);
			InputSource inputSource = new InputSource(inputStream);
			reader.parse(inputSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any parse failure, whatever was collected so far is returned; an empty list if no
		// update element was seen.
		return mHandler.list != null ? mHandler.list : new ArrayList<XMLBean>();
	}
	
	/*
	 * 比较update.xml与updatetemp.xml，返回需要更新的文件
	 */
	public static List<XMLBean> getUpdataList(Context context,String questionID) throws FileNotFoundException{
		// With package "p", user "7" and question "42", files are read from ".../p/7/42"; without
		// a stored login status, from ".../p/42".
		String defaultPath = StorageUtil.getDownloadPath(context);
		String url = null;
		if(Preferences.getLoadStatus(context) == null){
			url = defaultPath+"/"+ questionID;
		}else{
			LoginBean bean = Preferences.getUserInfo(context);
			url = defaultPath+"/"+bean.getUserID()+"/"+ questionID;
		}
		File file = new File(url);
		File logFile = new File(file, "/updatetemp.xml");
		List<XMLBean> result = new ArrayList<XMLBean>();
		File currentLogFile =  new File(file, "/update.xml");
		// A missing update.xml throws before the try. A missing updatetemp.xml throws inside it,
		// and finally still closes fis.
		FileInputStream fis = new FileInputStream(currentLogFile);
		
		File logTempFile = new File(file, "/updatetemp.xml");
		FileInputStream tfis = null;
		List<XMLBean> currentList;
		List<XMLBean> tmepList;
		try {
			tfis = new FileInputStream(logTempFile);
			currentList = parseXML(fis);
			tmepList = parseXML(tfis);
		} finally {
			closeQuietly(fis);
			closeQuietly(tfis);
		}
		
		// Entries are matched by index, not by path. With current [v1,v1] and temp [v1,v2,v1], the
		// result is temp[1] and temp[2], because entries past the current list's end are always
		// added.
		for(int i = 0;i<tmepList.size();i++){
			if(i<currentList.size()){
				XMLBean cBean = currentList.get(i);
				XMLBean tBean = tmepList.get(i);
				if(!cBean.getVer().equals(tBean.getVer())){
					result.add(tBean);
				}
			} else{
				XMLBean tBean = tmepList.get(i);
				result.add(tBean);
			}
			
		}
		
		return result;
	}

	/**
	 * A null stream is skipped, and a failure to close is printed, not thrown.
	 */
	private static void closeQuietly(InputStream is) {
		if (is == null) return;
		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 替换图片路径  问题的ID
	 */
	public static String replaceImage(Context context,String id,String content,boolean isUser){
		// Empty content comes back unchanged.
		if(content.equals("")){
			return content;
		}
		String dbFile = "";
		if(isUser){
			LoginBean lbean = Preferences.getUserInfo(context);
			dbFile = StorageUtil.getDownloadPath(context)+"/"+lbean.getUserID()+"/"+id+"/";
		}else{
			dbFile = StorageUtil.getDownloadPath(context)+"/"+id+"/";
		}
		String regex = "src=\"../../images/(.*?)\"";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
		    System.out.println(matcher.group());
		    String match = matcher.group(0);
		    String strr = match.replace("src=\"../../images/", "onclick=\"fun(this)\" src=\"file://"+dbFile);
		    // The matcher scans the original text, so replacements never shift matches. A repeated
		    // match is replaced everywhere on first sight, and later passes change nothing.
		    content = content.replace(match, strr);
		}
		return content;
	}
	public static String replaceVideoPath(Context context,String id,String videoPath){
		String dbFile = "";
		if(Preferences.getLoadStatus(context) == null){
			dbFile = StorageUtil.getDownloadPath(context)+"/"+id+"/";
		}else{
			LoginBean lbean = Preferences.getUserInfo(context);
			dbFile = StorageUtil.getDownloadPath(context)+"/"+lbean.getUserID()+"/"+id+"/";
		}
		int p = videoPath.lastIndexOf("/");
		videoPath = "file://"+dbFile+videoPath.substring(p+1);
		return videoPath;
	}
	
	public static String replaceOffYpPath(Context context,String id,String ypPath){
		String path = null;
		if(ypPath.contains("http://")){
			int st = ypPath.indexOf("http://");
			int end = ypPath.indexOf("\'",st);
			if(end < 0){
				return ypPath;
			}
			path = ypPath.substring(st,end);
			int p = path.lastIndexOf("/");
			path.substring(p+1);
			int as = ypPath.indexOf("<object");
			System.out.println(as);
			int ae = ypPath.indexOf("</object>");
			if(as < 0 || ae < 0){
				return ypPath;
			}
			// 9 is the length of "</object>", so the closing tag is included in the block.
			String toStr = ypPath.substring(as, ae+9);
			String ypPtah = "<img class=\"mp3img\" src=\"file:///android_asset/sound_b.png\" onclick=\"fun2(\'" +
					path+"')\"/>";
			ypPath = ypPath.replace(toStr, ypPtah);
		}
		return ypPath;
	}
	
	public static String replaceOnYpPath(String ypPath){
		// Rewrites the relative sound icon to the app's asset URL.
		ypPath = ypPath.replace("img class=\"mp3img\" src=\"sound_b.png\"", "img class=\"mp3img\" src=\"file:///android_asset/sound_b.png\"");
		return ypPath;
	}
	
	/**
	 * 解析xml
	 */
	public static class MyHandler extends DefaultHandler {
		private final String TAG = "MyHander";
		public final String ELE_ROOT = "update";
		public final String ELE_FILE = "file";
	    public final String ATTR_VER = "ver";
	    public final String ATTR_PATH = "path";
	    
	    private XMLBean bean = null;							//每次解析的当前bean
		private StringBuilder text = new StringBuilder();	//用于临时存放标签中的内容
		/**
		 * Stays null until an update element starts. Each update start clears it, so only the last
		 * update element's files remain.
		 */
		public List<XMLBean> list = null;
		
		public MyHandler() {
			super();
		}

		@Override
		public void startDocument() throws SAXException {
			Log.d(TAG, "Start document...");
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			Log.d(TAG, "End document...");
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			//每扫描到一个ELE标签，就生成对应的一个bean
			if (localName.equalsIgnoreCase(ELE_ROOT)) {
				if (list == null) {		//如果list为空，就创建一个list
					list = new ArrayList<XMLBean>();
				} else {				//如果list已经存在，就清空list
					list.clear();
				}
				return;
			}
			
			if (localName.equalsIgnoreCase(ELE_FILE)) {
				bean = new XMLBean();
				String ver = attributes.getValue(ATTR_VER);
				String path = attributes.getValue(ATTR_PATH);
				// "a\b.png" becomes "a/b.png". A missing path attribute throws here, and parseXML
				// catches it and returns the entries collected so far.
				path = path.replace("\\", "/");
				System.out.println("ver::"+ver);
				System.out.println("path::"+path);
				
				bean.setVer(ver);
				bean.setPath(path);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Reset on every callback, so only the last chunk of characters is kept.
			text.setLength(0);
			//将读取的字符数组追加到Text串中
			text.append(new String(ch, start, length));
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			//跳过根元素
			if (localName.equalsIgnoreCase(ELE_ROOT)) {
				return;
			}
			
			//每个file元素结束时，将当前bean加入列表
			if (localName.equalsIgnoreCase(ELE_FILE)) {
				// A file element outside any update element finds list null and throws, which ends
				// the parse inside parseXML.
				list.add(bean);
			}
		}
	}
}
