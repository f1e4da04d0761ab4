/*
 * Reads and writes the reader's XML data: it parses multimedia controls, table-of-contents
 * entries, bookmarks, notes, display settings, a free-page limit and a video link from input
 * streams, and writes bookmarks, notes and settings back as XML text files. Each reader builds a
 * DOM with DocumentBuilderFactory, looks elements up by tag name anywhere in the document, and
 * copies their attributes into plain objects. When an exception is caught, the list readers return
 * whatever they built up to that point, and the single-result readers return null or -1. All
 * methods are static and share only the tag and attribute name constants, so each writer's output
 * uses exactly the names its matching reader looks up.
 */
package com.artifex.mupdfdemo;

import android.graphics.RectF;
import android.util.SparseArray;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MMXMLReader 
{	
	
	/**
	 * Written first by every writer, before the root element.
	 */
	static final String mStrXmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	static final String mStrColor = "color";
	static final String mStrConfigNode = "config";
	static final String mstrSourceContent = "source";
	static final String mStrPageIndex = "pageindex";
	static final String mStrDateNode = "date";
	static final String mStrBookmarkNode = "bookmark";
	static final String mStrItemNode = "item";
	static final String mStrNoteNode = "note";
	static final String mStrNoteContent = "content";
	static final String mStrWidth = "width";
	static final String mStrHeight = "height";
	static final String mStrValue = "value";
	static final String mStrLeft = "left";
	static final String mStrTop = "top";
	static final String mStrPageid = "pageid";
	static final String mStrIsSlide = "isSlide";
	static final String mStrIsSimulation = "isSimulation";
	static final String mStrBrightness = "brightness";
	/**
	 * These four names get a rectangle index appended, giving attributes such as nLeft0 and
	 * nBottom0, so one note element can hold any number of line rectangles.
	 */
	static final String mNoteLeft = "nLeft";
	static final String mNoteRight = "nRight";
	static final String mNoteTop = "nTop";
	static final String mNoteBottom = "nBottom";
	static final String mLineNumber = "nLineNumber";
	static final String mNoteColor = "nColor";
	/**
	 * Same text as mStrItemNode, but only readFreePage uses it, to find the element that holds the
	 * pages range.
	 */
	private static String mstrFreeItem = "item";
	private static String mstrPages = "pages";
	
	private static String mstrvideoLink = "videoLink";
	
	/**
	 * 从xml中读取多媒体信息，同时形成各自的多媒体控件
	 * @param inStream
	 * @return
	 */
	public static List<MultiMediaItem> readControls(InputStream inStream) {
		 // Each item is added to the list before its fields are parsed, so if parsing fails
		 // partway, the partly filled item stays in the returned list.
		 List<MultiMediaItem> persons = new ArrayList<MultiMediaItem>();
		 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 try {
			 DocumentBuilder builder = factory.newDocumentBuilder();
			 Document dom = builder.parse(inStream);
			 Element root = dom.getDocumentElement();
			 root.normalize();
			 // Matches MyMoveContentControl elements at any depth, in document order, so the list
			 // order follows the XML.
			 NodeList items = dom.getElementsByTagName("MyMoveContentControl");
			 for (int i = 0; i < items.getLength(); i++) 
			 {
				 MultiMediaItem person = new MultiMediaItem();					 
				 persons.add(person);
				 Node nNode = items.item(i);
				 NamedNodeMap nodeAttr = nNode.getAttributes();
				 // pageIndex and type are required; a missing attribute makes getNamedItem return
				 // null, the NullPointerException is caught below, and the items read so far are
				 // returned.
				 person.mPageIndex = Integer.parseInt(nodeAttr.getNamedItem("pageIndex").getNodeValue());

				 String myType = nodeAttr.getNamedItem("type").getNodeValue();
				 
				 NodeList nodeChilds = nNode.getChildNodes();		//某个集合
				 // Every child node is visited, including whitespace text nodes, whose names never
				 // match the element names tested below, so they are passed over.
				 for (int nChild = 0; nChild < nodeChilds.getLength(); nChild++)		//遍历每个控件下面的所有节点
				 {
					 Node nChildNode = nodeChilds.item(nChild);
					 
					 //普通多媒体控件（非图片集、3D资源、链接）
					 if(!"MyImageFocusPicture".equals(myType) && !"My3dBookModel".equals(myType) && !"My3dModel".equals(myType) && !"MyLink".equals(myType))
					 {
						 if("ISizeControl".equals(nChildNode.getNodeName()))
						 {
							 // Coordinates are measured from the top-left corner, with top growing
							 // downward.
							 NamedNodeMap nchildAttr = nChildNode.getAttributes();		//从左顶边到左边(左上角的坐标)，注意从左顶上角开始
							 person.mflLeft = Float.parseFloat(nchildAttr.getNamedItem("left").getNodeValue());
							 person.mflWidth = Float.parseFloat(nchildAttr.getNamedItem("width").getNodeValue());
							 person.mflTop = Float.parseFloat(nchildAttr.getNamedItem("top").getNodeValue());
							 person.mflHeight = Float.parseFloat(nchildAttr.getNamedItem("height").getNodeValue());

						 }
						 else if ("IMediaSelectableControl".equals(nChildNode.getNodeName()))
						 {
							 NamedNodeMap nchildAttr = nChildNode.getAttributes();		//多媒体类型
							 String strType = nchildAttr.getNamedItem("mediaTypeString").getNodeValue();
							 // materialSn is the base name that every local path and icon name
							 // below is built from.
							 person.mMaterialSn = nchildAttr.getNamedItem("materialSn").getNodeValue();

							 // Media type codes are 1 video, 2 image, 3 animation, 4 swf and 5
							 // audio; 6 to 9 are set by the special branches below, and an unknown
							 // mediaTypeString leaves the type unset.
							 if(strType.equals("video"))
							 {
								 person.mMultiMediaType = 1;
								 person.mMMLocalPath = person.mMaterialSn + ".mp4";
								 person.mMMIconPath = person.mMaterialSn + ".jpg";
								 person.mImageUrl = nchildAttr.getNamedItem("imageUrl").getNodeValue();		//即preImg；
								 person.mMMUrl = nchildAttr.getNamedItem("refVideoUrl").getNodeValue();	//视频地址
								 //视频的sourcetype
								 String sourceType = nchildAttr.getNamedItem("sourceType").getNodeValue();
								 // Only the exact value refVideoUrl marks the video as online; any
								 // other sourceType counts as local.
								 if(sourceType.equals("refVideoUrl"))
								 {
									 person.mIsUrlOfSourceType = true;		//在线地址
								 }
								 else
								 {
									 person.mIsUrlOfSourceType = false;			//本地地址
								 }
							 }
							 else if(strType.equals("image"))
							 {
								 person.mMultiMediaType = 2;
								 person.mMMLocalPath = person.mMaterialSn + "." + "png";
							 }
							 else if(strType.equals("animation"))
							 {
								 person.mMultiMediaType = 3;
								 person.mMMLocalPath = person.mMaterialSn + "." + "gif";
								 person.mMMIconPath = null;

							 }
							 else if(strType.equals("swf"))
							 {
								 // For swf only the type code is set; no local or icon path is
								 // built here.
								 person.mMultiMediaType = 4;
							 }
							 else if(strType.equals("audio"))
							 {
								 person.mMultiMediaType = 5;

								 // The path is cut at the first occurrence of mobile. For example,
								 // a book file of a/b/mobile/c.pdf with serial 42 gives
								 // a/b/publish/42.mp3.
								 String url = StartPDFActivity.mShareBookBean.getBook_file();
								 String[] urls = url.split("mobile");
//								 urls[0]	代表publish前面的路径 

								 person.mMMLocalPath = urls[0] +"publish/"+ person.mMaterialSn + "." + "mp3";
								 person.mMMIconPath = person.mMaterialSn + "." + "png";
							 }
						 }
					 }
					 //图片集、3D资源和链接的位置
					 else if("ISizeControl".equals(nChildNode.getNodeName()))
					 {
						 NamedNodeMap nchildAttr = nChildNode.getAttributes();
						 person.mflLeft = Float.parseFloat(nchildAttr.getNamedItem("left").getNodeValue());
						 person.mflWidth = Float.parseFloat(nchildAttr.getNamedItem("width").getNodeValue());
						 person.mflTop = Float.parseFloat(nchildAttr.getNamedItem("top").getNodeValue());
						 person.mflHeight = Float.parseFloat(nchildAttr.getNamedItem("height").getNodeValue());
					 }
					 //读取image gallery
					 else if("MyImageFocusPicture".equals(myType) && "IModel3dDataItemControl".equals(nChildNode.getNodeName()) )
					 {
						 //获取属性
						 NamedNodeMap nchildAttr = nChildNode.getAttributes();
						 person.mMultiMediaType = 6;	
						 
						 // The data item stores markup with its angle brackets replaced by the
						 // markers F_K_H1 and F_K_H2; these are restored first, and any literal
						 // &quot; text is turned into a quote, so the tags and link attributes can
						 // then be found by plain string search.
						 String dataString = nchildAttr.getNamedItem("model3dDataItem").getNodeValue();
						 dataString = dataString.replaceAll("\\(F_K_H1\\)", "<");
						 dataString = dataString.replaceAll("\\(F_K_H2\\)", ">");
						 dataString = dataString.replaceAll("&quot;", "\"");
						 // If either images tag is missing, indexOf gives -1, substring throws,
						 // and the outer catch ends the whole read.
						 int start = dataString.indexOf("<images>");
						 int end = dataString.indexOf("</images>");
						 dataString = dataString.substring(start, end);
						 dataString = dataString.replaceAll("<images>", "");
						 // Each piece has the form <image link="L">U, and the last piece may be
						 // empty or trailing text.
						 String[] lists = dataString.split("</image>");		//图片之间是</image>
						 ArrayList<String> imageUrls = new ArrayList<String>();
						 ArrayList<String> linksUrls = new ArrayList<String>();
						 for(int z=0;z < lists.length;z++)
						 {
							 // Example: <image link="p.html">/Uploads/a.jpg splits on "> into
							 // <image link="p.html and /Uploads/a.jpg, giving the link p.html and
							 // the image URL host + /Uploads/a.jpg.
							 String[] tl = lists[z].split("\">");
							 //获取图片地址								 
							 linksUrls.add(tl[0].replace("<image link=\"", ""));//except "<image link="
							 // Relative upload paths get the fixed host prefix and absolute http:
							 // URLs are kept. An image of any other form is not added, but its
							 // link still is, so the two lists can differ in length.
							 if(tl[1].startsWith("/Uploads") || tl[1].startsWith("/uploads")){
								 imageUrls.add("http://www.ebook-host.example" + tl[1]);
							 }else if(tl[1].startsWith("http:")){
								 imageUrls.add(tl[1]);
							 }
						 }
						 person.mGalleryImageLinksUrls = linksUrls;
						 person.mGalleryImageUrls = imageUrls;
					 }
					 //3D翻页
					 else if("My3dBookModel".equals(myType) && "IModel3dBookDataItemControl".equals(nChildNode.getNodeName()) )
					 {
						//获取属性
						 NamedNodeMap nchildAttr = nChildNode.getAttributes();
						 // The three face images are copied as given, without the host prefix used
						 // for galleries and models.
						 person.mMultiMediaType = 7;	
						 person.mFrontImageUrl = nchildAttr.getNamedItem("frontImage").getNodeValue();
						 person.mBackImageUrl = nchildAttr.getNamedItem("backImage").getNodeValue();
						 person.mLeftImageUrl = nchildAttr.getNamedItem("leftImage").getNodeValue();
					 }
					 //3D模型
					 else if("My3dModel".equals(myType) && "IModel3dDataItemControl".equals(nChildNode.getNodeName()) )
					 {
						 //获取属性
						 NamedNodeMap nchildAttr = nChildNode.getAttributes();
						 person.mMultiMediaType = 8;

						 // Four values are pulled out between paired tags, in turn: thumbnail,
						 // modelFile, mtl and material. Each gets the same host-prefix rule, and a
						 // value that is neither relative nor http: leaves its field unset.
						 String dataString = nchildAttr.getNamedItem("model3dDataItem").getNodeValue();
						 dataString = dataString.replaceAll("\\(F_K_H1\\)", "<");
						 dataString = dataString.replaceAll("\\(F_K_H2\\)", ">");
						 dataString = dataString.replaceAll("&quot;", "\"");
						 // A missing tag pair makes substring throw, which aborts the whole read
						 // through the outer catch.
						 int start = dataString.indexOf("<thumbnail>");
						 int end = dataString.indexOf("</thumbnail>");
						 String tempString = dataString.substring(start, end);
						 tempString = tempString.replaceAll("<thumbnail>", "");
						 if(tempString.startsWith("/Uploads") || tempString.startsWith("/uploads")){
							 person.mModelImageUrl = "http://www.ebook-host.example" + tempString;
						 }else if(tempString.startsWith("http:")){
							 person.mModelImageUrl = tempString;
						 }

						 start = dataString.indexOf("<modelFile>");
						 end = dataString.indexOf("</modelFile>");
						 tempString = dataString.substring(start, end);
						 tempString = tempString.replaceAll("<modelFile>", "");
						 if(tempString.startsWith("/Uploads") || tempString.startsWith("/uploads")){
							 person.mModelObjectUrl = "http://www.ebook-host.example" + tempString;
						 }else if(tempString.startsWith("http:")){
							 person.mModelObjectUrl = tempString;
						 }
						 
						 start = dataString.indexOf("<mtl>");
						 end = dataString.indexOf("</mtl>");
						 tempString = dataString.substring(start, end);
						 tempString = tempString.replaceAll("<mtl>", "");
						 if(tempString.startsWith("/Uploads") || tempString.startsWith("/uploads")){
							 person.mModelMtlUrl = "http://www.ebook-host.example" + tempString;
						 }else if(tempString.startsWith("http:")){
							 person.mModelMtlUrl = tempString;
						 }

						 start = dataString.indexOf("<material>");
						 end = dataString.indexOf("</material>");
						 tempString = dataString.substring(start, end);
						 tempString = tempString.replaceAll("<material>", "");
						 if(tempString.startsWith("/Uploads") || tempString.startsWith("/uploads")){
							 person.mModelMaterialUrl = "http://www.ebook-host.example" + tempString;
						 }else if(tempString.startsWith("http:")){
							 person.mModelMaterialUrl = tempString;
						 }
					 }
					 else if("MyLink".equals(myType) && "ILinkControl".equals(nChildNode.getNodeName()))
					 {
						 NamedNodeMap nchildAttr = nChildNode.getAttributes();
						 // A link control only stores its target URL in mMMUrl, the same field
						 // that videos use.
						 person.mMultiMediaType = 9;	
						 person.mMMUrl = nchildAttr.getNamedItem("txtLink").getNodeValue();
					 }

				 }					 											
			 }
			 inStream.close();			 
			 return persons;	
		 } catch (Exception e) {
			 e.printStackTrace();
		 }		
		 return persons;
	}
	 
	private static String getTagValue(String sTag, Element eElement) 
	{
	    NodeList nlList = eElement.getElementsByTagName(sTag).item(0)
	            .getChildNodes();
	 
	    Node nValue = nlList.item(0);
	 
	    return nValue.getNodeValue();
	}
	
	/**
	 * 从xml文件读取多媒体目录信息
	 * @param inStream
	 * @return
	 */
	public static List<MMContents>  readContents(InputStream inStream) {
		 List<MMContents> persons = new ArrayList<MMContents>();
		 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 try {
			 DocumentBuilder builder = factory.newDocumentBuilder();
			 Document dom = builder.parse(inStream);
			 Element root = dom.getDocumentElement();
			 root.normalize();
			 // Every element named Node becomes one entry, nested or not, in document order.
			 NodeList items = dom.getElementsByTagName("Node");	 
			 
			 for (int i = 0; i < items.getLength(); i++) {
					 MMContents person = new MMContents();					 
					 persons.add(person);
					 Node nNode = items.item(i);
					 NamedNodeMap nodeAttr = nNode.getAttributes();
					 // An empty page attribute maps to page 0 rather than failing in parseInt; a
					 // missing attribute still throws and ends the read.
					 if("".equals(nodeAttr.getNamedItem("page").getNodeValue()))
					 {
						 person.pageIdex = 0;
					 }
					 else
					 {
						 person.pageIdex = Integer.parseInt(nodeAttr.getNamedItem("page").getNodeValue());
					 }
					 person.name = nodeAttr.getNamedItem("label").getNodeValue();				
			}
			inStream.close();			 
			return persons;	
		 } catch (Exception e) {
			 e.printStackTrace();
		 }		
		 return persons;
		}
	
	
	public static List<BookmarkObj> readBookmark(InputStream inStream) 
	{
		List<BookmarkObj> persons = new ArrayList<BookmarkObj>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 try {
			 DocumentBuilder builder = factory.newDocumentBuilder();
			 Document dom = builder.parse(inStream);
			 Element root = dom.getDocumentElement();
			 root.normalize();
			 // Every item element is read, with pageindex and date as written by
			 // writeBookmarkListToFile.
			 NodeList items = dom.getElementsByTagName(mStrItemNode);	 
			 
			 for (int i = 0; i < items.getLength(); i++) {
					 BookmarkObj person = new BookmarkObj();					 
					 persons.add(person);
					 Node nNode = items.item(i);
					 NamedNodeMap nodeAttr = nNode.getAttributes();
					 // A non-numeric pageindex throws NumberFormatException; the outer catch then
					 // returns the bookmarks read before it.
					 person.mPageIndex = Integer.parseInt(nodeAttr.getNamedItem(mStrPageIndex).getNodeValue());
					 person.mStrDate = nodeAttr.getNamedItem(mStrDateNode).getNodeValue();								
			}
			inStream.close();			 
			return persons;	
		 } catch (Exception e) {
			 e.printStackTrace();
		 }		
		 return persons;	}
	
	
	
	public static void writeBookmarkListToFile(String strPath, List<BookmarkObj> list)
	{
		// With a null path or list, nothing is written and any existing file is left alone.
		if(strPath ==  null || list == null)
		{
			return;
		}
		File file = new File(strPath);
		try {
			// FileOutputStream truncates an existing file, so the list passed in replaces the
			// stored bookmarks completely.
			FileOutputStream os = new FileOutputStream(file);
			try {
				BufferedOutputStream osBuffer = new BufferedOutputStream(os);
				osBuffer.write(mStrXmlHeader.getBytes());
				
				String str = "<" + mStrBookmarkNode + ">" + "\n";
				osBuffer.write(str.getBytes());
				
				for(int n = 0; n < list.size(); n++)
				{
					// Each bookmark becomes one line such as <item date="D" pageindex="3"/>, using
					// the attribute names that readBookmark looks for.
					BookmarkObj obj = list.get(n);
					

					//日期
					str = "    <item " + 
					  "  " + mStrDateNode + "=\"" + obj.mStrDate + "\" " + 
					  "  " + mStrPageIndex + "=" + "\"" + obj.mPageIndex + "\"" + 
					  "/>" + "\n";
					
					osBuffer.write(str.getBytes());					
				}
				

				str = "</" + mStrBookmarkNode + ">";
				osBuffer.write(str.getBytes());
				osBuffer.flush();
				osBuffer.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 
			try {
				os.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void writeNoteListToFile(String strPath,
			SparseArray<List<NoteObj>> listRoot) {
		// With a null path or map, nothing is written and any existing file is kept.
		if (strPath == null || listRoot == null) {
			return;
		}
		File file = new File(strPath);
		try {
			FileOutputStream os = new FileOutputStream(file);
			try {
				BufferedOutputStream osBuffer = new BufferedOutputStream(os);
				osBuffer.write(mStrXmlHeader.getBytes());

				String str = "<" + mStrNoteNode + ">" + "\n";
				osBuffer.write(str.getBytes());

				// SparseArray keeps its keys sorted, so notes come out grouped by ascending key.
				// The key itself is not written; only each note's own mPageIndex is stored.
				for (int h = 0; h < listRoot.size(); h++) {
					List<NoteObj> list = listRoot.get(listRoot.keyAt(h));
					for (int n = 0; n < list.size(); n++) {
						NoteObj obj = list.get(n);

						// 日期
						str = "    <item " + "  " + mStrDateNode + "=\""
								+ obj.mStrDate + "\" " + "  " + mStrPageIndex
								+ "=" + "\"" + obj.mPageIndex + "\"";

						// 区域
						str += "    " + mStrLeft + "=" + "'" + obj.mflLeft
								+ "'  " + mStrWidth + "=" + "'" + obj.mflWidth
								+ "'   " + mStrHeight + "=" + "'" + obj.mflHeight
								+ "'  " + mStrTop + "=" + "'" + obj.mflTop + "'    ";

						// 内容
						str += mStrNoteContent + "=" + "\"" + escapeXml(obj.mStrNote) + "\"\t";

						// rect
						if (obj.lines != null && obj.lines.size() > 0) {
							// For two rectangles this adds nLeft0, nRight0, nTop0, nBottom0, then
							// nLeft1 to nBottom1, which readNote reads back by index.
							for (int i = 0; i < obj.lines.size(); i++) {
								str += mNoteLeft + i + "=" + "'"
										+ obj.lines.get(i).left + "'  "
										+ mNoteRight + i + "=" + "'"
										+ obj.lines.get(i).right + "'   "
										+ mNoteTop + i + "=" + "'"
										+ obj.lines.get(i).top + "'  "
										+ mNoteBottom + i + "=" + "'"
										+ obj.lines.get(i).bottom + "'    ";
							}
						}

						// color index
						str += mNoteColor + "=" + "\"" + obj.colorIndex + "\"\t";

						// lineNumber
						str += mLineNumber + "=" + "\"" + obj.lineNumber + "\"\t";

						// 来源
						str += mstrSourceContent + "=\"" + escapeXml(obj.mStrSource) + "\"/>\n";

						// Each note is written as a single self-closing item element on its own
						// line.
						osBuffer.write(str.getBytes());
					}
				}
				str = "</" + mStrNoteNode + ">";
				osBuffer.write(str.getBytes());
				osBuffer.flush();
				osBuffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// 转义属性值中的xml特殊字符，null保持不变
	private static String escapeXml(String value)
	{
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first, so the ampersands added by the later replacements are
		// not escaped again; for example a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	
	public static List<NoteObj> readNote(InputStream inStream)
	{
		List<NoteObj> persons = new ArrayList<NoteObj>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 try {
			 DocumentBuilder builder = factory.newDocumentBuilder();
			 Document dom = builder.parse(inStream);
			 Element root = dom.getDocumentElement();
			 root.normalize();
			 // Notes are returned as one flat list in document order; the grouping used by the
			 // writer comes back only through each note's pageindex.
			 NodeList items = dom.getElementsByTagName(mStrItemNode);	
			 for (int i = 0; i < items.getLength(); i++) {
					 NoteObj person = new NoteObj();					 
					 persons.add(person);
					 Node nNode = items.item(i);
					 NamedNodeMap nodeAttr = nNode.getAttributes();
					 person.mPageIndex = Integer.parseInt(nodeAttr.getNamedItem(mStrPageIndex).getNodeValue());
					 person.mStrDate = nodeAttr.getNamedItem(mStrDateNode).getNodeValue();	
					 //区域
					 person.mflLeft = Float.parseFloat(nodeAttr.getNamedItem(mStrLeft).getNodeValue());
					 person.mflWidth = Float.parseFloat(nodeAttr.getNamedItem(mStrWidth).getNodeValue());
					 person.mflTop = Float.parseFloat(nodeAttr.getNamedItem(mStrTop).getNodeValue());
					 person.mflHeight = Float.parseFloat(nodeAttr.getNamedItem(mStrHeight).getNodeValue());
					 
					 //内容
					 person.mStrNote = nodeAttr.getNamedItem(mStrNoteContent).getNodeValue();
					 //来源
					 person.mStrSource = nodeAttr.getNamedItem(mstrSourceContent).getNodeValue();
					 
					 
					 //lineNumber
					 person.lineNumber = Integer.parseInt(nodeAttr.getNamedItem(mLineNumber).getNodeValue());
					 
					 //colorIndex
					 person.colorIndex = Integer.parseInt(nodeAttr.getNamedItem(mNoteColor).getNodeValue());
					 
					 
					//rect
					 for(int j = 0;j < person.lineNumber;j++){
						 // RectF takes left, top, right, bottom, so the attributes are read in
						 // that order, not in the left, right, top, bottom order they are written
						 // in.
						 person.lines.add(new RectF(Float.parseFloat(nodeAttr.getNamedItem(mNoteLeft + j).getNodeValue()), 
								 Float.parseFloat(nodeAttr.getNamedItem(mNoteTop + j).getNodeValue()),
								 Float.parseFloat(nodeAttr.getNamedItem(mNoteRight + j).getNodeValue()),
								 Float.parseFloat(nodeAttr.getNamedItem(mNoteBottom + j).getNodeValue())));
					 }
			}
			inStream.close();			 
			return persons;	
		 } catch (Exception e) {
			 e.printStackTrace();
		 }		
		 return persons;	
	}
	
	
	
	
	public static void writeConfigToFile(String strPath, ConfigObj configObj)
	{
		// With a null path or config object, nothing is written.
		if(strPath ==  null || configObj == null)
		{
			return;
		}
		File file = new File(strPath);
		try {
			FileOutputStream os = new FileOutputStream(file);
			try {
				BufferedOutputStream osBuffer = new BufferedOutputStream(os);
				osBuffer.write(mStrXmlHeader.getBytes());
				
				String str = "<" + mStrConfigNode + ">" + "\n";
				osBuffer.write(str.getBytes());
				
				//页面
				str = "    <" + mStrPageid + "   " + mStrValue + "=\"" + configObj.pageid + "\"/>" + "\n";
				
				//背景颜色
				str +=  "    <" + mStrColor + "   " + mStrValue + "=\"" + configObj.backgroundColor + "\"/>" + "\n";
					
				//是否轮播
				str +=  "    <" + mStrIsSlide + "   " + mStrValue + "=\"" + configObj.isSlide + "\"/>" + "\n";

				//是否仿真
				str +=  "    <" + mStrIsSimulation + "   " + mStrValue + "=\"" + configObj.isSimulation + "\"/>" + "\n";
				
				
				//亮度
				str +=  "    <" + mStrBrightness + "   " + mStrValue + "=\"" + configObj.brightness + "\"/>" + "\n";
				
				// The five settings are joined into one string and written in a single call. Each
				// is an empty element whose value attribute holds the field's string form, such as
				// <isSlide value="true"/>.
				osBuffer.write(str.getBytes());	
				
				str = "</" + mStrConfigNode + ">";
				osBuffer.write(str.getBytes());
				osBuffer.flush();
				osBuffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 
			try {
				os.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	public static ConfigObj readConfig(InputStream inStream)
	{
		ConfigObj configObj = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 try {
			 DocumentBuilder builder = factory.newDocumentBuilder();
			 Document dom = builder.parse(inStream);
			 Element root = dom.getDocumentElement();
			 root.normalize();
			 
			 // Each of the five settings is required and only its first element is used; if any is
			 // missing, null is returned and the values read so far are dropped.
			 NodeList items = dom.getElementsByTagName(mStrPageid);
			 if(items.getLength() <= 0) 			return null;
			 
			 Node nPageidNode = items.item(0);
			 NamedNodeMap nodeAttr = nPageidNode.getAttributes();
	
			 configObj = new ConfigObj();
			 configObj.pageid = Integer.parseInt(nodeAttr.getNamedItem(mStrValue).getNodeValue());
			 
			 
			 //color
			 items = dom.getElementsByTagName(mStrColor);
			 if(items.getLength() <= 0) 			return null;
			 
			 Node nColorNode = items.item(0);
			 nodeAttr = nColorNode.getAttributes();
	
			 // The colour is stored as a decimal int, so a negative value such as -1 parses back
			 // unchanged.
			 configObj.backgroundColor = Integer.parseInt(nodeAttr.getNamedItem(mStrValue).getNodeValue());
			 			 
			 
			 //slide
			 items = dom.getElementsByTagName(mStrIsSlide);
			 if(items.getLength() <= 0) 			return null;
			 
			 Node nSlideNode = items.item(0);
			 nodeAttr = nSlideNode.getAttributes();
	
			 
			 // parseBoolean gives true only for the text true in any letter case; anything else,
			 // including an empty value, gives false.
			 configObj.isSlide = Boolean.parseBoolean(nodeAttr.getNamedItem(mStrValue).getNodeValue());
			 
			 //仿真
			 items = dom.getElementsByTagName(mStrIsSimulation);
			 if(items.getLength() <= 0) 			return null;
			 
			 Node nSimNode = items.item(0);
			 nodeAttr = nSimNode.getAttributes();
			 configObj.isSimulation = Boolean.parseBoolean(nodeAttr.getNamedItem(mStrValue).getNodeValue());
			 
			 //亮度
			 items = dom.getElementsByTagName(mStrBrightness);
			 if(items.getLength() <= 0) 			return null;
			 
			 Node nBright = items.item(0);
			 nodeAttr = nBright.getAttributes();
			 // A non-integer brightness throws and is caught below, and the caller then receives
			 // null.
			 configObj.brightness = Integer.parseInt(nodeAttr.getNamedItem(mStrValue).getNodeValue());
			 
			 
			 
			 
			inStream.close();					 
		 } catch (Exception e) {
			 e.printStackTrace();
			 return null;
		 }		
		 
		 return	configObj;
	}
	
	public static int readFreePage(InputStream inStream)
	{
		// -1 is the result when the element, its pages attribute or a valid number is missing.
		int pageNum = -1;;		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 try {
			 DocumentBuilder builder = factory.newDocumentBuilder();
			 Document dom = builder.parse(inStream);
			 Element root = dom.getDocumentElement();
			 root.normalize();
			 
			 NodeList items = dom.getElementsByTagName(mstrFreeItem);
			 if(items.getLength() <= 0) 			return pageNum;
			 
			 Node nItem = items.item(0);
			 NamedNodeMap nodeAttr = nItem.getAttributes();
	
			 String strTmp;
			 String[] strArray;
			 
			 // pages holds a range such as 1-5, and only the upper bound is returned, which here
			 // is 5.
			 strTmp = nodeAttr.getNamedItem(mstrPages).getNodeValue();
			 strArray = strTmp.split("-");
			 
			 inStream.close();					 
			 
			 // A value with three or more parts, such as 1-2-3, gives -1. A value with no hyphen,
			 // such as 7, gives one part, so reading strArray[1] throws and the catch also gives
			 // -1.
			 if(strArray == null || strArray.length == 0 || 2 < strArray.length)
			 {
				 return pageNum;
			 }
			 
			 return Integer.parseInt(strArray[1]);
		 } catch (Exception e) {
			 e.printStackTrace();
			 return pageNum;
		 }		
		 
		 
	}
	
	public static BaseConfigObj readBaseConfig(InputStream inStream)
	{
		BaseConfigObj configObj = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 try {
			 DocumentBuilder builder = factory.newDocumentBuilder();
			 Document dom = builder.parse(inStream);
			 Element root = dom.getDocumentElement();
			 root.normalize();
			 
			 // Only the first videoLink element anywhere in the document is read; if there is
			 // none, the result is null.
			 NodeList items = dom.getElementsByTagName(mstrvideoLink);
			 if(items.getLength() <= 0) 			return null;
			 
			 Node nPageidNode = items.item(0);
	
			 configObj = new BaseConfigObj();
			 // getTextContent joins the text of the element and all of its descendants, including
			 // any surrounding whitespace, without trimming.
			 configObj.videoLink = nPageidNode.getTextContent();
			 
		 } catch (Exception e) {
			 e.printStackTrace();
			 return null;
		 }		
		 
		 return	configObj;
	}
	

}
