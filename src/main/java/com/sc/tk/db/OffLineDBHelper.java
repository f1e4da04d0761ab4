/*
 * Stores and reads offline question-bank data in a per-bank SQLite file, turning table rows into
 * chapter, paper and card beans and turning beans back into rows. getInstance must be called
 * first: it builds the file path from the download directory, the user ID when a load status is
 * stored, and the questionID, then writes that path into the static DATABASE_NAME before
 * constructing the helper and pointing mInstance at it. Chapter, paper and card rows live in that
 * file and are reached through mInstance.getWritableDatabase(). Bank-level (tiku) rows are not in
 * this file; they go through the ContentResolver to the provider URI OFFLINE_TIKU. Read methods
 * catch every exception and return an empty list, an empty bean, null or "0", while insert and
 * update methods let failures propagate.
 */
package com.sc.tk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineCardBean;
import com.sc.tk.bean.OffLineChapterBean;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.download.loader.StorageUtil;
import com.sc.tk.store.Preferences;

import java.io.File;
import java.util.ArrayList;

/**
 * Every local query, insert and update goes through the mInstance field, which getInstance sets to
 * the helper itself. An object made with the constructor alone keeps mInstance null: the read
 * methods then catch the NullPointerException and return their defaults, while the insert and
 * update methods throw it. The synchronized methods lock only this object, and getInstance returns
 * a new object on each call.
 */
public class OffLineDBHelper extends SQLiteOpenHelper {
	private static final String tag = "OffLineDBHelper";
	/**
	 * Authority of the content provider that owns the offLine_tiku table; the tiku insert, update
	 * and delete methods reach that table through the ContentResolver, not through this helper's
	 * file.
	 */
	private static final String AUTHORITY = "com.sc.tk.download.loader.DownloadProvider";
	/**
	 * Not final. The constructor passes its current value to SQLiteOpenHelper, so the file a
	 * helper opens is fixed when the helper is built. Before any getInstance call it is a bare
	 * name, which SQLiteOpenHelper resolves in the app's default database directory. After a
	 * getInstance call it holds the last full path built, and a later plain constructor call
	 * reuses that path.
	 */
	private static String DATABASE_NAME ="offlinetiku.db";
	// 数据库版本号
	private static final int DATABASE_VERSION = 2;
	//获取SQLLite的实例
	private OffLineDBHelper mInstance;
	//离线题库表的内容URI
	private static final Uri OFFLINE_TIKU = Uri.parse("content://"
			+ AUTHORITY + "/offLine_tiku");
	//上下文
	private Context mContext;
	
	/**
	 * 按questionID对应的路径创建实例
	 */
	public static OffLineDBHelper getInstance(Context mContext ,String questionID) {
		// Each call builds a fresh helper; nothing is cached between calls, so two calls with the
		// same questionID give two objects over the same file.
		Log.i(tag, "getInstance");
		// Cleared here; the usable value is assigned further down, just before the constructor
		// reads it.
		DATABASE_NAME ="";


		String mFilePath =null;
		
		// With no stored load status the path has no user level: <download path>/<questionID>.
		// With a load status it becomes <download path>/<userID>/<questionID>, so two users who
		// download the same bank get separate files.
		if(Preferences.getLoadStatus(mContext) == null){
		
			mFilePath = new StringBuilder(
				String.valueOf(StorageUtil.getDownloadPath(mContext))).append("/")
				.append(questionID).toString();
		}else{
			// This branch needs getUserInfo to return a non-null bean whenever a load status is
			// stored; otherwise getUserID throws, and getInstance does not catch it.
			LoginBean mUser = Preferences.getUserInfo(mContext);
			mFilePath = new StringBuilder(
					String.valueOf(StorageUtil.getDownloadPath(mContext))).append("/")
					.append(mUser.getUserID()).append("/")
					.append(questionID).toString();
			
		}

		//确保文件夹存在
		File fileDB = new File(mFilePath);
		// The directory must exist before the helper opens the file, because SQLite creates the
		// database file but not missing parent directories. mkdirs also creates any missing parent
		// levels, such as the user directory.
		if (!fileDB.exists()) {
			fileDB.mkdirs();
			Log.i(tag, "文件夹创建成功");
		}
		
		// Must be assigned before the constructor runs. The full path ends in offlinetiku.db, so
		// each bank directory holds its own copy of the same schema.
		DATABASE_NAME = new StringBuilder(mFilePath)
		.append("/")
		.append("offlinetiku.db").toString();
		
		OffLineDBHelper mInstance = new OffLineDBHelper(mContext);
		 // Without this line mInstance stays null and every later database call on the returned
		 // helper fails.
		 mInstance.setmInstance(mInstance);
		return mInstance;
	}

	/**
	 * Builds the helper without opening the file; SQLiteOpenHelper opens or creates it on the
	 * first getWritableDatabase call. mContext is kept for the ContentResolver calls on the tiku
	 * table.
	 */
	public OffLineDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * 数据库创建
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs this only when the file is first created. It creates four tables,
		// answer_card, offLine_chapter, offLine_paper and offLine_card, and none of them is
		// offLine_tiku.
		Log.i(tag, "onCreate");
		
		// Almost all columns are TEXT, and the insert methods bind Strings, so numeric-looking
		// values such as counters and scores are stored as text. questionNum is declared without a
		// type.
		String sql = "CREATE TABLE IF NOT EXISTS answer_card (_id integer primary key autoincrement"+
			",tiku_id TEXT," +
			"chapterType TEXT, " +
			"chapterTypeName TEXT," +
			"chapterID TEXT, " +
			"chapterName TEXT," +
			"hasParent varchar(10), " +
			"qID TEXT," +
			"typeName TEXT, " +
			"state varchar(10)," +
			"mAnswer TEXT, " +
			"answer TEXT, " +
			"isCollect varchar(10), " +
			"typeNum integer, " +
			"questionNum," +
			"isRight varchar(10), " +
			"startTime TEXT, " +
			"endTime TEXT," +
			"point TEXT)";
		db.execSQL(sql);
		
		// No column is unique, so rows are told apart only by _id, and the same chapter inserted
		// twice gives two rows. The column is spelled orde; it holds the bean's order value.
		String chapter = "create table if not exists offLine_chapter(_id integer primary key autoincrement,"
				+"chapterName TEXT," +
				"questionID TEXT," +
				"paperAnswerNum TEXT," +
				"allowVideoNum TEXT," +
				"allowAllStardAnser TEXT," +
				"allowVideoAll TEXT," +
				"orde TEXT," +
				"imgURL TEXT," +
				"buttonAlterName TEXT)";
		db.execSQL(chapter);
		
