package com.alrovia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.school.reader.online.BookMarkEntity;
import com.school.reader.online.ReadSettingEntity;
import com.school.reader.online.SelectionEntity;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thin wrappers over several private SharedPreferences files. Getters catch every exception and
 * return a default (0, "", false, or an empty collection). Setters catch and print, so a failed
 * write is never reported to the caller. Many ints are stored as strings, so they must be read
 * back with the matching parse and the same file name.
 */
public class SharedUtil {
    // 阅读进度记录sharepreference文件名
    public static String ReadProgress = "read_progress";
    public static String BookInfo = "book_info";
    private static String Url_Online = "url_online";
    private static String Url_PubDate = "url_pubdate";
    private static String VideoProgress = "video_progress";

    private static String Book_Version = "book_version";
    private static String Book_Note = "book_note";
    private static String Book_Mark = "book_mark";
    private static String Book_Read_Setting = "book_read_setting";
    private static String Book_Note_New = "book_note_new";
    private static String Errors_Count = "errors_count";
    // 课本做题完成情况
    private static String Paper_Done_Index = "paper_done_index";

    /**
     * 阅读进度
     */
    public static String getReadProgress(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(ReadProgress,
                    Context.MODE_PRIVATE);
            // The key is bookId followed by "read_progress". For example, book "88" uses
            // "88read_progress".
            return sp.getString(bookId + "read_progress", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 阅读记录
     */
    public static void setReadRecord(Context context, String bookId, String chapter,
                                     String bookName) {
        try {
            SharedPreferences sp = context.getSharedPreferences(ReadProgress,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // These fixed keys hold only the latest record and overwrite the previous one. They
            // share the file with the per-book keys that getReadProgress reads.
            editor.putString("bookId", bookId);
            editor.putString("chapter", chapter);
            editor.putString("bookName", bookName);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HashMap<String, String> getReadRecord(Activity activity) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(ReadProgress,
                    Context.MODE_PRIVATE);
            String bookId = sp.getString("bookId", "");
            String chapter = sp.getString("chapter", "");
            String bookName = sp.getString("bookName", "");
            hashMap.put("bookId", bookId);
            hashMap.put("chapter", chapter);
            hashMap.put("bookName", bookName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;

    }

    /**
     * 播放记录
     *
     * @param context
     * @param videoId
     * @param bookId
     * @param packageType
     * @param price
     * @param pic
     * @param videoName
     */
    public static void setVideoRecord(Context context, String videoId, String bookId,
                                      String bookName, boolean buy, int packageType, double price, String pic, String videoName) {
        try {
            SharedPreferences sp = context.getSharedPreferences(VideoProgress,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("videoId", videoId);
            editor.putString("bookId", bookId);
            editor.putString("bookName", bookName);
            editor.putString("videoName", videoName);
            editor.putBoolean("buy", buy);
            editor.putInt("packageType", packageType);
            // The price is kept as a string. For example, 12.5 is stored as "12.5" and 12 as
            // "12.0", so readers must parse a decimal.
            editor.putString("price", String.valueOf(price));
            editor.putString("pic", pic);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放记录
     *
     * @param activity
     * @return
     */
    public static HashMap<String, String> getVideoRecord(Activity activity) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(VideoProgress,
                    Context.MODE_PRIVATE);
            String videoId = sp.getString("videoId", "");
            // setVideoRecord does not write "position", so this reads 0 until something stores it
            // under this file.
            int position = sp.getInt("position", 0);
            String bookId = sp.getString("bookId", "");
            String bookName = sp.getString("bookName", "");
            String videoName = sp.getString("videoName", "");
            boolean buy = sp.getBoolean("buy", false);
            int packageType = sp.getInt("packageType", 0);
            String price = sp.getString("price", "");
            String pic = sp.getString("pic", "");
            hashMap.put("videoId", videoId);
            hashMap.put("position", String.valueOf(position));
            hashMap.put("bookId", bookId);
            hashMap.put("bookName", bookName);
            hashMap.put("videoName", videoName);
            hashMap.put("buy", String.valueOf(buy));
            hashMap.put("packageType", String.valueOf(packageType));
            hashMap.put("price", price);
            hashMap.put("pic", pic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * 在线播放
     */
    public static ArrayList<String[]> getUrlOnline(Activity activity, String bookId) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(Url_Online,
                    Context.MODE_PRIVATE);
            String urls = sp.getString(bookId, "");
            if (!TextUtils.isEmpty(urls)) {
                // Entries are separated by ";;;" and fields by ",,,". For example,
                // "a,,,u1,,,1;;;b,,,u2,,,0" reads back as [a, u1, 1] and [b, u2, 0]. String.split
                // drops trailing empty strings, so an entry whose state is empty comes back with
                // only two fields.
                String[] array = urls.split(";;;");
                if (array != null && array.length > 0) {
                    for (int i = 0; i < array.length; i++) {
                        String[] temParams = array[i].split(",,,");
                        // A segment made only of ",,," splits to a zero-length array; this check
                        // skips it.
                        if (temParams != null && temParams.length > 0) {
                            list.add(temParams);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must tell null, meaning the read failed, from an empty list, meaning nothing
            // is stored. addUrlOnline uses null to replace the whole stored value.
            return null;
        }
        return list;

    }

    private static void setUrlOnline(Activity activity, String bookId,
                                     ArrayList<String[]> array) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Url_Online,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String url = "";
            for (int i = 0; i < array.size(); i++) {
                // Every entry must have at least three fields. A shorter one throws here, and the
                // catch then leaves the stored string as it was.
                url += array.get(i)[0] + ",,," + array.get(i)[1] + ",,,"
                        + array.get(i)[2];
                if (i < array.size() - 1) {
                    url += ";;;";
                }
            }
            editor.putString(bookId, url);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 中间不能有为空的标志
    public static void addUrlOnline(Activity activity, String bookId,
                                    String name, String url, String state) {
        try {
            ArrayList<String[]> array = getUrlOnline(activity, bookId);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    String[] attr = array.get(i);
                    // An entry is matched on name and url together. Only the first match gets the
                    // new state, and the list is written back at once.
                    if (attr[0].equals(name) && attr[1].equals(url)) {
                        array.get(i)[2] = state;
                        setUrlOnline(activity, bookId, array);
                        return;
                    }
                }
                array.add(new String[]{name, url, state});
                setUrlOnline(activity, bookId, array);
            } else {
                // This path is reached only when the stored list could not be read. It overwrites
                // whatever was stored for this book with this single entry.
                SharedPreferences sp = activity.getSharedPreferences(Url_Online,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(bookId, name + ",,," + url + ",,," + state);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeUrlOnline(Activity activity, String bookId,
                                       String name, String url) {
        try {
            ArrayList<String[]> array = getUrlOnline(activity, bookId);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    String[] attr = array.get(i);
                    if (attr[0].equals(name) && attr[1].equals(url)) {
                        array.remove(i);
                        // Steps back so the element that slid into slot i is checked too. This way
                        // every duplicate of the pair is removed, not just the first.
                        i--;
                    }
                }
                // An unchanged list is still written back. If all entries are removed, the book's
                // value becomes the empty string.
                setUrlOnline(activity, bookId, array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getBookPubDate(Context context, String bookId) {
        try {
            SharedPreferences sp = context.getSharedPreferences(Url_PubDate,
                    Context.MODE_PRIVATE);
            return sp.getString(bookId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setBookPubDate(Context context, String bookId, String pubdate) {
        try {
            SharedPreferences sp = context.getSharedPreferences(Url_PubDate,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId, "" + pubdate);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getCatalogVersion(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Version,
                    Context.MODE_PRIVATE);
            // A stored value that is not an integer is caught and treated as version 0, the same
            // as a missing one.
            return Integer.parseInt(sp.getString(bookId, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setCatalogVersion(Activity activity, String bookId, int version) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Version,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId, "" + version);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取本地默认主题版本
    public static int getBookChapMuban(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            return Integer.parseInt(sp.getString(bookId + "mubanchapClassId",
                    "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getBookSectionMuban(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            return Integer.parseInt(sp.getString(bookId + "mubansectClassId",
                    "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setBookDefaultMuban(Context context, String bookId, int chapVerison, int sectVersion) {
        try {
            SharedPreferences sp = context.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // These are the same two keys that getMubanChangeState and setMubanChangeState use, so
            // calling either setter replaces the ids the other one wrote.
            editor.putString(bookId + "mubanchapClassId", "" + (chapVerison));
            editor.putString(bookId + "mubansectClassId", "" + (sectVersion));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int[] getMubanChangeState(Activity activity, String bookId) {
        // Slots hold [state, chapter class id, section class id]. If one parse fails, the slots
        // filled before it keep their values and the later ones stay 0.
        int[] muban = new int[3];
        try {
            SharedPreferences sp = activity.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            muban[0] = Integer.parseInt(sp.getString(bookId + "mubanstate", "0"));
            muban[1] = Integer.parseInt(sp.getString(bookId + "mubanchapClassId", "0"));
            muban[2] = Integer.parseInt(sp.getString(bookId + "mubansectClassId", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return muban;
    }


    public static void setMubanChangeState(Activity activity, String bookId, int chapVersion, int sectVersion, int state) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(BookInfo,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "mubanstate", "" + state);
            editor.putString(bookId + "mubanchapClassId", "" + (chapVersion));
            editor.putString(bookId + "mubansectClassId", "" + (sectVersion));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPublishTime(Activity activity, String bookId, String timestamp) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Url_PubDate,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The "forDetail" suffix keeps this apart from the plain bookId key that
            // setBookPubDate writes to the same file.
            editor.putString(bookId + "forDetail", "" + timestamp);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPublishTime(Activity activity, String bookId) {

        try {
            SharedPreferences sp = activity.getSharedPreferences(Url_PubDate,
                    Context.MODE_PRIVATE);
            return sp.getString(bookId + "forDetail", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    // 笔记talkId

    public static void setTalkId(Activity activity, int id, int talkId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Note,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Keyed by the note id's decimal string, for example id 15 is stored under "15". The
            // talk id is stored as a string.
            editor.putString("" + id, "" + talkId);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getTalkId(Activity activity, int id) {

        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Note,
                    Context.MODE_PRIVATE);
            return Integer.parseInt(sp.getString("" + id, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    public static int getUpdateState(Activity activity, String bookId) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Version, Context.MODE_PRIVATE);
            // This shares the version file with getCatalogVersion. The "state" suffix keeps it
            // apart from the plain bookId key.
            return Integer.parseInt(sp.getString(bookId + "state", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setUpdateState(Activity activity, String bookId, int state) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Version,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "state", "" + state);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取书签列表
     */
    public static ArrayList<BookMarkEntity> getBookMark(Activity activity, String bookId) {
        ArrayList<BookMarkEntity> marks = new ArrayList<BookMarkEntity>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Mark,
                    Context.MODE_PRIVATE);
            String info = sp.getString(bookId + "", "");
            if (!TextUtils.isEmpty(info)) {
                JSONObject json = new JSONObject(info);
                JSONArray jArray = json.getJSONArray("BookMarks");
                // A missing or mistyped key in an entry throws and ends the loop. The marks parsed
                // before that entry are still returned, and the rest are dropped.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonS = jArray.getJSONObject(i);

                    String content = jsonS.getString("content");
                    int indexEnd = jsonS.getInt("indexEnd");
                    int indexStart = jsonS.getInt("indexStart");
                    double percentEnd = jsonS.getDouble("percentEnd");
                    double percentStart = jsonS.getDouble("percentStart");
                    long time = jsonS.getLong("time");
                    String title = jsonS.getString("title");

                    BookMarkEntity mark = new BookMarkEntity();
                    mark.content = content;
                    mark.indexEnd = indexEnd;
                    mark.indexStart = indexStart;
                    mark.percentEnd = (float) percentEnd;
                    mark.percentStart = (float) percentStart;
                    mark.time = time;
                    mark.title = title;
                    marks.add(mark);
                }
            }
        } catch (Exception e) {
        }
        return marks;
    }

    /**
     * 保存书签列表
     */
    public static void setBookMark(Activity activity, String bookId,
                                   ArrayList<BookMarkEntity> marks) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < marks.size(); i++) {
                BookMarkEntity mark = marks.get(i);
                // Each getJsonInfo string goes into the array verbatim. It must be a JSON object
                // holding every key getBookMark reads, or that mark and all after it will not
                // load.
                sb.append(mark.getJsonInfo()).append(",");
            }
            String str = sb.toString();
            // Removes the separator after the last element. An empty list stores {"BookMarks":[]},
            // which reads back as an empty list.
            if (str.endsWith(","))
                str = str.substring(0, str.length() - 1);
            String s = "{\"BookMarks\":[" + str + "]}";
            SharedPreferences sp = activity.getSharedPreferences(Book_Mark,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "", s);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取阅读设置
     */
    public static ReadSettingEntity getReadSetting(Activity activity, String bookId) {
        ReadSettingEntity _setting = new ReadSettingEntity();
        try {
            SharedPreferences sp = activity.getSharedPreferences(
                    Book_Read_Setting, Context.MODE_PRIVATE);
            String s = sp.getString(bookId + "", "");
            if (!TextUtils.isEmpty(s)) {
                JSONObject o = new JSONObject(s);
                // All six keys are read before any field is assigned. If one key is missing or has
                // the wrong type, the returned entity keeps all its defaults rather than a partial
                // mix.
                boolean chineseBig = o.getBoolean("isChineseBig");
                boolean isNight = o.getBoolean("isNight");
                int pageTransition = o.getInt("pageTransition");
                int textSize = o.getInt("textSize");
                int themeMode = o.getInt("themeMode");
                boolean isLandScape = o.getBoolean("isLandScape");
                _setting.isChineseBig = chineseBig;
                _setting.isNight = isNight;
                _setting.pageTransition = pageTransition;
                _setting.textSize = textSize;
                _setting.themeMode = themeMode;
                _setting.isLandScape = isLandScape;
            }
        } catch (Exception e) {
        }
        return _setting;
    }

    /**
     * 保存阅读设置
     */
    public static void setReadSetting(Activity activity, String bookId,
                                      ReadSettingEntity _setting) {
        try {
            String s = _setting.getJsonInfo();
            Logger.e("保存阅读设置", s);
            SharedPreferences sp = activity.getSharedPreferences(
                    Book_Read_Setting, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "", s);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取笔记列表
     */
    public static ArrayList<SelectionEntity> getBookNote(Activity activity,
                                                         String bookId) {
        ArrayList<SelectionEntity> marks = new ArrayList<SelectionEntity>();
        try {
            SharedPreferences sp = activity.getSharedPreferences(Book_Note_New,
                    Context.MODE_PRIVATE);
            String info = sp.getString(bookId + "", "");
            if (!TextUtils.isEmpty(info)) {
                JSONObject json = new JSONObject(info);
                JSONArray jArray = json.getJSONArray("BookNotes");
                // As with bookmarks, a bad entry stops the loop. Notes already added are returned,
                // and later ones are lost.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonS = jArray.getJSONObject(i);
                    String id = jsonS.getString("id");
                    int talkId = jsonS.getInt("talkId");
                    String text = jsonS.getString("text");
                    String content = jsonS.getString("content");
                    int colorType = jsonS.getInt("colorType");
                    int startChap = jsonS.getInt("startChap");
                    int startP = jsonS.getInt("startP");
                    int start = jsonS.getInt("start");
                    int endChap = jsonS.getInt("endChap");
                    int endP = jsonS.getInt("endP");
                    int end = jsonS.getInt("end");

                    SelectionEntity mark = new SelectionEntity();
                    mark.id = id;
                    mark.talkId = talkId;
                    mark.text = text;
                    mark.content = content;
                    mark.colorType = colorType;
                    mark.startChap = startChap;
                    mark.startP = startP;
                    mark.start = start;
                    mark.endChap = endChap;
                    mark.endP = endP;
                    mark.end = end;
                    marks.add(mark);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return marks;
    }

    /**
     * 保存笔记列表
     */
    public static void setBookNote(Activity activity, String bookId, ArrayList<SelectionEntity> notes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < notes.size(); i++) {
                SelectionEntity note = notes.get(i);
                // Each getJsonInfo string must carry every key getBookNote reads.
                sb.append(note.getJsonInfo()).append(",");
            }
            String str = sb.toString();
            if (str.endsWith(","))
                str = str.substring(0, str.length() - 1);
            String s = "{\"BookNotes\":[" + str + "]}";
            SharedPreferences sp = activity.getSharedPreferences(Book_Note_New,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + "", s);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否允许wifi下载
     */
    public static void setWifiDownload(Activity activity, Boolean wifiDownload) {
        try {
            SharedPreferences sp = activity.getSharedPreferences(
                    "wifi_download", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("allowWifiDownload", wifiDownload);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否允许wifi下载
     */
    public static boolean getWifiDownload(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("wifi_download",
                    Context.MODE_PRIVATE);
            return sp.getBoolean("allowWifiDownload", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置自动下载策略
     */
    public static void setDownloadStrategy(Context context, int strategy) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "auto_Download_Strategy", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Stored as an int, and 0 is returned when nothing has been set.
            editor.putInt("autoDownloadStrategy", strategy);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取自动下载策略
     */
    public static int getDownloadStrategy(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "auto_Download_Strategy", Context.MODE_PRIVATE);
            return sp.getInt("autoDownloadStrategy", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取精品课付费状态
     */
    public static String getQTProductIsBuy(Context context, String productid,
                                           String bookId) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "qt_product_is_buy", Context.MODE_PRIVATE);
            // A missing entry yields "0", while a read failure yields "". Callers comparing
            // against "0" treat these two cases differently.
            return sp.getString(bookId + productid, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 更新精品课付费状态
     */
    public static void setQTProductIsBuy(Context context, String productid,
                                         String bookId, String isbuy) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "qt_product_is_buy", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(bookId + productid, isbuy);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存文件大小
     */
    public static void setFileLength(Activity activity, String fileUrl, long length) {
        try {
            SharedPreferences sp = activity.getSharedPreferences("file_length",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(fileUrl, String.valueOf(length));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取本地存储的文件大小
     */
    public static long getFileLength(Activity activity, String fileUrl) {
        long length = 0;
        try {
            SharedPreferences sp = activity.getSharedPreferences("file_length",
                    Context.MODE_PRIVATE);
            // Keyed by the full file URL. A non-numeric stored value falls back to 0.
            length = Long.parseLong(sp.getString(fileUrl, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 保存文件下载时间
     */
    public static void setFileTime(Activity activity, String fileUrl, long length) {
        try {
            SharedPreferences sp = activity.getSharedPreferences("file_time",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The value passed as length is stored as this URL's time. It is kept as a decimal
            // string and parsed with Long.parseLong on read.
            editor.putString(fileUrl, String.valueOf(length));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取本地存储的文件下载时间
     */
    public static long getFileTime(Activity activity, String fileUrl) {
        long length = 0;
        try {
            SharedPreferences sp = activity.getSharedPreferences("file_time",
                    Context.MODE_PRIVATE);
            length = Long.parseLong(sp.getString(fileUrl, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 保存错题数量
     */
    public static void setErrorsCount(Context context, String bookId, String key, int count) {
        try {
            SharedPreferences sp = context.getSharedPreferences(Errors_Count,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Unlike most counters in this class, this is stored as a real int. Reading it with
            // getString would throw.
            editor.putInt(bookId + key, count);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取错题数量
     */
    public static int getErrorsCount(Context context, String bookId, String key) {
        int count = 0;
        try {
            SharedPreferences sp = context.getSharedPreferences(Errors_Count,
                    Context.MODE_PRIVATE);
            count = sp.getInt(bookId + key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 保存做题模式
     */
    public static void setPaperMode(Context context, String version, String gradeId,
                                    String mode) {
        // For example, version "v2" and gradeId "7" give the key "mode_v2_7".
        setLocalJson(context, "mode_" + version + "_" + gradeId, mode);
    }

    /**
     * 获取做题模式
     */
    public static String getPaperMode(Context context, String version,
                                      String gradeId) {
        return getLocalJson(context, "mode_" + version + "_" + gradeId);
    }

    /**
     * 做题进度，-3 表示按好友存储的记录无效，回退到不带好友前缀的记录
     */
    public static int getPaperDone(Context context, String gradeId, String userId,
                                   String version) {
        int progress = 0;
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    Paper_Done_Index + version, Context.MODE_PRIVATE);
            String friendId = getFriendId(context);
            if (!TextUtils.isEmpty(friendId)) {
                // Keys join the parts with no separator after gradeId. For example, friendId "f1",
                // gradeId "7" and userId "42" give "f1_742", and the fallback key below is "742".
                String key = friendId + "_" + gradeId;
                progress = sp.getInt(key + userId, 0);
                // A friend-scoped value of -3 means that record is not valid, so the lookup falls
                // through to the key without the friend prefix. Any other value, including the
                // default 0 for a missing key, is returned as is.
                if (progress != -3) {
                    return progress;
                }
            }
            progress = sp.getInt(gradeId + userId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * 做题进度
     */
    public static void setPaperDone(Context context, String gradeId,
                                    String userId, int progress, String version) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    Paper_Done_Index + version, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String friendId = getFriendId(context);
            // Writes go to the key that getPaperDone reads first. With a friend id set, the
            // un-prefixed key is left untouched and serves as the fallback.
            if (TextUtils.isEmpty(friendId)) {
                editor.putInt(gradeId + userId, progress);
            } else {
                editor.putInt(friendId + "_" + gradeId + userId, progress);
            }
            // Unlike the other setters here, which commit() synchronously, apply() writes to disk
            // in the background. A read right after this call still sees the new value through the
            // same SharedPreferences instance.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
