/*
 * Parses XML streams with a pull parser into bean lists. One pass builds ResourceInfo records from
 * resource elements and their child text; the other collects ImgResource entries from item
 * elements whose media-type is image/jpeg. Both read the stream as UTF-8 and return null instead
 * of a list if parsing throws.
 */
package com.alrovia.util;

import android.util.Xml;

import com.alrovia.bean.ImgResource;
import com.alrovia.bean.ResourceInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ResourceUtils {
	/**
	 * 获取所有资源
	 */
	public static List<ResourceInfo> getResourceInfo(InputStream is){
		XmlPullParser xmlPullParser=Xml.newPullParser();
		List<ResourceInfo> resourceInfos=new ArrayList<>();
		try {
			xmlPullParser.setInput(is, "utf-8");
			int eventType=xmlPullParser.getEventType();
			ResourceInfo currentResourceInfo=null;
			while(eventType!=XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// A new record starts at each resource start tag and is added at its end tag.
					// The reference is not cleared, so child tags after a closing resource still
					// write into the record already in the list.
					if ("resource".equals(xmlPullParser.getName())) {
						currentResourceInfo=new ResourceInfo();
					}else if ("type".equals(xmlPullParser.getName())) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() call at the bottom of the loop moves past it.
						String type=xmlPullParser.nextText();
						// Children seen before any resource tag are dropped by this check.
						if(currentResourceInfo!=null){
							currentResourceInfo.setType(type);
						}
					}else if ("url".equals(xmlPullParser.getName())) {
						String url=xmlPullParser.nextText();
						if(currentResourceInfo!=null){
							currentResourceInfo.setUrl(url);
						}
					}else if ("timestamp".equals(xmlPullParser.getName())) {
						String timestamp=xmlPullParser.nextText();
						if(currentResourceInfo!=null){
							currentResourceInfo.setTimestamp(timestamp);
						}
					}else if("".equals(xmlPullParser.getName())){
						String id=xmlPullParser.nextText();
						if(currentResourceInfo!=null){
							currentResourceInfo.setId(id);
						}
					}else if("".equals(xmlPullParser.getName())){
						String md5=xmlPullParser.nextText();
						if(currentResourceInfo!=null){
							currentResourceInfo.setMd5(md5);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if("resource".equals(xmlPullParser.getName())){
						if(currentResourceInfo!=null){
							resourceInfos.add(currentResourceInfo);
						}
					}
					break;
				default:
					break;
				}
				eventType=xmlPullParser.next();
			}
			
			// With no resource elements this is an empty list, unlike the null returned on a parse
			// error.
			return resourceInfos;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取图片
	 */
	public static List<ImgResource> getImgInfo(InputStream is) {
		List<ImgResource> imgResources = new ArrayList<>();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			
			xmlPullParser.setInput(is, "utf-8");
			int eventType = xmlPullParser.getEventType();
			String mediaType = "";
			String id = "";
			String href = "";
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("item".equals(xmlPullParser.getName())) {
						mediaType = xmlPullParser.getAttributeValue(null, "media-type");
						id = xmlPullParser.getAttributeValue(null, "");
						href = xmlPullParser.getAttributeValue(null, "href");
						// An item without a media-type attribute gives null here; the resulting
						// NullPointerException is caught, so the whole call returns null.
						if (mediaType.equalsIgnoreCase("image/jpeg")) {
							imgResources.add(new ImgResource(href, id, mediaType));
						}
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
			
			return imgResources;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