		// doTime, totalPoint, collectNum and errorNum are TEXT. The getErrorPaper, getCollectPaper
		// and getDonePaper filters therefore compare text, not numbers.
		String paper = "create table if not exists offLine_paper(_id integer primary key autoincrement,"
			+"paperName TEXT," +
			"paperID TEXT," +
			"paperType TEXT," +	
			"chapterName TEXT," +
			"questionID TEXT," +
			"startTime TEXT," +
			"doTime TEXT," +
			"totalPoint TEXT," +
			"collectNum TEXT," +
			"errorNum TEXT)";
		db.execSQL(paper);
		
		
		// One row per question of a paper. updateCard finds a row by qID, paperID and questionID
		// together, and the card query methods group rows by typeNameTow.
		String card = "create table if not exists offLine_card(_id integer primary key autoincrement,"
			+"qID TEXT," +
			"typeName TEXT," +
			"typeNameSon TEXT," +
			"paperID TEXT," +
			"paperName TEXT," +
			"chapterName TEXT," +
			"questionID TEXT," +
			"state TEXT,"+
			"mAnswer TEXT,"+
			"answer TEXT,"+
			"isCollect TEXT,"+
			"isRight TEXT,"+
			"hasParent TEXT,"+
			"startTime TEXT,"+
			"endTime TEXT,"+
			"qNO TEXT,"+
			"typeNameTow TEXT,"+
			"selectAnswer TEXT,"+
			"eachOptionScore TEXT,"+
			"questionContent TEXT,"+
			"questionAnalysis TEXT,"+
			"point TEXT,"+
			"typeNum TEXT,"+
			"questionNum TEXT,"+
			"videoUrl TEXT,"+
			"imgUrl TEXT)";
		db.execSQL(card);
	}

	/**
	 * A file stored at version 1 is raised to version 2 here with no schema change, and onCreate
	 * does not run for it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
		
	//*******下面是查询方法
	public synchronized ArrayList<OffLineChapterBean> getCharper (String questionID){
		// Returns one bean per offLine_chapter row with this questionID, in the order the cursor
		// yields them. The list is empty when nothing matches or when any exception occurs.
		ArrayList<OffLineChapterBean> list = new ArrayList<OffLineChapterBean>();
		
		try{
			
			String sql = "select * from offLine_chapter where questionID=?";
			String[] selectionArgs = { questionID };
			
			// The read goes through the writable database, which also creates the file and runs
			// onCreate on the first access to a new bank.
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				while(cursor.moveToNext()){
					OffLineChapterBean bean = new OffLineChapterBean();
					
					String chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
					String questionID1 =  cursor.getString(cursor.getColumnIndex("questionID"));
					String paperAnswerNum =  cursor.getString(cursor.getColumnIndex("paperAnswerNum"));
					String allowVideoNum =  cursor.getString(cursor.getColumnIndex("allowVideoNum"));
					String allowAllStardAnser =  cursor.getString(cursor.getColumnIndex("allowAllStardAnser"));
					String allowVideoAll = cursor.getString(cursor.getColumnIndex("allowVideoAll"));
					// The column is orde; it is copied into the bean's order field.
					String order =  cursor.getString(cursor.getColumnIndex("orde"));
					String imgURL =  cursor.getString(cursor.getColumnIndex("imgURL"));
					String buttonAlterName = cursor.getString(cursor.getColumnIndex("buttonAlterName"));
					
					bean.setChapterName(chapterName);
					bean.setQuestionID(questionID1);
					bean.setPaperAnswerNum(paperAnswerNum);
					bean.setAllowVideoNum(allowVideoNum);
					bean.setAllowAllStardAnser(allowAllStardAnser);
					bean.setAllowVideoAll(allowVideoAll);
					bean.setOrder(order);
					bean.setImgURL(imgURL);
					bean.setButtonAlterName(buttonAlterName);

					
					list.add(bean);
				}
				// The cursor is closed only when the loop finishes normally; an exception inside
				// the loop goes straight to the catch.
				cursor.close();
			}
			
		}catch(Exception e){
			Log.e(tag, "getCharper方法异常");
			e.printStackTrace();
		}
		
		return list;
	}
	
public synchronized OffLineChapterBean getSingleCharper (String questionID,String chapterName){
// The bean is created before the query, so the result is never null. With no match, every field
// keeps the bean's default. With several matches, each row overwrites the previous one and the
// last row wins.
OffLineChapterBean bean = new OffLineChapterBean();
		
		try{
			
			String sql = "select * from offLine_chapter where questionID=? and chapterName=?";
			String[] selectionArgs = { questionID,chapterName };
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				while(cursor.moveToNext()){
					
					String chapterName1 = cursor.getString(cursor.getColumnIndex("chapterName"));
					String questionID1 =  cursor.getString(cursor.getColumnIndex("questionID"));
					String paperAnswerNum =  cursor.getString(cursor.getColumnIndex("paperAnswerNum"));
					String allowVideoNum =  cursor.getString(cursor.getColumnIndex("allowVideoNum"));
					String allowAllStardAnser =  cursor.getString(cursor.getColumnIndex("allowAllStardAnser"));
					String allowVideoAll = cursor.getString(cursor.getColumnIndex("allowVideoAll"));
					String order =  cursor.getString(cursor.getColumnIndex("orde"));
					String imgURL =  cursor.getString(cursor.getColumnIndex("imgURL"));
					String buttonAlterName = cursor.getString(cursor.getColumnIndex("buttonAlterName"));
					
					bean.setChapterName(chapterName1);
					bean.setQuestionID(questionID1);
					bean.setPaperAnswerNum(paperAnswerNum);
					bean.setAllowVideoNum(allowVideoNum);
					bean.setAllowAllStardAnser(allowAllStardAnser);
					bean.setAllowVideoAll(allowVideoAll);
					bean.setOrder(order);
					bean.setImgURL(imgURL);
					bean.setButtonAlterName(buttonAlterName);
					
				}
				cursor.close();
			}
			
		}catch(Exception e){
			Log.e(tag, "getCharper方法异常");
			e.printStackTrace();
		}
		
		return bean;
	}

	/**
	 * Same row-to-bean copying as getCharper, but for offLine_paper rows that match both
	 * questionID and chapterName. This method is not synchronized.
	 */
	public ArrayList<OffLinePaperBean> getPaper (String questionID,String chapterName){
		ArrayList<OffLinePaperBean> list = new ArrayList<OffLinePaperBean>();
		
		try{
			
			String sql = "select * from offLine_paper where questionID=? and chapterName=?";
			String[] selectionArgs = { questionID ,chapterName};
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				while(cursor.moveToNext()){
					OffLinePaperBean bean = new OffLinePaperBean();
					

					String  paperName = cursor.getString(cursor.getColumnIndex("paperName"));
					String  paperID = cursor.getString(cursor.getColumnIndex("paperID"));
					String  paperType = cursor.getString(cursor.getColumnIndex("paperType"));
					String  chapterName1 = cursor.getString(cursor.getColumnIndex("chapterName"));
					String  questionID1 = cursor.getString(cursor.getColumnIndex("questionID"));
					String  startTime = cursor.getString(cursor.getColumnIndex("startTime"));
					String  doTime = cursor.getString(cursor.getColumnIndex("doTime"));
					String  totalPoint = cursor.getString(cursor.getColumnIndex("totalPoint"));
					String  collectNum = cursor.getString(cursor.getColumnIndex("collectNum"));
					String  errorNum = cursor.getString(cursor.getColumnIndex("errorNum"));
					
					
					bean.setPaperName(paperName);
					bean.setPaperID(paperID);
					bean.setPaperType(paperType);
					bean.setChapterName(chapterName1);
					bean.setQuestionID(questionID1);
					bean.setStartTime(startTime);
					bean.setDoTime(doTime);
					bean.setTotalPoint(totalPoint);
					bean.setCollectNum(collectNum);
					bean.setErrorNum(errorNum);

					
					list.add(bean);
				}
				cursor.close();
			}
			
		}catch(Exception e){
			Log.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}
		
		return list;
	}
	public OffLinePaperBean getSinglePaper (String questionID,String paperID){
		
		// Unlike getSinglePaperTwo, this returns null when no row matches; when several match, a
		// new bean is made per row and only the last one is returned.
		OffLinePaperBean bean = null;
		
		
		
		String sql = "select * from offLine_paper where questionID=? and paperID=?";
		String[] selectionArgs = { questionID, paperID};
		
		try{
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
							sql, selectionArgs);
					
			if(cursor != null){
				while(cursor.moveToNext()){
					bean = new OffLinePaperBean();
					
					String  paperName = cursor.getString(cursor.getColumnIndex("paperName"));
					String  paperID1 = cursor.getString(cursor.getColumnIndex("paperID"));
					String  paperType = cursor.getString(cursor.getColumnIndex("paperType"));
					String  chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
					String  questionID1 = cursor.getString(cursor.getColumnIndex("questionID"));
					String  startTime = cursor.getString(cursor.getColumnIndex("startTime"));
					String  doTime = cursor.getString(cursor.getColumnIndex("doTime"));
					String  totalPoint = cursor.getString(cursor.getColumnIndex("totalPoint"));
					String  collectNum = cursor.getString(cursor.getColumnIndex("collectNum"));
					String  errorNum = cursor.getString(cursor.getColumnIndex("errorNum"));
					
					
					bean.setPaperName(paperName);
					bean.setPaperID(paperID1);
					bean.setPaperType(paperType);
					bean.setChapterName(chapterName);
					bean.setQuestionID(questionID1);
					bean.setStartTime(startTime);
					bean.setDoTime(doTime);
					bean.setTotalPoint(totalPoint);
					bean.setCollectNum(collectNum);
					bean.setErrorNum(errorNum);
				}
				cursor.close();
			}
			
	}catch(Exception e){
		Log.e(tag, "getPaper方法异常");
		e.printStackTrace();
	}

	return bean;
}
	public String getErrorNum(OffLinePaperBean bean) {

		// Counts the card rows of one paper marked wrong. The result is the cursor's row count as
		// a string: three matching rows give "3". It stays "0" on an exception or when the cursor
		// is null.
		String errorNum = "0";
		String questionID = bean.getQuestionID();
		String paperID = bean.getPaperID();

		String sql = "select * from offLine_card where questionID=? and paperID=? and isRight=?";
		String[] selectionArgs = { questionID, paperID, "-1" }; // 是否正确 0
																// 未做,-1表示错误,1表示正确

		try {
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql,
					selectionArgs);

			if (cursor != null) {

				int num = cursor.getCount();
				errorNum = String.valueOf(num);
				cursor.close();
			}

		} catch (Exception e) {
			Log.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}

		return errorNum;
	}

	public String getCollectNum(OffLinePaperBean bean) {

		// Same counting pattern as getErrorNum, over rows with isCollect "1" instead of isRight
		// "-1".
		String collectNum = "0";
		String questionID = bean.getQuestionID();
		String paperID = bean.getPaperID();

		String sql = "select * from offLine_card where questionID=? and paperID=? and isCollect=?";
		String[] selectionArgs = { questionID, paperID, "1" };// 是否收藏1表示收藏;

		try {
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql,
					selectionArgs);

			if (cursor != null) {
				int num = cursor.getCount();
				collectNum = String.valueOf(num);
				cursor.close();
			}

		} catch (Exception e) {
			Log.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}

		return collectNum;
	}

	public String getTotalPoin(OffLinePaperBean bean) {

		// Sums the point column over the cards answered correctly. For example, correct cards with
		// points "2", "3" and null give "5". If a point cannot be parsed, the finally block closes
		// the cursor and the exception reaches the outer catch before totalPoint is assigned, so
		// the whole paper reports "0".
		String totalPoint = "0";
		String questionID = bean.getQuestionID();
		String paperID = bean.getPaperID();

		String sql = "select * from offLine_card where questionID=? and paperID=? and isRight=?";
		String[] selectionArgs = { questionID, paperID, "1" };// 是否正确 0 未做,-1错误,1正确

		try {
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql,
					selectionArgs);

			if (cursor != null) {
				int total = 0;
				try {
					while (cursor.moveToNext()) {
						String point = cursor.getString(cursor.getColumnIndex("point"));
						// Empty strings and the literal text "null" are skipped along with real
						// nulls, so they add nothing to the total.
						if(point != null && !point.equals("") && !point.equals("null")){
							// Only whole decimal numbers parse; a value such as "1.5" throws,
							// which gives the "0" result described above.
							total += Integer.parseInt(point);
						}
					}
				} finally {
					cursor.close();
				}
				totalPoint = String.valueOf(total);
				
			}

		} catch (Exception e) {
			Log.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}

		return totalPoint;
	}

	
	/*
	 * 这是获取完整的试卷；
	 */
