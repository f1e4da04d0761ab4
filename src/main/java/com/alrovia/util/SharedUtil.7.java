package com.alrovia.util;

import android.app.Activity;
import android.text.TextUtils;
import com.alrovia.bean.MediaEntity;
import com.alrovia.bookeditor.AnimationEntity;
import com.alrovia.bookeditor.ModeEntity;
import com.alrovia.bookeditor.WebEntity;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.tk.bean.MixedBean;
import com.alrovia.tk.bean.TextBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Static helpers that turn chapter HTML into MixedBean lists.
 */
public class SharedUtil {

	/**
	 * 解析章节HTML，返回图文数据列表
	 */
	public static ArrayList<MixedBean> parseChapHtml(Activity context,String  chapHtml,FileDownloader downloader) {
		// Items come back in document order. A media item appears only when its file download
		// succeeds, and a failure inside one element drops just that element.
		ArrayList<MixedBean> Bean = new ArrayList<MixedBean>();
		try {
			Document doc = Jsoup.parse(chapHtml);
			Element body = doc.getElementsByTag("body").get(0);

			// If body has no children, child(0) throws and the outer catch returns the empty list.
			Element aa = body.child(0);
			if (aa != null) {
				// Only the first child is checked, and its whole class attribute must equal
				// "M-Art-View", so a wrapper carrying extra classes is not unwrapped.
				String className = body.child(0).className();
				if (className != null && className.equals("M-Art-View")) {
					body = body.child(0);
				}
			}

			// Each direct child yields zero or more MixedBeans in document order. The class tests
			// below form one chain; the Format test after the chain runs separately.
			Iterator<Element> section = body.children().iterator();
			while (section.hasNext()) {
				Element sectionEl = section.next();
				Set<String> set = sectionEl.classNames();
				MixedBean mdata = new MixedBean();


				if (set.contains("M-Art-P") || set.contains("M-Art-H1") || set.contains("M-Art-H2")) {
					mdata.mixedtype = 0;
					if (set.contains("M-Art-P"))
						mdata.textstyle = 1;
					else if (set.contains("M-Art-H1"))
						mdata.textstyle = 2;
					else if (set.contains("M-Art-H2"))
						mdata.textstyle = 3;

					// AlignRight takes precedence over AlignCenter when both classes are present;
					// any other class set gets 3.
					if (set.contains("M-Art-AlignRight"))
						mdata.align = 5;
					else if (set.contains("M-Art-AlignCenter"))
						mdata.align = 17;//居中
					else
						mdata.align = 3;

					mdata.content = sectionEl.html();

					// Only direct children are scanned, so tags nested deeper stay in content as
					// HTML.
					Elements texts = sectionEl.children();
					if (texts != null) {
						mdata.texts = new ArrayList<TextBean>();
						Iterator<Element> it = texts.iterator();
						int start = 0;
						int end = 0;
						while (it.hasNext()) {
							Element e = it.next();

							// Emoticon images become "[face<name>]" text, where name is the part
							// of ToolsUtil.getFileName(src) before the first dot; "12.gif" yields
							// "[face12]". replace swaps every identical copy of this img tag.
							if (e.tagName().equalsIgnoreCase("img") && e.className().equals("M-Art-Face")) {
								try {
									String[] im = ToolsUtil.getFileName(e.attr("src")).split("\\.");
									String str = "[face" + im[0] + "]";
									mdata.content = mdata.content.replace(e.outerHtml(), str);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							// 用 mzy_890422 标记定位文本在内容中的起始位置
							if (e.tagName().equalsIgnoreCase("a") && e.className().equals("M-Art-A")) {
								try {
									TextBean data = new TextBean();
									data.type = 4;
									data.link = e.attr("href");
									String html = e.html();
									// Here the link tags are removed from content for good. The
									// marker pins the spot so indexOf finds this occurrence and
									// not an earlier copy of the same text; the marker is then
									// deleted. With "x<a class="M-Art-A" href="u">go</a>", content
									// becomes "xgo" with start 1 and end 3. replaceFirst reads its
									// first argument as a regular expression; if it fails to
									// compile, the exception is caught and the link gets no
									// TextBean.
									mdata.content = mdata.content.replaceFirst(e.outerHtml(), html + "mzy_890422");

									start = mdata.content.indexOf(html + "mzy_890422");
									end = start + html.length();
									data.start = start;
									data.end = end ;
									mdata.texts.add(data);
									mdata.content = mdata.content.replace("mzy_890422", "");
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							if (e.tagName().equalsIgnoreCase("span")) {
								String oHtml = e.outerHtml();
								Set<String> eSet = e.classNames();
								// Bold with italic gives style 3, italic alone 2, and bold alone
								// 1. Underline, color and inline style are checked separately
								// below, so one span can add several TextBeans with the same
								// range.
								if (eSet.contains("M-Art-Font-Strong") && eSet.contains("M-Art-Font-Italic")) {
									try {
										TextBean data = new TextBean();
										data.type = 1;
										data.style = 3;

										String html = e.html();
										// Offsets are measured on a throwaway copy where this
										// span's tags become its inner HTML plus the mzy_890422
										// marker. content keeps the tags until the replace at the
										// end of the span, so every style read from the same span
										// gets the same range. With content "ab<span
										// class="M-Art-Font-Strong">cd</span>e", start is 2 and
										// end is 4, which covers "cd" once the tags are stripped.
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Font-Italic")) {
									try {
										TextBean data = new TextBean();
										data.type = 1;
										data.style = 2;
										String html = e.html();
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");

										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}

								} else if (eSet.contains("M-Art-Font-Strong")) {
									try {
										TextBean data = new TextBean();
										data.type = 1;
										data.style = 1;
										String html = e.html();
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

								if (eSet.contains("M-Art-Font-UnderLine")) {
									try {
										TextBean data = new TextBean();
										data.type = 2;
										String html = e.html();
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

								// Color 1 adds no TextBean.
								if (eSet.contains("M-Art-Color-1")) {

								} else if (eSet.contains("M-Art-Color-2")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 2;
										String html = e.html();
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-3")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 3;
										String html = e.html();
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-4")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 4;
										String html = e.html();
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-5")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 5;
										String html = e.html();
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-6")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 6;
										String html = e.html();
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (eSet.contains("M-Art-Color-7")) {
									try {
										TextBean data = new TextBean();
										data.type = 3;
										data.color = 7;
										String html = e.html();
										start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
										end = start + html.length();
										data.start = start;
										data.end = end ;
										mdata.texts.add(data);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

								if (e.hasAttr("style")) {
									String[] style = e.attr("style").split(";");
									for (String str : style) {

										// A value such as "font-size: 14px" gives size 14. A value
										// parseInt rejects, such as "1.2em", throws and is caught,
										// so no size TextBean is added.
										if (str.indexOf("font-size") >= 0) {
											try {
												String temp2 = str.split(":")[1].replace("px", "").replace(" ", "");
												TextBean data = new TextBean();
												data.type = 5;
												data.size = Integer.parseInt(temp2);
												String html = e.html();
												start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data.start = start;
												data.end = end ;
												mdata.texts.add(data);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										// Every space is removed from the value, so "font-family:
										// Times New Roman" gives "TimesNewRoman".
										if (str.indexOf("font-family") >= 0) {
											try {
												String temp2 = str.split(":")[1].replace(" ", "");
												TextBean data = new TextBean();
												data.type = 6;
												data.typeface = temp2;
												String html = e.html();
												start = mdata.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data.start = start;
												data.end = end ;
												mdata.texts.add(data);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}

								// The span's own tags are stripped only after all its ranges are
								// read, because each range lookup needs oHtml still present in
								// content. Ranges from earlier spans stay valid because they lie
								// before this one.
								mdata.content = mdata.content.replace(oHtml, e.html());

							}

						}
					}
					Bean.add(mdata);
				} else if (set.contains("M-Art-Ul")) {
					// Each child of the list becomes its own MixedBean with textstyle 4. Faces,
					// links and spans follow the same offset rules as the paragraph branch.
					Elements li = sectionEl.children();
					if (li != null) {
						Iterator<Element> it = li.iterator();
						while (it.hasNext()) {
							Element e = it.next();
							MixedBean data = new MixedBean();
							data.mixedtype = 0;
							data.textstyle = 4;
							
							// Alignment is read from the list's classes, not the item's, so every
							// item in one list shares it.
							if (set.contains("M-Art-AlignRight"))
								data.align = 5;
							else if (set.contains("M-Art-AlignCenter"))
								data.align = 17;//居中
							else
								data.align = 3;

							data.content = e.html();
							Elements texts = e.children();
							if (texts != null) {
								data.texts = new ArrayList<TextBean>();
								Iterator<Element> it2 = texts.iterator();
								int start = 0;
								int end = 0;
								while (it2.hasNext()) {
									Element parent2 = it2.next();

									if (parent2.tagName().equalsIgnoreCase("img") && parent2.className().equals("M-Art-Face")) {
										try {
											String[] im = ToolsUtil.getFileName(parent2.attr("src")).split("\\.");
											String str = "[face" + im[0] + "]";
											data.content = data.content.replace(parent2.outerHtml(), str);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
									if (parent2.tagName().equalsIgnoreCase("a") && parent2.className().equals("M-Art-A")) {
										try {
											TextBean data2 = new TextBean();
											data2.type = 4;
											data2.link = parent2.attr("href");
											String html = parent2.html();

											data.content = data.content.replaceFirst(parent2.outerHtml(), html + "mzy_890422");
											start = data.content.indexOf(html + "mzy_890422");
											end = start + html.length();
											data2.start = start;
											data2.end = end ;
											data.texts.add(data2);
											data.content = data.content.replace("mzy_890422", "");
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
									if (parent2.tagName().equalsIgnoreCase("span")) {
										String oHtml = parent2.outerHtml();
										Set<String> eSet = parent2.classNames();
										if (eSet.contains("M-Art-Font-Strong") && eSet.contains("M-Art-Font-Italic")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 1;
												data2.style = 3;

												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Font-Italic")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 1;
												data2.style = 2;
												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");

												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}

										} else if (eSet.contains("M-Art-Font-Strong")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 1;
												data2.style = 1;
												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										if (eSet.contains("M-Art-Font-UnderLine")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 2;
												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										if (eSet.contains("M-Art-Color-1")) {

										} else if (eSet.contains("M-Art-Color-2")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 2;
												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-3")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 3;
												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-4")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 4;
												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-5")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 5;
												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-6")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 6;
												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (eSet.contains("M-Art-Color-7")) {
											try {
												TextBean data2 = new TextBean();
												data2.type = 3;
												data2.color = 7;
												String html = parent2.html();
												start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
												end = start + html.length();
												data2.start = start;
												data2.end = end ;
												data.texts.add(data2);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										if (parent2.hasAttr("style")) {
											String[] style = parent2.attr("style").split(";");
											for (String str : style) {

												if (str.indexOf("font-size") >= 0) {
													try {
														String temp2 = str.split(":")[1].replace("px", "").replace(" ", "");
														TextBean data2 = new TextBean();
														data2.type = 5;
														data2.size = Integer.parseInt(temp2);
														String html = parent2.html();
														start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
														end = start + html.length();
														data2.start = start;
														data2.end = end ;
														data.texts.add(data2);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}

												if (str.indexOf("font-family") >= 0) {
													try {
														String temp2 = str.split(":")[1].replace(" ", "");
														TextBean data2 = new TextBean();
														data2.type = 6;
														data2.typeface = temp2;
														String html = parent2.html();
														start = data.content.replaceFirst(oHtml, html + "mzy_890422").indexOf(html + "mzy_890422");
														end = start + html.length();
														data2.start = start;
														data2.end = end ;
														data.texts.add(data2);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
											}
										}

										data.content = data.content.replace(oHtml, parent2.html());

									}
								}

							}
							Bean.add(data);
						}
					}
				} else if (set.contains("M-Art-VideoBox")) {
					// Any failure here, such as a missing child or a non-numeric data-size, drops
					// only this video.
					try {
						String url = sectionEl.child(0).attr("src").trim();
						String size = sectionEl.child(0).attr("data-size").trim();
						// An absent size or duration becomes "0" so parseInt does not throw on an
						// empty string.
						if(TextUtils.isEmpty(size)) size = "0";
						String duration = sectionEl.child(0).attr("data-duration").trim();
						if(TextUtils.isEmpty(duration)) duration = "0";
						String poster = sectionEl.child(0).attr("poster").trim();

						
						mdata.mixedtype = 1;
						mdata.media = new MediaEntity();
						mdata.media.type = 2;
						mdata.media.url = url;
						mdata.media.size = Integer.parseInt(size);
						mdata.media.duration = Integer.parseInt(duration);
						mdata.media.posterUrl = poster;
						
						String folder = CameraActivity.IMG_PATH+File.separator+"vedio";
						
						File tempfolder = new File(folder);
						if(!tempfolder.exists()) tempfolder.mkdirs();

						//不让媒体库扫描该目录
						File f = new File(folder,"/.nomedia");
						if(!f.exists()){
							try {
								f.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						boolean[] files = downloadFile(context,mdata.media.url,folder+"/"+ToolsUtil.getFileName(mdata.media.url),downloader);
						// The video is added only when the first flag from downloadFile is true;
						// otherwise it is left out of the result.
						if(files[0]){
							mdata.media.filePath = folder+"/"+ToolsUtil.getFileName(mdata.media.url);
							Bean.add(mdata);
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (set.contains("M-Art-ImgBox")) {
					try {
						String folder;
						String url = sectionEl.child(0).attr("src").trim();
						// endsWith is case-sensitive and does not require a dot, so a ".GIF" URL
						// takes the still-image branch.
						if(url.endsWith("gif")){
							mdata.mixedtype = 3;
							mdata.animate = new AnimationEntity();
							mdata.animate.url = url;
							folder = CameraActivity.IMG_PATH+File.separator+"animate";
							
							File tempfolder = new File(folder);
							if(!tempfolder.exists()) tempfolder.mkdirs();
							
							//不让ImageLoader扫描动画缓存
							File f = new File(folder,"/.nomedia");
							if(!f.exists()){
								try {
									f.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}else{
							mdata.mixedtype = 1;
							mdata.media = new MediaEntity();
							mdata.media.type = 1;
							mdata.media.url = url;
							// Still images use the same "animate" folder as GIFs.
							folder = CameraActivity.IMG_PATH+File.separator+"animate";
							
							File tempfolder = new File(folder);
							if(!tempfolder.exists()) tempfolder.mkdirs();
							
							//不让ImageLoader扫描动画缓存
							File f = new File(folder,"/.nomedia");
							if(!f.exists()){
								try {
									f.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						
						boolean[] files = downloadFile(context,url,folder+"/"+ToolsUtil.getFileName(url),downloader);
						if(files[0]){
							mdata.media.filePath = folder+"/"+ToolsUtil.getFileName(url);
							Bean.add(mdata);
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (set.contains("M-Art-AudioBox")) {
					try {
						String url = sectionEl.child(0).attr("src").trim();
						// A missing duration defaults to "0" as for video; a non-numeric value
						// throws and drops only this audio item.
						String duration = sectionEl.child(0).attr("data-duration").trim();
						if(TextUtils.isEmpty(duration)) duration = "0";

						mdata.mixedtype = 1;
						mdata.media = new MediaEntity();
						mdata.media.type = 3;
						mdata.media.url = url;
						mdata.media.duration = Integer.parseInt(duration);
						
						String folder = CameraActivity.IMG_PATH+File.separator+"audio";
						
						File tempfolder = new File(folder);
						if(!tempfolder.exists()) tempfolder.mkdirs();
						
						//不让媒体库扫描该目录
						File f = new File(folder,"/.nomedia");
						if(!f.exists()){
							try {
								f.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						boolean[] files = downloadFile(context,mdata.media.url,folder+"/"+ToolsUtil.getFileName(mdata.media.url),downloader);
						if(files[0]){
							mdata.media.filePath = folder+"/"+ToolsUtil.getFileName(mdata.media.url);
							Bean.add(mdata);
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (set.contains("M-Art-Quote")) {
					try {
						// All three parts must be present. If any is absent, get(0) throws and the
						// quote is dropped.
						Element source = sectionEl.getElementsByClass("M-Art-Quote-Source").get(0);
						Element con = sectionEl.getElementsByClass("M-Art-Quote-Con").get(0);
						Element h1 = sectionEl.getElementsByClass("M-Art-Quote-H1").get(0);

						mdata.mixedtype = 4;
						mdata.web = new WebEntity();
						// The heading is cut out of the body HTML because it is kept separately in
						// title.
						mdata.web.html = con.html().replace(h1.outerHtml(), "");
						// The "原文链接：" label and every space are removed, leaving only the link
						// text.
						mdata.web.url = source.html().replace("原文链接：", "").replace(" ", "");
						mdata.web.title = h1.html();

						Bean.add(mdata);
						Logger.e("", "解析导入链接---》" + mdata.web.title);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// This test runs for every child, whether or not a branch above matched, and
				// reuses the same mdata. indexOf matches "Format" anywhere in the class attribute,
				// case-sensitive. Only div elements are taken, and their whole outer HTML is kept
				// as the template.
				if(sectionEl.className().indexOf("Format")>=0){
					if (sectionEl.tagName().equalsIgnoreCase("div")) {
						try {
							mdata.mixedtype = 2;
							mdata.mode = new ModeEntity();
							mdata.mode.html = sectionEl.outerHtml();

							Bean.add(mdata);
							Logger.e("", "解析图文模板---》" + mdata.mode.html);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}

			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is never null. After an early failure it holds the items gathered up to that
		// point.
		return Bean;
	}
	
}
