package com.alrovia.util;

import com.alrovia.bean.MediaEntity;
import com.alrovia.bookeditor.AnimationEntity;
import com.alrovia.bookeditor.ImageTextEntity;
import com.alrovia.bookeditor.ImageTextTabEntity;
import com.alrovia.bookeditor.ModeEntity;
import com.alrovia.bookeditor.TextEntity;
import com.alrovia.bookeditor.TextureEntity;
import com.alrovia.bookeditor.TextureTabEntity;
import com.alrovia.bookeditor.WebEntity;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.tk.bean.MixedBean;
import com.alrovia.tk.bean.TextBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers that map JSON into editor and question beans. JSON errors produce null rather
 * than an exception.
 */
public class ParserJson {

	// 解析MixedBean
	public static ArrayList<MixedBean> getMixedBeanList(String jsonString) {
		// Null or empty input returns null, while valid JSON without "MixedBeans" returns an empty
		// list.
		if (jsonString == null || "".equals(jsonString)) {
			return null;
		}
		ArrayList<MixedBean> list = new ArrayList<MixedBean>();
		try {
			JSONObject object = new JSONObject(jsonString);
			if (object.has("MixedBeans")) {
				JSONArray array = object.getJSONArray("MixedBeans");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject mixObject = array.getJSONObject(i);
						MixedBean mixedBean = new MixedBean();
						// These four keys are required; if one is missing it throws and the whole
						// method returns null.
						mixedBean.mixedtype = mixObject.getInt("mixedtype");
						mixedBean.textstyle = mixObject.getInt("textstyle");
						mixedBean.content = mixObject.getString("content");
						mixedBean.align = mixObject.getInt("align");
						if (mixObject.has("medias")) {
							JSONArray medias = mixObject.getJSONArray("medias");
							ArrayList<MediaEntity> mediasList = new ArrayList<MediaEntity>();
							if (medias != null && medias.length() > 0) {
								for (int n = 0; n < medias.length(); n++) {
									JSONObject media = medias.getJSONObject(n);
									MediaEntity entity = new MediaEntity();
									if(media != null && media.has("type"))entity.type = media.getInt("type");
									if(media != null && media.has("size"))entity.size = media.getInt("size");
									if(media != null && media.has("duration"))entity.duration = media.getInt("duration");
									if(media != null && media.has("filePath"))entity.filePath = media.getString("filePath");
									if(media != null && media.has("url"))entity.url = media.getString("url");
									if(media != null && media.has("posterUrl"))entity.posterUrl = media.getString("posterUrl");
									if(media != null && media.has("heightPercent"))entity.heightPercent = (float)media.getDouble("heightPercent");
									if(media != null && media.has("widthPercent"))entity.widthPercent = (float)media.getDouble("widthPercent");
									if(media != null && media.has("topPercent"))entity.topPercent = (float) media.getDouble("topPercent");
									if(media != null && media.has("leftPercent"))entity.leftPercent = (float)media.getDouble("leftPercent");
									// The key is read exactly as spelled, so stored data must use
									// the same spelling.
									if(media != null && media.has("rotaion"))entity.rotaion = (float)media.getDouble("rotaion");
									mediasList.add(entity);
								}
							}else if(mixObject.has("media")){
								MediaEntity entity = new MediaEntity();
								JSONObject media = mixObject.getJSONObject("media");
								if(media != null && media.has("type"))entity.type = media.getInt("type");
								if(media != null && media.has("size"))entity.size = media.getInt("size");
								if(media != null && media.has("duration"))entity.duration = media.getInt("duration");
								if(media != null && media.has("filePath"))entity.filePath = media.getString("filePath");
								if(media != null && media.has("url"))entity.url = media.getString("url");
								if(media != null && media.has("posterUrl"))entity.posterUrl = media.getString("posterUrl");
								if(media != null && media.has("heightPercent"))entity.heightPercent = (float)media.getDouble("heightPercent");
								if(media != null && media.has("widthPercent"))entity.widthPercent = (float)media.getDouble("widthPercent");
								if(media != null && media.has("topPercent"))entity.topPercent = (float) media.getDouble("topPercent");
								if(media != null && media.has("leftPercent"))entity.leftPercent = (float)media.getDouble("leftPercent");
								if(media != null && media.has("rotaion"))entity.rotaion = (float)media.getDouble("rotaion");
								mediasList.add(entity);
							}
							// medias is set whenever the key exists, so it may be an empty list;
							// it stays unset only when "medias" is absent.
							mixedBean.medias = mediasList;
						}
						
						// The single "media" object is parsed again here into mixedBean.media,
						// separately from the medias list. This copy keeps only type, size,
						// duration and the paths, not the percent geometry or rotation.
						if (mixObject.has("media")) {
							MediaEntity entity = new MediaEntity();
							JSONObject media = mixObject.getJSONObject("media");
							if(media != null && media.has("type"))entity.type = media.getInt("type");
							if(media != null && media.has("size"))entity.size = media.getInt("size");
							if(media != null && media.has("duration"))entity.duration = media.getInt("duration");
							if(media != null && media.has("filePath"))entity.filePath = media.getString("filePath");
							if(media != null && media.has("url"))entity.url = media.getString("url");
							if(media != null && media.has("posterUrl"))entity.posterUrl = media.getString("posterUrl");
							mixedBean.media = entity;
						}
						if (mixObject.has("texts")) {
							JSONArray texts = mixObject.getJSONArray("texts");
							ArrayList<TextBean> textsList = new ArrayList<TextBean>();
							if (texts != null && texts.length() > 0) {
								for (int n = 0; n < texts.length(); n++) {
									JSONObject text = texts.getJSONObject(n);
									TextBean textBean = new TextBean();
									textBean.type = text.getInt("type");
									textBean.start = text.getInt("start");
									textBean.end = text.getInt("end");
									textBean.style = text.getInt("style");
									textBean.color = text.getInt("color");
									textBean.link = text.getString("link");
									textsList.add(textBean);
								}
							}
							mixedBean.texts = textsList;
						}
						if(mixObject.has("mode")){
							ModeEntity entity = new ModeEntity();
							JSONObject mode = mixObject.getJSONObject("mode");
							if(mode != null && mode.has("Id"))entity.Id= mode.getInt("Id");
							if(mode != null && mode.has("W_H"))entity.W_H= (float)mode.getDouble("W_H");
							if(mode != null && mode.has("url"))entity.url= mode.getString("url");
							// The string is turned into bytes in the platform default charset and
							// read back as UTF-8, so it comes back unchanged when the default
							// charset is UTF-8, as on Android.
							if(mode != null && mode.has("html"))entity.html= new String(mode.getString("html").getBytes(),"UTF-8");
							mixedBean.mode = entity;
						}
						if(mixObject.has("web")){
							WebEntity entity = new WebEntity();
							JSONObject web = mixObject.getJSONObject("web");
							if(web != null && web.has("title"))entity.title= web.getString("title");
							if(web != null && web.has("url"))entity.url= web.getString("url");
							if(web != null && web.has("html"))entity.html= new String(web.getString("html").getBytes(),"UTF-8");
							mixedBean.web = entity;
						}
						if(mixObject.has("animate")){
							AnimationEntity entity = new AnimationEntity();
							JSONObject animate = mixObject.getJSONObject("animate");
							if(animate != null && animate.has("Id"))entity.Id= animate.getInt("Id");
							if(animate != null && animate.has("W_H"))entity.W_H= (float)animate.getDouble("W_H");
							if(animate != null && animate.has("url"))entity.url= animate.getString("url");
							if(animate != null && animate.has("smallUrl"))entity.smallUrl= animate.getString("smallUrl");
							if(animate != null && animate.has("name"))entity.name= animate.getString("name");
							mixedBean.animate = entity;
						}
						list.add(mixedBean);
					}
				}
			}
		} catch (Exception e) {
			// Any failure discards every bean parsed so far, including a missing required key or
			// the checked UnsupportedEncodingException from the html decoding. That checked
			// exception is why the catch is on Exception.
			return null;
		}
		return list;
	}
	
	
	//解析网络背景
	public static List<TextureTabEntity> getNetTextures(String JsonStr){
		// Null or empty input returns null, and valid JSON without "data" returns an empty list.
		if(JsonStr == null || "".equals(JsonStr))return null;
		List<TextureTabEntity> list = new ArrayList<TextureTabEntity>();
		try {
			JSONObject object = new JSONObject(JsonStr);
			if(object.has("data")){
				JSONArray arr = object.getJSONArray("data");
				if(arr != null && arr.length() > 0){
					for(int i=0; i<arr.length(); i++){
						JSONObject obj = arr.getJSONObject(i);
						TextureTabEntity tabEntity = new TextureTabEntity();
						tabEntity.id = obj.getInt("MapCategoryId");
						tabEntity.name = obj.getString("MapCategoryName");
						tabEntity.tabUrl = obj.getString("MapCategoryTHumbnailUrl");
						tabEntity.num = obj.getInt("MapCategoryNum");
						if(obj.has("MapMaterialList")){
							JSONArray tarr = obj.getJSONArray("MapMaterialList");
							ArrayList<TextureEntity> tlist = new ArrayList<TextureEntity>();
							if(tarr != null && tarr.length() > 0){
								for(int j=0; j<tarr.length(); j++){
									JSONObject tobj = tarr.getJSONObject(j);
									TextureEntity textureEntity = new TextureEntity();
									textureEntity.id = tobj.getInt("MapId");
									textureEntity.name = tobj.getString("MapName");
									textureEntity.thumbnail = tobj.getString("MapThumbnailUrl");
									textureEntity.url = tobj.getString("MapOriginalUrl");
									// Local paths are built from the URLs under the texture folder
									// of CameraActivity.IMG_PATH, whereas getLocalTextures reads
									// filePath and smallFile as stored.
									String path = CameraActivity.IMG_PATH + File.separator + "texture";
									textureEntity.filePath = path + File.separator + ToolsUtil.getFileName(textureEntity.url);
									textureEntity.smallFile = path + File.separator + ToolsUtil.getFileName(textureEntity.thumbnail);
									tlist.add(textureEntity);
								}
							}
							tabEntity.textures = tlist;
						}
						list.add(tabEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	//解析本地背景
	public static List<TextureTabEntity> getLocalTextures(String JsonStr){
		List<TextureTabEntity> list = new ArrayList<TextureTabEntity>();
		// Here null or empty input gives an empty list, but malformed JSON still gives null, so
		// callers must handle both.
		if(JsonStr == null || "".equals(JsonStr))return list;
		
		try {
			JSONObject object = new JSONObject(JsonStr);
			if(object.has("data")){
				JSONArray arr = object.getJSONArray("data");
				if(arr != null && arr.length() > 0){
					for(int i=0; i<arr.length(); i++){
						JSONObject obj = arr.getJSONObject(i);
						TextureTabEntity tabEntity = new TextureTabEntity();
						tabEntity.id = obj.getInt("id");
						tabEntity.name = obj.getString("name");
						tabEntity.tabUrl = obj.getString("tabUrl");
						tabEntity.num = obj.getInt("num");
						// Every tab read by this method is marked as downloaded.
						tabEntity.isDown = true;
						tabEntity.tabIcon = obj.getString("tabIcon");
						if(obj.has("textures")){
							JSONArray tarr = obj.getJSONArray("textures");
							ArrayList<TextureEntity> tlist = new ArrayList<TextureEntity>();
							if(tarr != null && tarr.length() > 0){
								for(int j=0; j<tarr.length(); j++){
									JSONObject tobj = tarr.getJSONObject(j);
									TextureEntity textureEntity = new TextureEntity();
									textureEntity.id = tobj.getInt("id");
									textureEntity.name = tobj.getString("name");
									textureEntity.thumbnail = tobj.getString("thumbnail");
									textureEntity.url = tobj.getString("url");
									textureEntity.smallFile = tobj.getString("smallFile");
									textureEntity.filePath = tobj.getString("filePath");								
									tlist.add(textureEntity);
								}
							}
							tabEntity.textures = tlist;
						}
						list.add(tabEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	//解析网络图文
		public static List<ImageTextTabEntity> getNetTexts(String JsonStr){
			if(JsonStr == null || "".equals(JsonStr))return null;
			List<ImageTextTabEntity> list = new ArrayList<ImageTextTabEntity>();
			try {
				JSONObject object = new JSONObject(JsonStr);
				if(object.has("data")){
					JSONArray arr = object.getJSONArray("data");
					if(arr != null && arr.length() > 0){
						for(int i=0; i<arr.length(); i++){
							JSONObject obj = arr.getJSONObject(i);
							ImageTextTabEntity tabEntity = new ImageTextTabEntity();
							tabEntity.id = obj.getInt("TxtCategoryId");
							tabEntity.name = obj.getString("TxtCategoryName");
							tabEntity.tabUrl = obj.getString("TxtCategoryTHumbnailUrl");
							tabEntity.num = obj.getInt("TxtCategoryNum");
							if(obj.has("TxtMaterialList")){
								JSONArray tarr = obj.getJSONArray("TxtMaterialList");
								ArrayList<ImageTextEntity> tlist = new ArrayList<ImageTextEntity>();
								if(tarr != null && tarr.length() > 0){
									for(int j=0; j<tarr.length(); j++){
										JSONObject tobj = tarr.getJSONObject(j);
										ImageTextEntity imageTextEntity = new ImageTextEntity();
										imageTextEntity.id = tobj.getInt("TxtId");
										imageTextEntity.name = tobj.getString("TxtName");
										imageTextEntity.thumbnail = tobj.getString("TxtThumbnailUrl");
										if(tobj.has("TxtJson")){
											JSONObject txtJson = tobj.getJSONObject("TxtJson");
											// When TxtJson is present, background_image is
											// required; without TxtJson, url and texts stay unset.
											imageTextEntity.url = txtJson.getString("background_image");
											if(txtJson.has("txtPropList")){
												JSONArray txtProps = txtJson.getJSONArray("txtPropList");
												ArrayList<TextEntity> textEntities = new ArrayList<TextEntity>();
												if(txtProps != null && txtProps.length() > 0){
													for(int k=0; k<txtProps.length(); k++){
														JSONObject props = txtProps.getJSONObject(k);
														TextEntity textEntity = new TextEntity();
														// Canvas width and height are read from TxtJson, not
														// from the text prop, so every TextEntity of one
														// material gets the same size; "320px" becomes 320.
														textEntity.width = Integer.parseInt(txtJson.getString("width").replace("px", ""));
														textEntity.height = Integer.parseInt(txtJson.getString("height").replace("px", ""));
														// Integer.parseInt throws NumberFormatException on
														// values such as "12.5px" or "auto". That is not a
														// JSONException, so it escapes this method instead
														// of making it return null.
														textEntity.textleft = Integer.parseInt(props.getString("left").replace("px", ""));
														textEntity.texttop = Integer.parseInt(props.getString("top").replace("px", ""));
														textEntity.textwidth = Integer.parseInt(props.getString("width").replace("px", ""));
														textEntity.textheight = Integer.parseInt(props.getString("height").replace("px", ""));
														textEntity.text = props.getString("content");
														Logger.e("", textEntity.text);
														// Every '#' is removed, so "#ff0000" becomes
														// "ff0000".
														textEntity.colorStr = props.getString("font_color").replace("#", "");
														// Opacity is scaled by 256, capped at 255 and
														// written as two hex digits. For example, 0.5 gives
														// 128, written "80"; 1.0 gives 256, capped to 255
														// and written "ff"; 0.02 gives 5, padded to "05".
														int alpha = (int)(Float.parseFloat(props.getString("font_opacity")) *256);
														if(alpha > 255)alpha = 255;
														String alphaStr = Integer.toHexString(alpha);
														if(alphaStr.length() == 1)alphaStr = "0" + alphaStr;
														textEntity.transparent = alphaStr;
														textEntity.isBold = (props.has("font_weight") && props.getString("font_weight").equals("bold"));
														// Font type, family and size are fixed for every
														// text, whatever the JSON says.
														textEntity.fontType = 0;
														textEntity.familyName = "宋体";
														textEntity.sizeType = 32;
														// alignType is -1 for left, 1 for right and 0 for
														// anything else, including a missing key.
														if(props.has("text_align") && props.getString("text_align").equals("left")){
															textEntity.alignType = -1;
														}else if(props.has("text_align") && props.getString("text_align").equals("right")){
															textEntity.alignType = 1;
														}else{
															textEntity.alignType = 0;
														}
														// Shadow, horizontal layout and left-to-right start
														// all default to true. Only a text_shadow of 0 or
														// the exact string "false" turns one off, and a
														// non-numeric text_shadow throws.
														textEntity.isShadow = !props.has("text_shadow") || !(props.getInt("text_shadow") == 0);
														textEntity.isHorizontal = !props.has("horizontal") || !props.getString("horizontal").equals("false");
														textEntity.startLeft = !props.has("leftToRight") || !props.getString("leftToRight").equals("false");
														textEntities.add(textEntity);
													}
												}
												imageTextEntity.texts = textEntities;
											}
										}
										tlist.add(imageTextEntity);
									}
								}
								tabEntity.imagetexts = tlist;
							}
							list.add(tabEntity);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return list;
		}
	
	
}