public ArrayList<OffLinePaperBean> getAllPaper(String questionID) {
		// Returns every paper of the bank; setPaperList fills the list and closes the cursor.
		ArrayList<OffLinePaperBean> list = new ArrayList<OffLinePaperBean>();
		
		
		try{
			
			String sql = "select * from offLine_paper where questionID=?";
			String[] selectionArgs = { questionID };
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				
				setPaperList(cursor,list);
			}
			
		}catch(Exception e){
			Log.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}
		
		return list;
	}

	public ArrayList<OffLinePaperBean> getErrorPaper(String questionID) {
		ArrayList<OffLinePaperBean> list = new ArrayList<OffLinePaperBean>();
		
		
		try{
			
			// The "0" argument is bound as text and errorNum is TEXT, so the comparison is
			// textual: "10" passes because '1' sorts after '0', while "0", an empty string and
			// NULL are left out.
			String sql = "select * from offLine_paper where questionID=? and errorNum>?";
			String[] selectionArgs = { questionID,"0"};
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				
				setPaperList(cursor,list);
			}
			
		}catch(Exception e){
			Log.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}
		
		return list;
	}

	public ArrayList<OffLinePaperBean> getCollectPaper(String questionID) {
		ArrayList<OffLinePaperBean> list = new ArrayList<OffLinePaperBean>();
		
		
		try{
			
			// Same textual comparison as getErrorPaper, applied to collectNum.
			String sql = "select * from offLine_paper where questionID=? and collectNum>?";
			String[] selectionArgs = { questionID,"0" };
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				
				setPaperList(cursor,list);
			}
			
		}catch(Exception e){
			Log.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}
		
		return list;
	}

	public ArrayList<OffLinePaperBean> getDonePaper(String questionID) {
		ArrayList<OffLinePaperBean> list = new ArrayList<OffLinePaperBean>();
		
		
		try{
			
			// Same textual comparison, on doTime: a paper whose doTime is "0", empty or NULL is
			// left out.
			String sql = "select * from offLine_paper where questionID=? and doTime>?";
			String[] selectionArgs = { questionID,"0" };
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				
				setPaperList(cursor,list);
			}
			
		}catch(Exception e){
			Log.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}
		
		return list;
	}
	

	
public OffLinePaperBean getSinglePaper(String questionID, String chapterName,String paperID) {

		
		// Unlike the two-argument getSinglePaper, the bean is created up front, so the caller
		// always gets a bean; with no match, its fields keep their defaults.
		OffLinePaperBean bean = new OffLinePaperBean();
		
		
		
		try{
			
			String sql = "select * from offLine_paper where questionID=? and chapterName=? and paperID=?";
			String[] selectionArgs = { questionID, chapterName,paperID };
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				setPaper(cursor,bean);
			}
			
	}catch(Exception e){
		Log.e(tag, "getPaper方法异常");
		e.printStackTrace();
	}

	return bean;
}

/**
 * Runs the same query as the two-argument getSinglePaper, but through setPaper, so it returns an
 * empty bean instead of null when nothing matches.
 */
public OffLinePaperBean getSinglePaperTwo(String questionID, String paperID) {

		
		OffLinePaperBean bean = new OffLinePaperBean();
		
		
		
		try{
			
			String sql = "select * from offLine_paper where questionID=? and paperID=?";
			String[] selectionArgs = { questionID,paperID };
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				setPaper(cursor,bean);
			}
			
	}catch(Exception e){
		Log.e(tag, "getPaper方法异常");
		e.printStackTrace();
	}

	return bean;
}


	/**
	 * Copies every row into the one bean given, so the last row's values win. Closes the cursor,
	 * which the caller must not use afterwards.
	 */
	private void setPaper(Cursor cursor, OffLinePaperBean bean) {

		
		while(cursor.moveToNext()){

			String  paperName = cursor.getString(cursor.getColumnIndex("paperName"));
			String  paperID = cursor.getString(cursor.getColumnIndex("paperID"));
			String  paperType = cursor.getString(cursor.getColumnIndex("paperType"));
			String  chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
			String  questionID = cursor.getString(cursor.getColumnIndex("questionID"));
			String  startTime = cursor.getString(cursor.getColumnIndex("startTime"));
			String  doTime = cursor.getString(cursor.getColumnIndex("doTime"));
			String  totalPoint = cursor.getString(cursor.getColumnIndex("totalPoint"));
			String  collectNum = cursor.getString(cursor.getColumnIndex("collectNum"));
			String  errorNum = cursor.getString(cursor.getColumnIndex("errorNum"));
			
			bean.setPaperName(paperName);
			bean.setPaperID(paperID);
			bean.setPaperType(paperType);
			bean.setChapterName(chapterName);
			bean.setQuestionID(questionID);
			bean.setStartTime(startTime);
			bean.setDoTime(doTime);
			bean.setTotalPoint(totalPoint);
			bean.setCollectNum(collectNum);
			bean.setErrorNum(errorNum);
			
		}
		cursor.close();	
	}

	/**
	 * Appends one new bean per row to the caller's list, so any entries already in the list are
	 * kept, and then closes the cursor.
	 */
	private void setPaperList(Cursor cursor,ArrayList<OffLinePaperBean> list) {

		
		while(cursor.moveToNext()){
			OffLinePaperBean bean = new OffLinePaperBean();

			String  paperName = cursor.getString(cursor.getColumnIndex("paperName"));
			String  paperID = cursor.getString(cursor.getColumnIndex("paperID"));
			String  paperType = cursor.getString(cursor.getColumnIndex("paperType"));
			String  chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
			String  questionID = cursor.getString(cursor.getColumnIndex("questionID"));
			String  startTime = cursor.getString(cursor.getColumnIndex("startTime"));
			String  doTime = cursor.getString(cursor.getColumnIndex("doTime"));
			String  totalPoint = cursor.getString(cursor.getColumnIndex("totalPoint"));
			String  collectNum = cursor.getString(cursor.getColumnIndex("collectNum"));
			String  errorNum = cursor.getString(cursor.getColumnIndex("errorNum"));
			
			bean.setPaperName(paperName);
			bean.setPaperID(paperID);
			bean.setPaperType(paperType);
			bean.setChapterName(chapterName);
			bean.setQuestionID(questionID);
			bean.setStartTime(startTime);
			bean.setDoTime(doTime);
			bean.setTotalPoint(totalPoint);
			bean.setCollectNum(collectNum);
			bean.setErrorNum(errorNum);
			
			list.add(bean);
		}
		cursor.close();	
	}
	
	/**
	 * Appends one card bean per row and closes the cursor; the caller's cursor must come from a
	 * select * on offLine_card, because every column is looked up by name.
	 */
	public void setCard(Cursor cursor,ArrayList<OffLineCardBean> list){

		while(cursor.moveToNext()){
			OffLineCardBean bean =new OffLineCardBean();
			
			String qID = cursor.getString(cursor.getColumnIndex("qID"));
			String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
			String typeNameSon = cursor.getString(cursor.getColumnIndex("typeNameSon"));
			String paperID = cursor.getString(cursor.getColumnIndex("paperID"));
			String paperName = cursor.getString(cursor.getColumnIndex("paperName"));
			String chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
			String questionID = cursor.getString(cursor.getColumnIndex("questionID"));
			String state = cursor.getString(cursor.getColumnIndex("state"));
			String answer = cursor.getString(cursor.getColumnIndex("answer"));
			String isCollect = cursor.getString(cursor.getColumnIndex("isCollect"));
			String isRight = cursor.getString(cursor.getColumnIndex("isRight"));
			String hasParent = cursor.getString(cursor.getColumnIndex("hasParent"));
			String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
			String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
			String qNO = cursor.getString(cursor.getColumnIndex("qNO"));
			String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
			String selectAnswer = cursor.getString(cursor.getColumnIndex("selectAnswer"));
			String eachOptionScore = cursor.getString(cursor.getColumnIndex("eachOptionScore"));
			String questionContent = cursor.getString(cursor.getColumnIndex("questionContent"));
			String questionAnalysis = cursor.getString(cursor.getColumnIndex("questionAnalysis"));
			String point = cursor.getString(cursor.getColumnIndex("point"));
			String typeNum = cursor.getString(cursor.getColumnIndex("typeNum"));
			String questionNum = cursor.getString(cursor.getColumnIndex("questionNum"));
			String videoUrl  = cursor.getString(cursor.getColumnIndex("videoUrl"));
			String imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
			
			bean.setqID(qID);
			bean.setTypeName(typeName);
			bean.setTypeNameSon(typeNameSon);
			bean.setPaperID(paperID);
			bean.setPaperName(paperName);
			bean.setChapterName(chapterName);
			bean.setQuestionID(questionID);
			bean.setState(state);
			bean.setAnswer(answer);
			bean.setIsCollect(isCollect);
			bean.setIsRight(isRight);
			bean.setHasParent(hasParent);
			bean.setStartTime(startTime);
			bean.setEndTime(endTime);
			bean.setqNO(qNO);
			bean.setTypeNameTow(typeNameTow);
			bean.setSelectAnswer(selectAnswer);
			bean.setEachOptionScore(eachOptionScore);
			bean.setQuestionContent(questionContent);
			bean.setQuestionAnalysis(questionAnalysis);
			bean.setPoint(point);
			bean.setTypeNum(typeNum);
			bean.setQuestionNum(questionNum);
			bean.setVideoUrl(videoUrl);
			bean.setImgUrl(imgUrl);
			
			list.add(bean);
		}
		
		cursor.close();
	}
	
	/**
	 * The outer list runs parallel to nameList: entry i holds the cards whose typeNameTow equals
	 * nameList.get(i), and it is empty when none match. It issues one query per name. A null
	 * nameList throws here, because the loop is outside any try.
	 */
	public ArrayList<ArrayList<OffLineCardBean>> getClassifyCard(String questionID,
			String paperID, ArrayList<String> nameList) {
		ArrayList<ArrayList<OffLineCardBean>> list = new ArrayList<ArrayList<OffLineCardBean>>();
		
			for(int i = 0 ; i <nameList.size(); i++){
				String typeNameTow  = nameList.get(i);		
				ArrayList<OffLineCardBean> valueList = getCard(questionID, paperID, typeNameTow);
				list.add(valueList);
			}	
			return list;
	}
	
	
/**
 * Cards of one paper in one typeNameTow group. Returns an empty list on no match or on any
 * exception.
 */
public ArrayList<OffLineCardBean> getCard (String questionID,String paperID,String typeNameTow){
		
		ArrayList<OffLineCardBean> list = new ArrayList<OffLineCardBean>();

		try{
			
			// rawQuery does not accept null selection arguments, so a null typeNameTow makes this
			// call throw; the catch turns that into an empty list.
			String sql = "select * from offLine_card where questionID=? and paperID=? and typeNameTow=?";
			String[] selectionArgs = { questionID,paperID,typeNameTow};
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(
					sql, selectionArgs);
			
			if(cursor != null){
				
				setCard(cursor,list);
				
			}
			
		}catch(Exception e){
			Log.e(tag, "getCard方法异常");
			e.printStackTrace();
		}
		
		return list;
	}

/**
 * Lists each distinct typeNameTow of a paper once, in the order it is first seen: rows A, B, A, C
 * give [A, B, C]. Together with getClassifyCard it builds the per-group card lists.
 */
public ArrayList<String> getCardTypeNameTow(String questionID, String paperID) {
	ArrayList<String> list = new ArrayList<String>();
			String sql = "select typeNameTow from offLine_card where questionID=? and paperID=?";
			String[] selectionArgs = { questionID,paperID };
			
		try{
			
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, selectionArgs);
			
			if(cursor != null){
				while(cursor.moveToNext()){
					String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
					// list.contains is a linear scan, so the cost grows with the number of
					// distinct groups times the number of rows. A null group name is added only
					// once.
					if(!list.contains(typeNameTow)){
						list.add(typeNameTow);
					}
				}
				cursor.close();
			}
			
	}catch(Exception e){
		Log.e(tag, "getCardTypeNameTow方法错误");
		e.printStackTrace();
		
	}

	return list;
}

/**
 * Same per-name grouping as getClassifyCard, but each group holds only the cards marked wrong.
 */
public ArrayList<ArrayList<OffLineCardBean>> getErrorCard(String questionID,
		String paperID, ArrayList<String> nameList) {
	
	ArrayList<ArrayList<OffLineCardBean>> list = new ArrayList<ArrayList<OffLineCardBean>>();
	
		for(int i = 0 ; i <nameList.size(); i++){
			String typeNameTow  = nameList.get(i);		
			ArrayList<OffLineCardBean> valueList = getErrorPaperCard(questionID, paperID, typeNameTow);
			list.add(valueList);
		}	
		return list;

}

/**
 * The card query of getCard with an extra isRight "-1" condition.
 */
public ArrayList<OffLineCardBean> getErrorPaperCard(String questionID,
		String paperID, String typeNameTow) {
	ArrayList<OffLineCardBean> list = new ArrayList<OffLineCardBean>();

	try{
		
		String sql = "select * from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight=?";
		String[] selectionArgs = { questionID,paperID,typeNameTow , "-1"};
		
		Cursor cursor = mInstance.getWritableDatabase().rawQuery(
				sql, selectionArgs);
		
		if(cursor != null){
			
			setCard(cursor,list);
		}
		
	}catch(Exception e){
		Log.e(tag, "getCard方法异常");
		e.printStackTrace();
	}
	return list;
}

/**
 * Distinct group names, counted only over wrong cards; a group that has no wrong card does not
 * appear.
 */
public ArrayList<String> getErrorCardTypeNameTow(String questionID,
		String paperID) {

	ArrayList<String> list = new ArrayList<String>();
	String sql = "select typeNameTow from offLine_card where questionID=? and paperID=? and isRight=?";
	String[] selectionArgs = { questionID,paperID, "-1"};

try{
	
	Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, selectionArgs);
	
	if(cursor != null){
		while(cursor.moveToNext()){
			String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
			if(!list.contains(typeNameTow)){
				list.add(typeNameTow);
			}
		}
		cursor.close();
	}
	
}catch(Exception e){
Log.e(tag, "getCardTypeNameTow方法错误");
e.printStackTrace();

}

return list;


}
/**
 * Per-name grouping over collected cards, built from getCollectPaperCard.
 */
public ArrayList<ArrayList<OffLineCardBean>> getCollectCard(String questionID,
		String paperID, ArrayList<String> nameList) {
	
	ArrayList<ArrayList<OffLineCardBean>> list = new ArrayList<ArrayList<OffLineCardBean>>();
	
		for(int i = 0 ; i <nameList.size(); i++){
			String typeNameTow  = nameList.get(i);		
			ArrayList<OffLineCardBean> valueList = getCollectPaperCard(questionID, paperID, typeNameTow);
			list.add(valueList);
		}	
		return list;
}

/**
 * Built from getCollectPaperCard2, which does not filter on isCollect, so each group holds every
 * card of that typeNameTow.
 */
public ArrayList<ArrayList<OffLineCardBean>> getCollectCard2(String questionID,
		String paperID, ArrayList<String> nameList) {
	
	ArrayList<ArrayList<OffLineCardBean>> list = new ArrayList<ArrayList<OffLineCardBean>>();
	
		for(int i = 0 ; i <nameList.size(); i++){
			String typeNameTow  = nameList.get(i);		
			ArrayList<OffLineCardBean> valueList = getCollectPaperCard2(questionID, paperID, typeNameTow);
			list.add(valueList);
		}	
		return list;
}


public ArrayList<OffLineCardBean> getCollectPaperCard(String questionID,
		String paperID, String typeNameTow) {
	ArrayList<OffLineCardBean> list = new ArrayList<OffLineCardBean>();

	try{
		
		String sql = "select * from offLine_card where questionID=? and paperID=? and typeNameTow=? and isCollect=?";
		String[] selectionArgs = { questionID,paperID,typeNameTow , "1"};
		
		Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, selectionArgs);
		
		if(cursor != null){
			
			setCard(cursor,list);
		}
		
	}catch(Exception e){
		Log.e(tag, "getCard方法异常");
		e.printStackTrace();
	}
	return list;
}
/**
 * Same query as getCard: every card of the group, whatever its isCollect value.
 */
public ArrayList<OffLineCardBean> getCollectPaperCard2(String questionID,
		String paperID, String typeNameTow) {
	ArrayList<OffLineCardBean> list = new ArrayList<OffLineCardBean>();

	try{
		
		String sql = "select * from offLine_card where questionID=? and paperID=? and typeNameTow=?";
		String[] selectionArgs = { questionID,paperID,typeNameTow };
		
		Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, selectionArgs);
		
		if(cursor != null){
			
			setCard(cursor,list);
		}
		
	}catch(Exception e){
		Log.e(tag, "getCard方法异常");
		e.printStackTrace();
	}
	return list;
}

/**
 * Distinct group names, counted only over cards with isCollect "1".
 */
public ArrayList<String> getCollectCardTypeNameTow(String questionID,
		String paperID) {

	ArrayList<String> list = new ArrayList<String>();
	String sql = "select typeNameTow from offLine_card where questionID=? and paperID=? and isCollect=?";
	String[] selectionArgs = { questionID,paperID, "1"};

try{
	
	Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, selectionArgs);
	
	if(cursor != null){
		while(cursor.moveToNext()){
			String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
			if(!list.contains(typeNameTow)){
				list.add(typeNameTow);
			}
		}
		cursor.close();
	}
	
}catch(Exception e){
Log.e(tag, "getCardTypeNameTow方法错误");
e.printStackTrace();

}

return list;


}

/**
 * Same query and result as getCardTypeNameTow: every distinct group of the paper, whatever its
 * isCollect value.
 */
public ArrayList<String> getCollectCardTypeNameTow2(String questionID,
		String paperID) {

	ArrayList<String> list = new ArrayList<String>();
	String sql = "select typeNameTow from offLine_card where questionID=? and paperID=?";
	String[] selectionArgs = { questionID,paperID };

try{
	
	Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, selectionArgs);
	
	if(cursor != null){
		while(cursor.moveToNext()){
			String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
			if(!list.contains(typeNameTow)){
				list.add(typeNameTow);
			}
		}
		cursor.close();
	}
	
}catch(Exception e){
Log.e(tag, "getCardTypeNameTow方法错误");
e.printStackTrace();

}

return list;


}


/**
 * Counts all card rows of one paper by loading them and taking the cursor's row count; returns 0
 * on any exception.
 */
public int getCardCount(String questionID,String paperID) {
	int count = 0;
	try{
		String sql = "select * from offLine_card where questionID=? and paperID=?";
		String[] selectionArgs = { questionID, paperID};
		
		Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, selectionArgs);
				
		if(cursor != null){
			count = cursor.getCount();
			cursor.close();
		}
	}catch(Exception e){
		Log.e(tag, "getCard方法异常");
		e.printStackTrace();
	}
	return count;
}

	//**********************下面是插入方法**************
	/**
	 * 通过ContentResolver存入题库的数据
	 */
	public void insertTiku(OffLineTikuBean bean) {

		// The row is written through the ContentResolver to OFFLINE_TIKU, not through this
		// helper's file, so the provider decides how the row is stored. Null bean fields are put
		// as null values, unlike the update methods below.
		String questionName = bean.getQuestionName();
		String questionID = bean.getQuestionID();
		String questionCount = bean.getQuestionCount();
		String isBuy = bean.getIsBuy();
		String downloadState = bean.getDownloadState();
		String questionSize = bean.getQuestionSize();
		String saveName = bean.getSaveName();

		String allProgress = bean.getAllProgress();
		String progress = bean.getProgress();
		String downloadSize = bean.getDownloadSize();
		String zipSize = bean.getZipSize();
		
		// values and names are paired by index, so a column added to one array must go to the same
		// position in the other.
		String[] values = new String[] {questionName,questionID,questionCount,isBuy,downloadState,
				questionSize,saveName,allProgress,progress,downloadSize,zipSize};
		String[] names = new String[] {"questionName","questionID","questionCount","isBuy","downloadState",
				"questionSize","saveName","allProgress","progress","downloadSize","zipSize"};
		
		ContentValues contentvalues = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			String name = names[i];  
			String value = values[i];  
			contentvalues.put(name, value);  

		}
		mContext.getContentResolver().insert(OFFLINE_TIKU, contentvalues);

	}

	/**
	 * 将章节表插入数据中
	 * @param bean
	 */
	public void insertChapter(OffLineChapterBean bean) {
		
		// No try and no duplicate check: a database error propagates, and inserting the same
		// chapter twice gives two rows.
		String chapterName = bean.getChapterName();
		String questionID = bean.getQuestionID();
		String paperAnswerNum = bean.getPaperAnswerNum();
		String allowVideoNum = bean.getAllowVideoNum();
		String allowAllStardAnser = bean.getAllowAllStardAnser();
		String allowVideoAll = bean.getAllowVideoAll();
		String order = bean.getOrder();
		String imgURL = bean.getImgURL();
		String buttonAlterName = bean.getButtonAlterName();
		
		// The column list and bindArgs must keep the same order; the bean's order value goes to
		// the column orde.
		String sql = "insert into offLine_chapter" +
				" (chapterName," +
				"questionID," +
				"paperAnswerNum," +
				"allowVideoNum," +
				"allowAllStardAnser," +
				"allowVideoAll," +
				"orde," +
				"imgURL," +
				"buttonAlterName) values (?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs ={chapterName,questionID,paperAnswerNum,allowVideoNum,
				allowAllStardAnser,allowVideoAll,order,imgURL,buttonAlterName};
		mInstance.getWritableDatabase().execSQL(sql,bindArgs);
	}
	
	/**
	 * 插入Paper表格
	 * @param bean
	 */
	public void insertPaper(OffLinePaperBean bean) {
		// Plain insert, again with no duplicate check; call updatePaper for a paper that already
		// has a row.
		String paperName = bean.getPaperName();
		String paperID = bean.getPaperID();
		String paperType = bean.getPaperType();
		String chapterName = bean.getChapterName();
		String questionID = bean.getQuestionID();
		String startTime = bean.getStartTime();
		String doTime = bean.getDoTime();
		String totalPoint = bean.getTotalPoint();
		String collectNum = bean.getCollectNum();
		String errorNum = bean.getErrorNum();
		String sql =  "insert into offLine_paper(paperName," +
				"paperID," +
				"paperType," +
				"chapterName," +
				"questionID," +
				"startTime," +
				"doTime," +
				"totalPoint," +
				"collectNum," +
				"errorNum)" +
				" values (?,?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs ={paperName,paperID,paperType,chapterName,questionID,
				startTime,doTime,totalPoint,collectNum,errorNum};
		 mInstance.getWritableDatabase().execSQL(sql,bindArgs);

	}
	
	/**
	 * 插入试卷Card信息
	 * @param bean
	 */
	public synchronized void insetCard(OffLineCardBean bean) {
		
			
		
			// The column list, the placeholders and bindArgs all follow the same 26-column order;
			// a column added to one of them must be added to all three.
			String qID = bean.getqID();
			String typeName = bean.getTypeName();
			String typeNameSon = bean.getTypeNameSon();
			String paperID = bean.getPaperID();
			String paperName = bean.getPaperName();
			String chapterName = bean.getChapterName();
			String questionID = bean.getQuestionID();
			String state = bean.getState();
			String mAnswer = bean.getmAnswer();
			String answer = bean.getAnswer();
			String isCollect = bean.getIsCollect();
			String isRight = bean.getIsRight();
			String hasParent = bean.getHasParent();
			String startTime = bean.getStartTime();
			String endTime = bean.getEndTime();
			String qNO = bean.getqNO();
			String typeNameTow = bean.getTypeNameTow();
			String selectAnswer = bean.getSelectAnswer();
			String eachOptionScore = bean.getEachOptionScore();
			String questionContent = bean.getQuestionContent();
			String questionAnalysis = bean.getQuestionAnalysis();
			String point = bean.getPoint();
			String typeNum = bean.getTypeNum();
			String questionNum = bean.getQuestionNum();
			String videoUrl = bean.getVideoUrl();
			String imgUrl = bean.getImgUrl();
			
			String sql =  "insert into offLine_card(qID," +
					"typeName," +
					"typeNameSon," +
					"paperID," +
					"paperName," +
					"chapterName," +
					"questionID," +
					"state," +
					"mAnswer," +
					"answer," +
					"isCollect," +
					"isRight," +
					"hasParent," +
					"startTime," +
					"endTime," +
					"qNO," +
					"typeNameTow," +
					"selectAnswer," +
					"eachOptionScore," +
					"questionContent," +
					"questionAnalysis," +
					"point," +
					"typeNum," +
					"questionNum," +
					"videoUrl," +
					"imgUrl)" +
					" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs ={qID,typeName,typeNameSon,paperID,
						paperName,chapterName,questionID,state,mAnswer,answer,isCollect,isRight,
						hasParent,startTime,endTime,qNO,typeNameTow,selectAnswer,
						eachOptionScore,questionContent,questionAnalysis,point,typeNum,questionNum,
						videoUrl,imgUrl};
			mInstance.getWritableDatabase().execSQL(sql,bindArgs);
		
	}
	
	//*******************下面的是更新的方法*********************
	/**
	 * 更新Tiku表格
	 * @param bean
	 */
	public synchronized void updateTiku(OffLineTikuBean bean) {

		// questionID is left out of the set list and used only in the where clause. Null fields
		// are skipped, so they leave the stored columns as they are instead of clearing them.
		String questionName = bean.getQuestionName();
		String questionID = bean.getQuestionID();
		String questionCount = bean.getQuestionCount();
		String isBuy = bean.getIsBuy();
		String downloadState = bean.getDownloadState();
		String questionSize = bean.getQuestionSize();
		String saveName = bean.getSaveName();

		String allProgress = bean.getAllProgress();
		String progress = bean.getProgress();
		String downloadSize = bean.getDownloadSize();
		String zipSize = bean.getZipSize();
		
		String[] values = new String[] {questionName,questionCount,isBuy,downloadState,
				questionSize,saveName,allProgress,progress,downloadSize,zipSize};
		String[] names = new String[] {"questionName","questionCount","isBuy","downloadState",
				"questionSize","saveName","allProgress","progress","downloadSize","zipSize"};
		
		ContentValues contentvalues = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			String name = names[i];  
			String value = values[i]; 
			// The names are literals and never null, so this check in effect only filters out null
			// values.
			if(name != null && value != null){
				contentvalues.put(name, value);  
			}
			
		}
		// Every tiku row whose questionID matches is updated.
		mContext.getContentResolver().update(OFFLINE_TIKU, contentvalues, "questionID=?", new String[] { questionID });

	}
	public synchronized void updateTikuDownloadState(OffLineTikuBean bean) {
		// Changes only downloadState. A null downloadState leaves the ContentValues empty.
		String questionID = bean.getQuestionID();
		String downloadState = bean.getDownloadState();
		
		String[] values = new String[] {downloadState}; 
		String[] names = new String[] {"downloadState"};
		
		ContentValues contentvalues = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			String name = names[i];  
			String value = values[i]; 
			if(name != null && value != null){
				contentvalues.put(name, value);  
			}
			
		}
		mContext.getContentResolver().update(OFFLINE_TIKU, contentvalues, "questionID=?", new String[] { questionID });

	}
	public synchronized void updateTikuProgress(OffLineTikuBean bean) {
		// Writes the four progress columns and leaves downloadState unchanged;
		// updateTikuVideoProgress writes the same columns plus downloadState.
		String questionID = bean.getQuestionID();
		String saveName = bean.getSaveName();
		String progress = bean.getProgress();
		String downloadSize = bean.getDownloadSize();
		String zipSize = bean.getZipSize();
		
		String[] values = new String[] {saveName,progress,downloadSize,zipSize}; 
		String[] names = new String[] {"saveName","progress","downloadSize","zipSize"};
		
		ContentValues contentvalues = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			String name = names[i];  
			String value = values[i]; 
			if(name != null && value != null){
				contentvalues.put(name, value);  
			}
			
		}
		mContext.getContentResolver().update(OFFLINE_TIKU, contentvalues, "questionID=?", new String[] { questionID });

	}
	public synchronized void updateTikuVideoProgress(OffLineTikuBean bean) {
		
		// Same as updateTikuProgress plus downloadState; null fields are again skipped.
		String questionID = bean.getQuestionID();
		String saveName = bean.getSaveName();
		String progress = bean.getProgress();
		String downloadSize = bean.getDownloadSize();
		String zipSize = bean.getZipSize();
		String downloadState = bean.getDownloadState();
		
		String[] values = new String[] {downloadState,saveName,progress,downloadSize,zipSize}; 
		String[] names = new String[] {"downloadState","saveName","progress","downloadSize","zipSize"};
		
		ContentValues contentvalues = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			String name = names[i];  
			String value = values[i]; 
			if(name != null && value != null){
				contentvalues.put(name, value);  
			}
			
		}
		mContext.getContentResolver().update(OFFLINE_TIKU, contentvalues, "questionID=?", new String[] { questionID });

	}
	public synchronized void updateTikuSaveName(OffLineTikuBean bean) {
		// Changes only saveName for the matching questionID.
		String questionID = bean.getQuestionID();
		String saveName = bean.getSaveName();
		
		String[] values = new String[] {saveName}; 
		String[] names = new String[] {"saveName"};
		
		ContentValues contentvalues = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			String name = names[i];  
			String value = values[i]; 
			if(name != null && value != null){
				contentvalues.put(name, value);  
			}
			
		}
		mContext.getContentResolver().update(OFFLINE_TIKU, contentvalues, "questionID=?", new String[] { questionID });

	}
	
	/**
	 * 更新数据库中的章节表
	 * @param bean
	 */
	public void updateChapter(OffLineChapterBean bean) {
		
		// The match is on questionID alone, so every chapter row sharing that questionID receives
		// these values, chapterName included.
		String chapterName = bean.getChapterName();
		String questionID = bean.getQuestionID();
		String paperAnswerNum = bean.getPaperAnswerNum();
		String allowVideoNum = bean.getAllowVideoNum();
		String allowAllStardAnser = bean.getAllowAllStardAnser();
		String allowVideoAll = bean.getAllowVideoAll();
		String order = bean.getOrder();
		String imgURL = bean.getImgURL();
		String buttonAlterName = bean.getButtonAlterName();
		
		// The bindArgs order follows the placeholders: the eight set columns first, then
		// questionID for the where clause.
		String sql = "update offLine_chapter set chapterName=?,paperAnswerNum=?,allowVideoNum=?,allowAllStardAnser=?," +
				"allowVideoAll=?,orde=?,imgURL=?,buttonAlterName=?  where questionID=?";
		Object[] bindArgs ={chapterName,paperAnswerNum,allowVideoNum,
				allowAllStardAnser,allowVideoAll,order,imgURL,buttonAlterName,questionID};
		mInstance.getWritableDatabase().execSQL(sql,bindArgs);
		
	}
	
	/**
	 * 更新Paper表格
	 * @param bean
	 * @return 是否有行被更新
	 */
	public boolean updatePaper(OffLinePaperBean bean) {
		// paperID and questionID only select the row and are not rewritten. Unlike updateTiku,
		// null fields are put as null, so they overwrite the stored values with NULL.
		String paperName = bean.getPaperName();
		String paperID = bean.getPaperID();
		String paperType = bean.getPaperType();
		String chapterName = bean.getChapterName();
		String questionID = bean.getQuestionID();
		String startTime = bean.getStartTime();
		String doTime = bean.getDoTime();
		String totalPoint = bean.getTotalPoint();
		String collectNum = bean.getCollectNum();
		String errorNum = bean.getErrorNum();
		
		String[] names = new String[] { "paperName", "paperType", "chapterName", "startTime", "doTime", 
				"totalPoint",  "collectNum", "errorNum"};
		
		String[] bindArgs = new String[] { paperName, paperType, chapterName, startTime, 
				doTime, totalPoint, collectNum, errorNum};
		
		String[] whereArgs =  new String[] {paperID, questionID};

		ContentValues values = new ContentValues();
		for (int i = 0; i < names.length; i++) {
			values.put(names[i], bindArgs[i]);
		}

		// false means no paper row has this paperID and questionID; the value is not an error
		// signal for other failures, which throw.
		int no =  mInstance.getWritableDatabase().update("offLine_paper", values,
				"paperID=?  and questionID=?",  whereArgs);
		Log.i(tag,"更新的提行数为 ： " + no);
		return no > 0 ;
	}
	
	public synchronized boolean updateCard(OffLineCardBean bean) {
		
			
		
			// The key columns qID, paperID and questionID are written back with the same values
			// the where clause matches on. typeNameSon is not among the set columns, so it keeps
			// its stored value. Null fields overwrite with NULL.
			String qID = bean.getqID();
			String typeName = bean.getTypeName();
			String paperID = bean.getPaperID();
			String paperName = bean.getPaperName();
			String chapterName = bean.getChapterName();
			String questionID = bean.getQuestionID();
			String state = bean.getState();
			String mAnswer = bean.getmAnswer();
			String answer = bean.getAnswer();
			String isCollect = bean.getIsCollect();
			String isRight = bean.getIsRight();
			String hasParent = bean.getHasParent();
			String startTime = bean.getStartTime();
			String endTime = bean.getEndTime();
			String qNO = bean.getqNO();
			String typeNameTow = bean.getTypeNameTow();
			String selectAnswer = bean.getSelectAnswer();
			String eachOptionScore = bean.getEachOptionScore();
			String questionContent = bean.getQuestionContent();
			String questionAnalysis = bean.getQuestionAnalysis();
			String point = bean.getPoint();
			String typeNum = bean.getTypeNum();
			String questionNum = bean.getQuestionNum();
			String videoUrl = bean.getVideoUrl();
			String imgUrl = bean.getImgUrl();
			
			// names and bindArgs are paired by index; a column added to one must go to the same
			// position in the other.
			String[] names = new String[] { "typeName", 
					"paperName", "chapterName", "state", "mAnswer", "answer", "isCollect", "isRight",
					"hasParent", "startTime", "endTime", "qNO", "typeNameTow", "selectAnswer", "eachOptionScore",
					"questionContent","questionAnalysis","point",  "typeNum", "questionNum", "videoUrl",
					"imgUrl", "qID", "paperID", "questionID" };
			
			String[] bindArgs = new String[] { typeName, paperName, chapterName, state, mAnswer, answer, isCollect,
					isRight, hasParent, startTime, endTime, qNO, typeNameTow, selectAnswer,
					eachOptionScore, questionContent,questionAnalysis, point, typeNum,
					questionNum, videoUrl, imgUrl,qID, paperID, questionID };
			
			String[] whereArgs =  new String[] {qID, paperID,questionID};

			ContentValues values = new ContentValues();
			for (int i = 0; i < names.length; i++) {
				values.put(names[i], bindArgs[i]);
			}

			// Returns true when at least one card row matched the three keys.
			int no =  mInstance.getWritableDatabase().update("offLine_card", values,
					"qID=? and paperID=?  and questionID=?",  whereArgs);
			Log.i(tag,"更新的提行数为 ： " + no);
			return no > 0 ;
		
	}
	
	/**
	 * 将试卷中isRight为给定值的题目重置为0
	 */
	public void updateErrorPaperCard(String questionID ,String paperID ,String isRight){
		// Resets the matching cards to isRight "0". For example, passing "-1" clears every wrong
		// mark on the paper, after which getErrorNum returns "0" and getErrorCardTypeNameTow
		// returns an empty list for it.
		String sql =  "update offLine_card set isRight=?  where questionID=? and paperID=? and isRight=?" ;
		Object[] bindArgs ={"0",questionID,paperID,isRight};
		mInstance.getWritableDatabase().execSQL(sql,bindArgs);
	}
	/**
	 * 将试卷中isCollect为给定值的题目重置为0
	 */
	public void updateCollectPaperCard(String questionID ,String paperID ,String isCollect){
		// Resets the matching cards to isCollect "0"; passing "1" removes every collected mark on
		// the paper, so getCollectNum then returns "0".
		String sql =  "update offLine_card set isCollect=?  where questionID=? and paperID=? and isCollect=?" ;
		Object[] bindArgs ={"0",questionID,paperID,isCollect};
		mInstance.getWritableDatabase().execSQL(sql,bindArgs);
	}

	public void deleteOffLine_tiku(String questionID) {
	
		// Deletes through the provider, so only the tiku row is removed; the chapter, paper and
		// card rows in the bank's own file stay.
		mContext.getContentResolver().delete(OffLineDBHelper.OFFLINE_TIKU,"questionID=?", new String[]{questionID});
		
	}
	/**
	 * getInstance passes the helper itself, which makes every database call in this class go
	 * through the same object.
	 */
	public void setmInstance(OffLineDBHelper mInstance) {
		this.mInstance = mInstance;
	}
}
