/*
 * Stores offline question-bank progress in one SQLite file per bank, optionally per user: answer
 * cards, papers, and per-user collect and error lists. Static factories cache one helper per key,
 * and getWritableDatabase caches one opened connection under that same key, so every query method
 * below works through the connection returned there. onCreate builds the schema at version 7, and
 * onUpgrade brings older files there through chained steps. Most write methods try an UPDATE on
 * the row's key and fall back to an INSERT when no row changed. Most read methods map cursor rows
 * back into PaperBean, PaperNodeQuestionBean, OffLineCardBean or OffLinePaperBean objects.
 */
package com.alrovia.tk.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.alrovia.tk.bean.LoginBean;
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.Logger;
import com.alrovia.util.TimeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Table offLine_card identifies a card by the tiku ID in column questionID, the paper ID in
 * paperID and the question ID in qID, and offLine_paper also keeps the tiku ID in questionID.
 * collect_card and error_card use tkId, paperId, questionId and userId instead, and they are the
 * only tables here that separate users inside one file.
 */
public class OffLineDBHelper extends SQLiteOpenHelper{
	private final static String tag = "OffLineDBHelper";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on existing files, so each
	 * increase needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 7;

	/**
	 * Helpers cached for the process, keyed by "userID_tikuID" from getNewInstance or by the bare
	 * tikuID from getInstance; this class only adds entries, so a helper lives as long as the
	 * process.
	 */
	private static Map<String, OffLineDBHelper> offlinehelpers = new HashMap<String, OffLineDBHelper>();
	/**
	 * Open connections keyed by a helper's qID field and filled by getWritableDatabase; because
	 * close does nothing, a connection opened here stays cached.
	 */
	private static Map<String, SQLiteDatabase> offlinedbs = new HashMap<String, SQLiteDatabase>();
	/**
	 * Full file path built by getDbName or getDbName_v2, used by getWritableDatabase to open the
	 * cached connection.
	 */
	private String DATABASE_NAME;

	private static final String AUTHORITY = "com.alrovia.tk.download.DownloadProvider";

	private Context mContext;
	/**
	 * Holds the cache key the factory used, such as "42_7" or "7", not a question ID;
	 * getWritableDatabase uses it as the key into offlinedbs.
	 */
	private String qID;
	private final static Uri OFFLINE_TIKU = Uri.parse("content://"
			+ AUTHORITY + "/offLine_tiku");


	/**
	 * Returns the helper for one user and bank and builds it on the first request. Example: userID
	 * "42" and tikuID "7" give the key "42_7" and, through getDbName_v2, the file
	 * <download>/u_42/7/offlinetiku.db. Later calls with the same pair return the cached helper,
	 * so the path is computed only once per process.
	 */
	public static OffLineDBHelper getNewInstance(Context context, String tikuID, String userID){
		OffLineDBHelper offlinehelp;
		String key = userID + "_" + tikuID;
		if (offlinehelpers == null
				|| offlinehelpers.get(key) == null)
		{
			offlinehelp = new OffLineDBHelper(context, key,
					getDbName_v2(context,tikuID, userID));
			offlinehelpers.put(key, offlinehelp);
		}else{
			offlinehelp = offlinehelpers.get(key);
		}

		return offlinehelp;
	}

	/**
	 * Uses the same caching as getNewInstance but keys by tikuID alone, and takes its path from
	 * getDbName, which reads the logged-in user from Preferences. The first call for a bank fixes
	 * its file for the rest of the process, whoever is logged in on later calls.
	 */
	public static OffLineDBHelper getInstance(Context context, String tikuID) {
		
		OffLineDBHelper offlinehelp;

		if (offlinehelpers == null
				|| offlinehelpers.get(tikuID) == null)
		{
			offlinehelp = new OffLineDBHelper(context, tikuID,
					getDbName(context, tikuID));
			offlinehelpers.put(tikuID, offlinehelp);
		}else{
			offlinehelp = offlinehelpers.get(tikuID);
		}

		return offlinehelp;
	}

	private static String getDbName_v2(Context context,String qID, String userID) {
		String dbName = "";

		try {
			// 数据库目录
			String dbPath;
			// An empty or null userID puts the bank folder directly under the download root;
			// otherwise a "u_"-prefixed user folder sits in between, e.g. "42" gives
			// <download>/u_42/7.
			if (TextUtils.isEmpty(userID)){
				dbPath = StorageUtil.getDownloadPath(context) + "/" + qID;
			}else{
				dbPath = StorageUtil.getDownloadPath(context) + "/u_" + userID + "/" + qID;
			}

			File createPath = new File(dbPath);
			// mkdirs also creates missing parents; its result is not checked, so the name is
			// returned whether or not the folder could be made.
			if (!createPath.exists()) {
				createPath.mkdirs();
				Logger.i(tag, "文件夹创建成功");
			}

			dbName = dbPath + "/offlinetiku.db";
		} catch (Exception e) {
			dbName = "";
			e.printStackTrace();
		}
		return dbName;
	}

	private static String getDbName(Context context,String qID) {
		String dbName = "";
		try {
			// 数据库目录
			String dbPath;
			// With no load status the bank folder sits under the download root; otherwise it sits
			// under a plain user-ID folder without the "u_" prefix of getDbName_v2, so the two
			// factories map the same user to different files.
			if (Preferences.getLoadStatus(context) == null) {
				dbPath = StorageUtil.getDownloadPath(context) + "/" + qID;
			} else {
				LoginBean loginBean = Preferences.getUserInfo(context);
				dbPath = StorageUtil.getDownloadPath(context) + "/" + loginBean.getUserID() + "/" + qID;
			}

			File createPath = new File(dbPath);
			String dbDir;
			// When dbPath is missing, the getDownloadPath2 location is chosen unless a second
			// check of dbPath still finds it missing, in which case dbPath is created and chosen
			// instead; an existing dbPath is used directly.
			if (!createPath.exists()) {
				dbDir = StorageUtil.getDownloadPath2(context) + "/" + qID;

				if (!new File(dbPath).exists()) {
					createPath.mkdirs();
					Logger.i(tag, "文件夹创建成功");
					dbDir = dbPath;
				}
			} else {
				dbDir = dbPath;
			}

			dbName = dbDir + "/offlinetiku.db";
		} catch (Exception e) {
			dbName = "";
			e.printStackTrace();
		}
		return dbName;
	}

	public OffLineDBHelper(Context context, String qID, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
		this.mContext = context;
		this.qID = qID;
		DATABASE_NAME = dbName;
	}

	/**
	 * Hands out one long-lived connection per qID. super.getWritableDatabase() runs first so
	 * SQLiteOpenHelper creates or upgrades the schema through onCreate and onUpgrade. Only then is
	 * a second connection opened directly on DATABASE_NAME and cached; without the super call a
	 * new file would be opened with no tables.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db;
		// The class-wide lock guards the static map across all helpers, while the method's own
		// synchronized locks only this instance.
		synchronized (OffLineDBHelper.class) {
		if (offlinedbs == null || offlinedbs.get(qID) == null)
		{
			super.getWritableDatabase();
			db = SQLiteDatabase.openDatabase(DATABASE_NAME, null,
					SQLiteDatabase.CREATE_IF_NECESSARY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			offlinedbs.put(qID, db);
		}else{
			db = offlinedbs.get(qID);
		}
		}

		return db;
	}

	/**
	 * Does nothing, so a caller that closes the helper does not close the cached connection that
	 * other callers on the same key still use.
	 */
	public synchronized void close() {
	}

	public static void reset(String qID, final Object object) 
	{
	}

	/**
	 * Runs only for a file with no schema yet and creates all seven tables in their version-7
	 * layout, so offLine_card already has collectUgID and collectTime. Nearly every value column
	 * has TEXT affinity, so comparisons and ORDER BY on these columns follow SQLite's text rules.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i(tag, "onCreate");
		db.execSQL("CREATE TABLE IF NOT EXISTS answer_card (_id integer primary key "
				+ "autoincrement,"
				+ "tiku_id TEXT,"
				+ "chapterType TEXT,"
				+ " chapterTypeName TEXT,"
				+ "chapterID TEXT, "
				+ "chapterName TEXT,"
				+ "hasParent varchar(10), "
				+ "qID TEXT,"
				+ "typeName TEXT, "
				+ "state varchar(10),"
				+ "mAnswer TEXT, "
				+ "answer TEXT, "
				+ "isCollect varchar(10), "
				+ "typeNum integer, "
				+ "questionNum,"
				+ "isRight varchar(10), "
				+ "startTime TEXT, "
				+ "endTime TEXT,"
				+ "point TEXT)");
		db.execSQL("create table if not exists offLine_chapter(_id integer primary key autoincrement," +
			"chapterName TEXT," +
			"questionID TEXT," +
			"paperAnswerNum TEXT," +
			"allowVideoNum TEXT," +
			"allowAllStardAnser TEXT," +
			"allowVideoAll TEXT," +
			"orde TEXT," +
			"imgURL TEXT," +
			"buttonAlterName TEXT)");
		db.execSQL("create table if not exists offLine_paper(_id integer primary key autoincrement," +
			"paperName TEXT," +
			"paperID TEXT," +
				"paperType TEXT," +
			"chapterName TEXT," +
			"questionID TEXT," +
			"startTime TEXT," +
			"doTime TEXT," +
			"totalPoint TEXT," +
			"ugId TEXT," +
			"collectNum TEXT," +
			"errorNum TEXT)");
		db.execSQL("create table if not exists offLine_card(_id integer primary key " +
			"autoincrement," +
				"qID TEXT," +
				"typeName TEXT," +
				"typeNameSon TEXT," +
				"paperID TEXT," +
				"paperName TEXT," +
				"chapterName TEXT," +
				"questionID TEXT," +
				"state TEXT," +
				"mAnswer TEXT," +
				"answer TEXT," +
				"isCollect TEXT," +
				"collectUgID TEXT," +
				"collectTime TEXT," +
				"isRight TEXT," +
				"hasParent TEXT," +
				"startTime TEXT," +
				"endTime TEXT," +
				"qNO TEXT," +
				"typeNameTow TEXT," +
				"selectAnswer TEXT," +
				"eachOptionScore TEXT," +
				"questionContent TEXT," +
				"questionAnalysis TEXT," +
				"point TEXT," +
				"typeNum TEXT," +
				"questionNum TEXT," +
				"videoUrl TEXT," +
				"isSubmitRec TEXT," +
			"imgUrl TEXT)");
		db.execSQL("create table if not exists answer_state(_id integer primary key " +
				"autoincrement," +
				"qID TEXT," +
				"paperID TEXT," +
				"state TEXT," +
				"mAnswer TEXT)");

		//收藏
		db.execSQL("create table if not exists collect_card(_id integer primary key autoincrement," +
				"questionId TEXT," +
				"paperId TEXT," +
				"paperName TEXT," +
				"collectUgId TEXT," +
				"collectTime TEXT," +
				"isCollect TEXT," +
				"tkId TEXT," +
				"userId TEXT)");

		//错题表
		db.execSQL("create table if not exists error_card(_id integer primary key autoincrement," +
				"questionId TEXT," +
				"paperId TEXT," +
				"paperName TEXT," +
				"errorUgId TEXT," +
				"errorTime TEXT," +
				"isError TEXT," +
				"tkId TEXT," +
				"userId TEXT)");
	}

	/**
	 * The steps are separate ifs, not else-ifs, so an old file runs every later step in turn:
	 * version 4 gets updateTables5, then 6, then 7, and version 6 gets only updateTables7. The
	 * order matters because updateTables6 adds columns to the table that updateTables5 rebuilds.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 5) {
			updateTables5(db);
		}
		if (oldVersion < 6) {
			updateTables6(db);
		}
		if (oldVersion < 7) {
			updateTables7(db);
		}
	}

	//添加错题表和收藏表
	private void updateTables7(SQLiteDatabase db) {
		//收藏
		db.execSQL("create table if not exists collect_card(_id integer primary key autoincrement," +
				"questionId TEXT," +
				"paperId TEXT," +
				"paperName TEXT," +
				"collectUgId TEXT," +
				"collectTime TEXT," +
				"isCollect TEXT," +
				"tkId TEXT," +
				"userId TEXT)");

		//错题表
		db.execSQL("create table if not exists error_card(_id integer primary key autoincrement," +
				"questionId TEXT," +
				"paperId TEXT," +
				"paperName TEXT," +
				"errorUgId TEXT," +
				"errorTime TEXT," +
				"isError TEXT," +
				"tkId TEXT," +
				"userId TEXT)");
	}

	//添加收藏ugid和收藏时间字段
	private void updateTables6(SQLiteDatabase db) {
		// ADD COLUMN fails if the column already exists, so this step depends on offLine_card
		// having the updateTables5 layout, which has neither column.
		db.execSQL("ALTER TABLE offLine_card ADD COLUMN collectUgID TEXT");
		db.execSQL("ALTER TABLE offLine_card ADD COLUMN collectTime TEXT");
	}

	/**
	 * Rebuilds offLine_card and offLine_paper by renaming, creating, copying and dropping, which
	 * is how SQLite changes a table layout. The copy lists only the columns both layouts share, so
	 * migrated cards get a NULL isSubmitRec and migrated papers a NULL ugId. Every column named in
	 * a SELECT must exist in the renamed table, or the step throws.
	 */
	private void updateTables5(SQLiteDatabase db) {
		//修改offLine_card
		db.execSQL("ALTER TABLE offLine_card RENAME TO offLine_card_Obsolete");
		db.execSQL("create table if not exists offLine_card(_id integer primary key " +
				"autoincrement," +
				"qID TEXT," +
				"typeName TEXT," +
				"typeNameSon TEXT," +
				"paperID TEXT," +
				"paperName TEXT," +
				"chapterName TEXT," +
				"questionID TEXT," +
				"state TEXT," +
				"mAnswer TEXT," +
				"answer TEXT," +
				"isCollect TEXT," +
				"isRight TEXT," +
				"hasParent TEXT," +
				"startTime TEXT," +
				"endTime TEXT," +
				"qNO TEXT," +
				"typeNameTow TEXT," +
				"selectAnswer TEXT," +
				"eachOptionScore TEXT," +
				"questionContent TEXT," +
				"questionAnalysis TEXT," +
				"point TEXT," +
				"typeNum TEXT," +
				"questionNum TEXT," +
				"videoUrl TEXT," +
				"isSubmitRec TEXT," +
				"imgUrl TEXT)");
		// SQLite copies by position, so the INSERT column list and the SELECT list must match pair
		// by pair.
		db.execSQL("INSERT INTO offLine_card (qID,typeName,typeNameSon,paperID,paperName," +
				"chapterName,questionID,state,mAnswer,answer,isCollect," +
				"isRight,hasParent,startTime,endTime,qNO,typeNameTow,selectAnswer," +
				"eachOptionScore,questionContent,questionAnalysis,point,typeNum,questionNum,videoUrl,imgUrl) " +
                "SELECT qID,typeName,typeNameSon,paperID,paperName,chapterName," +
				"questionID,state,mAnswer,answer,isCollect,isRight,hasParent,startTime,endTime,qNO," +
				"typeNameTow,selectAnswer,eachOptionScore,questionContent,questionAnalysis,point,typeNum," +
				"questionNum,videoUrl,imgUrl " +
                "FROM offLine_card_Obsolete");
		db.execSQL("DROP TABLE IF EXISTS offLine_card_Obsolete");

		//修改offLine_paper
		db.execSQL("ALTER TABLE offLine_paper RENAME TO offLine_paper_Obsolete");
		db.execSQL("create table if not exists offLine_paper(_id integer primary key " +
				"autoincrement," +
				"paperName TEXT," +
				"paperID TEXT," +
				"paperType TEXT," +
				"chapterName TEXT," +
				"questionID TEXT," +
				"startTime TEXT," +
				"doTime TEXT," +
				"totalPoint TEXT," +
				"ugId TEXT," +
				"collectNum TEXT," +
				"errorNum TEXT)");
		db.execSQL("INSERT INTO offLine_paper (paperName,paperID,paperType,chapterName," +
					"questionID,startTime,doTime,totalPoint,collectNum,errorNum) " +
                "SELECT paperName,paperID,paperType,chapterName,questionID,startTime," +
					"doTime,totalPoint,collectNum,errorNum " +
                "FROM offLine_paper_Obsolete");
		db.execSQL("DROP TABLE IF EXISTS offLine_paper_Obsolete");
	}
	
	/**
	 * Clears the pending flag of one card: only a row whose isSubmitRec is "1" changes to "0". The
	 * first argument is matched against column questionID, which holds the tiku ID in rows written
	 * by insertQuestionRecord. questionID and paperID are written back with the values they were
	 * matched on, so only isSubmitRec changes.
	 */
	public void updateIsSubmit(String questionID,String paperID){
		String[] cols = { "questionID","paperID","isSubmitRec"};
		String[] values = { questionID,paperID,"0"};

		ContentValues cv = new ContentValues();
		for (int i = 0; i < cols.length; i++) {
			cv.put(cols[i], values[i]);
		}

		String[] args = {questionID,paperID,"1"};
		getWritableDatabase().update("offLine_card", cv, "questionID=? and paperID=? and isSubmitRec=?",
				args);
	}

	/**
	 * Resets every card of the paper in this file, since the WHERE uses only paperID: state "0",
	 * empty answer and times, isRight "0" and isSubmitRec "0". Returns true when at least one row
	 * changed, and false when none did or the update threw.
	 */
	public synchronized boolean deleteAnswerAndState(String paperID){
		try {
			String[] cols = { "state", "mAnswer", "isRight", "startTime", "endTime", "isSubmitRec"};
			String[] values = { "0", "", "0", "", "", "0"};
			String[] args = { paperID};
			ContentValues cv = new ContentValues();
			for (int i = 0; i < cols.length; i++) {
				cv.put(cols[i], values[i]);
			}
			int updateRes = getWritableDatabase().update("offLine_card", cv, "paperID=?", args);
			return updateRes > 0;
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Maps a question bean onto all 29 offLine_card columns, and args must stay in the order of
	 * the column list. Some columns share a source: chapterName gets the paper name, typeNameSon
	 * and typeNameTow both get the node name, eachOptionScore and point both get the score, and
	 * qNO and questionNum both get the question code. No existence check is made, so calling this
	 * for a stored card adds a second row.
	 */
	public boolean insertQuestionRecord(PaperNodeQuestionBean questionBean) {
		if (questionBean == null){
			return false;
		}

		try{
			String mQuestionID = questionBean.getQuestionID();
			String typeName = questionBean.getQuestionBaseTypeCode();
			String typeNameSon = questionBean.getPaperNodeName();
			String paperID = questionBean.getPaperID();
			String paperName = questionBean.getPaperName();
			String chapterName = questionBean.getPaperName();
			String tiKuID = questionBean.getTiKuID();
			String mstate = questionBean.getState();
			String mAnswer = questionBean.getUserAnswer();

			String ans = questionBean.getStandarAnswer();
			// The literal "answerActivity" is treated like no answer and stored as an empty
			// string, the same rule updateQuestionRecord and getQuestionRecord apply.
			if (TextUtils.isEmpty(ans) || ans.equals("answerActivity")) ans = "";

			String collect = questionBean.getIsCollect();
			String collectUgID = questionBean.getCollectUgID();
			String collectTime = questionBean.getCollectTime();
			String isRight = questionBean.getIsRight();
			// Compound questions are stored with hasParent "1", all others with "0".
			String hasParent = questionBean.isCompose()?"1":"0";
			String startTime = questionBean.getStartTime();
			String endTime = questionBean.getEndTime();
			String questionCode = questionBean.getQuestionCode();
			String paperNodeName = questionBean.getPaperNodeName();

			String eachOptionScore = questionBean.getQuestionScore();
			String point = questionBean.getQuestionScore();

			String questionNum = questionBean.getQuestionCode();
			String videoUrl = questionBean.getVideoPath();
			String videoImagePath = questionBean.getVideoImagePath();
			String isSubmitRec = questionBean.getIsSubmitRec();

			String sql = "insert into offLine_card(qID,typeName,typeNameSon,paperID,paperName," +
					"chapterName,questionID,state,mAnswer,answer,isCollect,collectUgID," +
					"collectTime,isRight," +
					"hasParent,startTime,endTime,qNO," +
					"typeNameTow,selectAnswer,eachOptionScore,questionContent,questionAnalysis," +
					"point,typeNum,questionNum,videoUrl,isSubmitRec,imgUrl) " +
					"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			// selectAnswer, questionContent, questionAnalysis and typeNum get empty strings, and
			// imgUrl gets the video image path.
			String[] args = {mQuestionID, typeName, typeNameSon, paperID, paperName,
					chapterName, tiKuID, mstate, mAnswer, ans, collect, collectUgID,
					collectTime, isRight, hasParent, startTime, endTime, questionCode,
					paperNodeName, "", eachOptionScore, "", "",
					point, "", questionNum, videoUrl, isSubmitRec, videoImagePath};
			getWritableDatabase().execSQL(sql, args);

			return true;
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	//判断是否存在已作答的记录
	public boolean existsQuestionRecord(String tkID,String paperID,String questionId){
		// Returns true only when a matching card has a non-empty mAnswer, so a row stored with an
		// empty or null answer counts as absent. Arguments bind in the order tiku ID, paper ID,
		// question ID to the columns questionID, paperID and qID. An exception is logged and gives
		// false.
		Cursor cur = null;
		try {
			String sql = "SELECT _id,mAnswer FROM offLine_card WHERE "+ "questionID=? AND paperID=?" +
					" AND qID=?";
			String[] args = {tkID, paperID, questionId};
			cur = getWritableDatabase().rawQuery(sql, args);
			if (cur != null) {
				while (cur.moveToNext()) {
					String pId = cur.getString(cur.getColumnIndex("_id"));
					String mAnswer = cur.getString(cur.getColumnIndex("mAnswer"));
					if (!TextUtils.isEmpty(mAnswer)){
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return false;
	}

	//只有没有插入过的才插入 force = true表示不管有没有都更新
	public boolean insertQuestionRecordNotExist(PaperNodeQuestionBean questionBean, boolean force) {
		// Writes through updateQuestionRecord (update, then insert if nothing matched) when no
		// answered record exists or force is true, so an answered card keeps its stored answer
		// unless forced. Returns false only for a null bean and true otherwise, even when the
		// write failed.
		if (questionBean == null){
			return false;
		}

		try{
			if (!existsQuestionRecord(questionBean.getTiKuID(), questionBean.getPaperID()
					, questionBean.getQuestionID()) || force) {
				updateQuestionRecord(questionBean, false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}

	//获取答题记录
	public void getQuestionRecord(PaperNodeQuestionBean questionBean, String userID) {
		// Fills the bean in place from its stored card, then overlays userID's collection data
		// from collect_card; when several rows match, the last one read wins. With a non-empty
		// answer, state "0" becomes "1" and "2" becomes "3", the states getQuestionCount and
		// getPaperDone count. Example: a stored state "0" with mAnswer "A" reaches the caller as
		// state "1".
		Cursor cur = null;
		try {
			String tkID = questionBean.getTiKuID();
			String paperID = questionBean.getPaperID();
			String qID = questionBean.getQuestionID();
			String sql = "select * from offLine_card where questionID=? and paperID=? and qID=?";
			cur = getWritableDatabase().rawQuery(sql, new String[]{tkID, paperID, qID});
			if (cur != null) {
				while (cur.moveToNext()) {
					Logger.i("", "获取做题记录questionID:" + qID + "--isRight" + cur.getString(cur.getColumnIndex("isRight")));

					questionBean.setState(cur.getString(cur.getColumnIndex("state")));
					questionBean.setUserAnswer(cur.getString(cur.getColumnIndex("mAnswer")));
					if (TextUtils.isEmpty(questionBean.getUserAnswer()) || questionBean.getUserAnswer().equals("answerActivity"))
						questionBean.setUserAnswer("");
					if (!TextUtils.isEmpty(questionBean.getUserAnswer())) {
						if ("0".equals(questionBean.getState())){
							questionBean.setState("1");
						}
						if ("2".equals(questionBean.getState())){
							questionBean.setState("3");
						}
					}
					questionBean.setIsRight(cur.getString(cur.getColumnIndex("isRight")));
					questionBean.setIsSubmitRec(cur.getString(cur.getColumnIndex("isSubmitRec")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}

		// Collection state comes from the per-user collect_card, not from offLine_card's
		// isCollect, and only when such a row exists; otherwise the bean keeps its own values.
		PaperNodeQuestionBean collectInfo = getQuestionCollect(userID,questionBean.getTiKuID(),
				questionBean.getPaperID(),questionBean.getQuestionID());
		if (collectInfo != null) {
			questionBean.setIsCollect(collectInfo.getIsCollect());
			questionBean.setCollectUgID(collectInfo.getCollectUgID());
			questionBean.setCollectTime(collectInfo.getCollectTime());
		}
	}

	//更新单題目答題状态
	public boolean updateQuestionRecord(PaperNodeQuestionBean questionBean, boolean isAsyncUpdateErrCollect) {
		// Updates the card matched by question, paper and tiku ID, and inserts a full record
		// through insertQuestionRecord when no row matched. Null values are skipped, so a null
		// field leaves its stored column untouched, while an empty string overwrites it. Returns
		// false only for a null bean.
		if (questionBean == null){
			return false;
		}

		try{
			String questionId = questionBean.getQuestionID();
			String paperId = questionBean.getPaperID();
			String tkId = questionBean.getTiKuID();
			String state = questionBean.getState();
			String answer = questionBean.getUserAnswer();
			if (TextUtils.isEmpty(answer) || answer.equals("answerActivity")) answer = "";
			String collect = questionBean.getIsCollect();
			String collectUgID = questionBean.getCollectUgID();
			String collectTime = questionBean.getCollectTime();
			String isRight = questionBean.getIsRight();
			String questionCode = questionBean.getQuestionCode();
			// questionNum receives the list order here, while a fresh insert stores the question
			// code there; e.g. list order 3 writes "3".
			String listOrder = questionBean.getListOrder() + "";
			String isSubmitRec = questionBean.getIsSubmitRec();
			String startTime = questionBean.getStartTime();
			String endTime = questionBean.getEndTime();
			String paperNodeName = questionBean.getPaperNodeName();
			String hasParent = "0";
			if (questionBean.isCompose()) hasParent = "1";

			String[] cols = { "state", "mAnswer", "collectUgID", "collectTime", "isRight",
								"hasParent", "startTime", "endTime", "qNO", "typeNameTow", "questionNum",
								"qID", "paperID", "questionID", "isSubmitRec"};

			String[] values = { state, answer, collectUgID, collectTime, isRight, hasParent,
					startTime, endTime, questionCode, paperNodeName, listOrder,
					questionId, paperId, tkId, isSubmitRec};
			// With isAsyncUpdateErrCollect true, collectUgID and collectTime are left out, so the
			// stored values are kept. The cols and values arrays must stay aligned index by index.
			if (isAsyncUpdateErrCollect) {
				cols = new String[]{"state", "mAnswer", "isRight", "hasParent",
						"startTime", "endTime", "qNO", "typeNameTow", "questionNum",
						"qID", "paperID", "questionID", "isSubmitRec"};

				values = new String[]{state, answer, isRight, hasParent,
						startTime, endTime, questionCode,
						paperNodeName, listOrder,
						questionId, paperId, tkId, isSubmitRec};
			}
			String[] args = { questionId, paperId, tkId};
			ContentValues cv = new ContentValues();
			for (int i = 0; i < cols.length; i++) {
				if (values[i] == null) continue;
				cv.put(cols[i], values[i]);
			}
			int updateRes = getWritableDatabase().update("offLine_card", cv,
					"qID=? and paperID=?  and questionID=?", args);

			// Zero updated rows means no card yet; the insert then writes every column, including
			// the ones this update skipped.
			if (updateRes <= 0) {
				insertQuestionRecord(questionBean);
			}

			Logger.d(getClass().getSimpleName(), "updateQuestionRecord: " +questionId+ "============"+ updateRes);
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}

	//更新单題目标记状态
	public boolean updateQuestionMark(PaperNodeQuestionBean questionBean) {
		// Writes only state and isSubmitRec, skipping empty ones. If both are empty, the
		// ContentValues is empty, SQLiteDatabase.update throws on it, the catch logs it, and no
		// insert happens. On zero matched rows a full card is inserted. Returns true for any
		// non-null bean.
		if (questionBean == null){
			return false;
		}

		try{
			String questionId = questionBean.getQuestionID();
			String paperId = questionBean.getPaperID();
			String tkId = questionBean.getTiKuID();
			String state = questionBean.getState();

			String isSubmitRec = questionBean.getIsSubmitRec();

			String[] cols = { "state", "isSubmitRec"};

			String[] values = { state, isSubmitRec};
			String[] args = { questionId, paperId, tkId};
			ContentValues cv = new ContentValues();
			for (int i = 0; i < cols.length; i++) {
				if (TextUtils.isEmpty(values[i])) continue;
				cv.put(cols[i], values[i]);
			}
			int updateRes = getWritableDatabase().update("offLine_card", cv,
					"qID=? and paperID=?  and questionID=?", args);
			Logger.i(tag, "更新标记 " + (updateRes>0?"成功":"失败") + questionId);
			if (updateRes <= 0) {
				insertQuestionRecord(questionBean);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	//获取试卷信息
	public PaperBean getPaperInfo(String tkID, String paperID) {
		// Reads the paper row for a tiku ID (in column questionID) and paper ID into a new bean;
		// with no row the bean comes back unfilled, never null. A doTime containing 秒 is parsed by
		// Utility.stringToTime and any other value by Long.parseLong, so a null or non-numeric
		// doTime throws. The catch logs it, and the bean keeps the fields already set from that
		// row.
		PaperBean pBean = new PaperBean();
		Cursor cursor = null;
		try {
			String sql = "select * from offLine_paper where questionID=? and paperID=?";
			String[] args = {tkID, paperID};
			cursor = getWritableDatabase().rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pBean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
					pBean.setPaperID(cursor.getString(cursor.getColumnIndex("paperID")));
					pBean.setPaperType(cursor.getString(cursor.getColumnIndex("paperType")));
					pBean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
					pBean.setTiKuID(cursor.getString(cursor.getColumnIndex("questionID")));
					pBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					String doTime = cursor.getString(cursor.getColumnIndex("doTime"));
					if (!TextUtils.isEmpty(doTime) && doTime.contains("秒")) {
						pBean.setConsumeTime(Utility.stringToTime(doTime));
					} else {
						pBean.setConsumeTime(Long.parseLong(doTime));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return pBean;
	}
	
	// 修改试卷信息
	public void updatePaperInfo(PaperBean paper) {
		// Updates name, type, chapter, start time and consumed time, and skips empty values so
		// they do not blank stored columns. When no paper row matched, a row is inserted only if
		// getQuestionCountNew finds at least one card of the paper with a non-zero state or a
		// collect flag, so an untouched paper gets no row.
		if (paper == null){
			return;
		}

		try{
			String paperName = paper.getPaperName();
			String paperId = paper.getPaperID();
			String paperType = paper.getPaperType();
			String chapterName = paper.getChapterName();
			String tkId = paper.getTiKuID();
			String startTime = paper.getStartTime();
			String consumeTime = paper.getConsumeTime();

			String[] cols = { "paperName", "paperType","chapterName", "startTime","doTime"};

			String[] values = { paperName, paperType, chapterName, startTime, consumeTime};
			String[] args = { paperId, tkId};
			ContentValues cv = new ContentValues();
			for (int i = 0; i < cols.length; i++) {
				if (TextUtils.isEmpty(values[i])) continue;
				cv.put(cols[i], values[i]);
			}
			int updateRes = getWritableDatabase().update("offLine_paper", cv,
					"paperID=?  and questionID=?", args);
			if (updateRes <= 0) {
				if (this.getQuestionCountNew(paper.getTiKuID(), paper.getPaperID()) > 0) {
					insertPaperInfo(paper);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike updatePaperInfo, this inserts on a zero-row update without checking the cards. An
	 * empty name leaves the ContentValues empty; update then throws, and because of the catch
	 * nothing is inserted.
	 */
	public void updatePaperName(PaperBean paper) {
		if (paper == null){
			return;
		}

		try{
			String paperName = paper.getPaperName();
			String paperId = paper.getPaperID();
			String tkId = paper.getTiKuID();

			String[] cols = { "paperName"};

			String[] values = { paperName};
			String[] args = { paperId, tkId};
			ContentValues cv = new ContentValues();
			for (int i = 0; i < cols.length; i++) {
				if (TextUtils.isEmpty(values[i])) continue;
				cv.put(cols[i], values[i]);
			}
			int updateRes = getWritableDatabase().update("offLine_paper", cv,
					"paperID=?  and questionID=?", args);
			if (updateRes <= 0) {
				insertPaperInfo(paper);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	//插入试卷数据
	public void insertPaperInfo(PaperBean paper) {
		// Inserts eight columns including ugId, leaving totalPoint, collectNum and errorNum NULL.
		// There is no duplicate check, which is why the callers above update first. Only
		// SQLException is caught.
		if (paper == null) {
			return;
		}
		try {
			String[] args = { paper.getPaperName(), paper.getPaperID(), paper.getPaperType(),
							  paper.getChapterName(), paper.getTiKuID(), paper.getStartTime(),paper.getConsumeTime(),paper.getUGID()};
			String sql = "insert into offLine_paper(paperName,paperID,paperType,chapterName,questionID," +
					"startTime,doTime,ugId) values (?,?,?,?,?,?,?,?)";
			getWritableDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//更新试卷ugid
	public void updatePaperUgid(String tikuId, String paperId,String ugid) {

		// An empty ugid returns before any write, so a stored ugId is never blanked here, and a
		// zero-row update is not followed by an insert.
		try {
			if (TextUtils.isEmpty(ugid)) {
				return;
			}

			String[] cols = { "ugId"};

			String[] values = { ugid};
			ContentValues cv = new ContentValues();
			for (int i = 0; i < cols.length; i++) {
				if (TextUtils.isEmpty(values[i])) continue;
				cv.put(cols[i], values[i]);
			}

			String[] args = { tikuId, paperId};
			getWritableDatabase().update("offLine_paper", cv,
					"questionID=? and paperID=? ", args);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//得到试卷储存的ugid
	public String getPaperUgid(String tikuId,String paperID) {
		// Returns the ugId of the last matching row, "" when there is none, or null when that
		// row's ugId is NULL, as for rows migrated by updateTables5. rawQuery runs outside the
		// try, so an exception it throws reaches the caller.
		String ugid = "";
		String sql = "select * from offLine_paper where questionID=? and paperID=?";
		String[] args = { tikuId,paperID};
		Cursor cur = getWritableDatabase().rawQuery(sql, args);
		try {
			if (cur != null) {
				while (cur.moveToNext()) {
					ugid = cur.getString(cur.getColumnIndex("ugId"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return ugid;
	}

	//得到当前的书的储存的最大ugid
	public String getMaxPaperUgid(String tikuId) {
		// ugId is TEXT, so ORDER BY compares strings: of "9" and "10", "9" sorts higher and is
		// returned. NULL ugIds sort last in descending order. Returns "" when the bank has no
		// paper rows.
		String ugid = "";
		String sql = "select * from offLine_paper where questionID=? order by ugId desc limit 1";
		String[] args = { tikuId};
		Cursor cur = getWritableDatabase().rawQuery(sql, args);
		try {
			if (cur != null) {
				while (cur.moveToNext()) {
					ugid = cur.getString(cur.getColumnIndex("ugId"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return ugid;
	}
	//得到当前提交队列
	public ArrayList<PaperNodeQuestionBean> getSubmitQueue(String tikuId,String paperID) {
		// Collects cards pending submission (isSubmitRec "1") into new beans. Column questionID
		// goes to setTiKuID and qID to setQuestionID, the reverse of the column names, matching
		// how insertQuestionRecord wrote them. Only a few fields are filled, with the score taken
		// from point. An exception returns the rows read so far.
		ArrayList<PaperNodeQuestionBean> nodeQuestionBeen = new ArrayList<PaperNodeQuestionBean>();
		Cursor cur = null;
		try {
			String sql = "select * from offLine_card where questionID=? and paperID=? and isSubmitRec=?";
			String[] args = { tikuId,paperID,"1"};
			cur = getWritableDatabase().rawQuery(sql, args);
			if (cur != null) {
				while (cur.moveToNext()) {
					PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
					questionBean.setTiKuID(cur.getString(cur.getColumnIndex("questionID")));
					questionBean.setPaperID(cur.getString(cur.getColumnIndex("paperID")));
					questionBean.setQuestionID(cur.getString(cur.getColumnIndex("qID")));
					questionBean.setUserAnswer(cur.getString(cur.getColumnIndex("mAnswer")));
					questionBean.setIsRight(cur.getString(cur.getColumnIndex("isRight")));
					questionBean.setState(cur.getString(cur.getColumnIndex("state")));
					questionBean.setQuestionScore(cur.getString(cur.getColumnIndex("point")));
					nodeQuestionBeen.add(questionBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return nodeQuestionBeen;
	}

	//获取某张试卷上-已经答完的题目数(小题拆开)
	public int getQuestionCountNew(String tikuId,String paperID) {
		// Counts touched cards: any state other than "0", or a collect flag of "1". A card with a
		// NULL state and no collect flag is not counted, because NULL != '0' is not true in SQL.
		// Example: states "0", "1" and "2", with the first card collected, give 3.
		Cursor cursor = null;
		int count = 0;
		try {
			String sql = "select _id from offLine_card where questionID=? and paperID=? AND (state!=? OR isCollect=?)";
			String[] args = { tikuId,paperID,"0","1"};
			cursor = getWritableDatabase().rawQuery(sql, args);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return count;
	}
	
	//获取某张试卷上-已经答完的题目数(合并一些题目)
	public int getQuestionCount(String tikuId, String paperID) {
		// Counts only states "1" and "3", so state "2" is excluded here but counted by
		// getQuestionCountNew.
		Cursor cursor = null;
		int count=0;
		try {
			String sql = "select _id from offLine_card where questionID=? and paperID=? AND (state=? OR state=?)";
			String[] args = { tikuId,paperID,"1","3"};
			cursor = getWritableDatabase().rawQuery(sql, args);
			if (cursor != null) {
				count=cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return count;
	}

	//获取离线收藏试卷列表
	public ArrayList<PaperBean> getNewCollectPapers(String userID,String questionID){
		// The inner query groups one user's collected rows (isCollect 1) in a bank by paper,
		// taking the latest collectTime and the row count, and the join back on that time supplies
		// the paper name. The map keeps one bean per paper in newest-first order and adds counts
		// when the join returns more rows for the same paper. Example: paper P with three
		// collected questions, the latest at time T, gives one bean with collCount 3 and startTime
		// T.
		ArrayList<PaperBean> paperBeans = new ArrayList<>();
		try {
			String sql = "select distinct a.*,b.paperName from(select paperId , max(collectTime)as time" +
					",count(*)as count from collect_card where isCollect = 1 and userId=? and " +
					"tkId=? group by paperId)as a inner join  collect_card as b on a.paperId = " +
					"b.paperId and a.time = b.collectTime order by a.time desc";
			Cursor cursor = getWritableDatabase().rawQuery(sql, new String[]{userID,questionID});
			if (cursor != null) {
				Map<String,PaperBean> maps = new HashMap<>();
				while (cursor.moveToNext()) {
					String paperId = cursor.getString(cursor.getColumnIndex("paperId"));
					String time = cursor.getString(cursor.getColumnIndex("time"));
					int count = cursor.getInt(cursor.getColumnIndex("count"));
					String paperName = cursor.getString(cursor.getColumnIndex("paperName"));

					if (maps.containsKey(paperId)){
						PaperBean paperBean = maps.get(paperId);
						paperBean.setCollCount(paperBean.getCollCount() + count);
					}else {
						PaperBean paperBean = new PaperBean();
						paperBean.setTiKuID(questionID);
						paperBean.setPaperID(paperId);
						paperBean.setPaperName(paperName);
						paperBean.setStartTime(time);
						paperBean.setCollCount(count);
						maps.put(paperId,paperBean);
						paperBeans.add(paperBean);
					}
				}
				cursor.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return paperBeans;
	}

	//获取离线收藏习题列表
	public ArrayList<PaperNodeQuestionBean> getNewCollects(String userID,String questionID){
		// Lists one user's collected questions in a bank, newest collectTime first by text order.
		// isCollect = 1 matches the text "1" because the TEXT column's affinity converts the
		// literal before comparing.
		ArrayList<PaperNodeQuestionBean> questionBeans = new ArrayList<>();
		Cursor cursor = null;
		try {
			String sql = "select * from collect_card where isCollect = 1 and userId=? and " +
					"tkId=? order by collectTime desc";
			 cursor = getWritableDatabase().rawQuery(sql, new String[]{userID,questionID});
			while (cursor != null && cursor.moveToNext()) {
					PaperNodeQuestionBean nodeQuestionBean = new PaperNodeQuestionBean();
					nodeQuestionBean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionId")));
					nodeQuestionBean.setPaperID(cursor.getString(cursor.getColumnIndex("paperId")));
					nodeQuestionBean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
					nodeQuestionBean.setTiKuID(cursor.getString(cursor.getColumnIndex("tkId")));
					nodeQuestionBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
					nodeQuestionBean.setCollectUgID(cursor.getString(cursor.getColumnIndex("collectUgId")));
					nodeQuestionBean.setCollectTime(cursor.getString(cursor.getColumnIndex("collectTime")));

					questionBeans.add(nodeQuestionBean);
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally{
			if (cursor != null){
				cursor.close();
			}
		}
		return questionBeans;
	}

	//获取离线错题试卷列表
	public ArrayList<PaperBean> getNewErrorPapers(String userID,String questionID){
		// Same grouping as getNewCollectPapers, over error_card rows with isError 1, keyed on
		// errorTime and filling errorCount.
		ArrayList<PaperBean> paperBeans = new ArrayList<>();
		try {
			String sql = "select distinct a.*,b.paperName from(select paperId , max(errorTime)as time" +
					",count(*)as count from error_card where isError = 1 and userId=? and " +
					"tkId=? group by paperId)as a inner join  error_card as b on a.paperId = " +
					"b.paperId and a.time = b.errorTime order by a.time desc";
			Cursor cursor = getWritableDatabase().rawQuery(sql, new String[]{userID,questionID});
			if (cursor != null) {
				Map<String,PaperBean> maps = new HashMap<>();
				while (cursor.moveToNext()) {
					String paperId = cursor.getString(cursor.getColumnIndex("paperId"));
					String time = cursor.getString(cursor.getColumnIndex("time"));
					int count = cursor.getInt(cursor.getColumnIndex("count"));
					String paperName = cursor.getString(cursor.getColumnIndex("paperName"));

					if (maps.containsKey(paperId)){
						PaperBean paperBean = maps.get(paperId);
						paperBean.setErrorCount(paperBean.getErrorCount() + count);
					}else {
						PaperBean paperBean = new PaperBean();
						paperBean.setTiKuID(questionID);
						paperBean.setPaperID(paperId);
						paperBean.setPaperName(paperName);
						paperBean.setStartTime(time);
						paperBean.setErrorCount(count);
						maps.put(paperId,paperBean);
						paperBeans.add(paperBean);
					}
				}
				cursor.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return paperBeans;
	}

	//获取离线错题列表
	public ArrayList<PaperNodeQuestionBean> getNewErrors(String userID,String questionID){
		// The bean's collect fields carry error data here: isError goes to isCollect, errorUgId to
		// collectUgID and errorTime to collectTime. getQuestionError, getSubmitRight,
		// getSubmitError and getTempError use the same mapping, and updateQuestionErrorNew reads
		// it back the same way.
		ArrayList<PaperNodeQuestionBean> questionBeans = new ArrayList<>();
		Cursor cursor = null;
		try {
			String sql = "select * from error_card where isError = 1 and userId=? and " +
					"tkId=? order by errorTime desc";
			cursor = getWritableDatabase().rawQuery(sql, new String[]{userID,questionID});
			while (cursor != null && cursor.moveToNext()) {
				PaperNodeQuestionBean nodeQuestionBean = new PaperNodeQuestionBean();
				nodeQuestionBean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionId")));
				nodeQuestionBean.setPaperID(cursor.getString(cursor.getColumnIndex("paperId")));
				nodeQuestionBean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
				nodeQuestionBean.setTiKuID(cursor.getString(cursor.getColumnIndex("tkId")));
				nodeQuestionBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isError")));
				nodeQuestionBean.setCollectUgID(cursor.getString(cursor.getColumnIndex("errorUgId")));
				nodeQuestionBean.setCollectTime(cursor.getString(cursor.getColumnIndex("errorTime")));

				questionBeans.add(nodeQuestionBean);
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally{
			if (cursor != null){
				cursor.close();
			}
		}
		return questionBeans;
	}

	//获取试卷已做习题数目
	public int getPaperDone(String tikuId,String paperID) {
		// Counts the same cards as getQuestionCount (state "3" or "1"), but with SQL count(*), so
		// a single row is read; gives 0 on an exception.
		Cursor cursor = null;
		int count=0;
		try {
			String sql = "select count(*)as doNum from offLine_card where questionID = ? and paperID=? " +
					"and (state=? or state=?)";
			String[] args = { tikuId,paperID,"3" ,"1"};
			cursor = getWritableDatabase().rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					count = cursor.getInt(cursor.getColumnIndex("doNum"));
				}
			}
		} catch (Exception e) {
			Logger.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return count;
	}

	//获取所有已做试卷
	public ArrayList<PaperBean> getDonePaper(String tikuId) {
		// Lists a bank's papers whose doTime is greater than the text "0" and that have at least
		// one card in state "1" or "3", newest start time first. The join yields one row per
		// matching card, and DISTINCT folds them back to one per paper row. doTime compares as
		// text: "45" passes, while "", "0" and NULL do not.
		Cursor cursor = null;
		ArrayList<PaperBean> paperBeens = new ArrayList<PaperBean>();
		try {
			String sql = "select DISTINCT p.* from offLine_paper as p inner join offLine_card as c on " +
					"p.paperID = c.paperID where p.questionID=? and p.doTime>? and (c.state=? or c.state=?) " +
					"order by p.startTime DESC";
			String[] args = { tikuId,"0","3","1"};
			cursor = getWritableDatabase().rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PaperBean pBean = new PaperBean();
					pBean.setTiKuID(tikuId);

					String paperName = cursor.getString(cursor.getColumnIndex("paperName"));
					pBean.setPaperName(paperName);
					String paperID = cursor.getString(cursor.getColumnIndex("paperID"));
					pBean.setPaperID(paperID);
					String chapterName = cursor.getString(cursor.getColumnIndex("chapterName"));
					pBean.setChapterName(chapterName);
					String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
					pBean.setStartTime(startTime);
					paperBeens.add(pBean);
				}
			}
		} catch (Exception e) {
			Logger.e(tag, "getPaper方法异常");
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return paperBeens;
	}

	/**
	 * 功能通用方法-----------------------------------------------------------------------------------------------------
	 */
	public void initPoint(PaperBean paperInfo) {
		// Sums point over cards answered right (isRight "1") and stores the total with two
		// decimals, formatted in the default locale. A point of zero or below counts as 1, and so
		// does text that getDouble reads as 0. Example: points "2", "" and "1.5" give 2 + 1 + 1.5
		// = 4.5, stored as "4.50".
		Cursor cursor = null;
		try {
			String sql =  "select point from offLine_card where questionID=? and paperID=? and isRight=?";
			String[] args = { paperInfo.getTiKuID(), paperInfo.getPaperID(), "1"};
			cursor = getWritableDatabase().rawQuery(sql, args);
			double score = 0;

			if (cursor != null) {
				while (cursor.moveToNext()) {
					double point = cursor.getDouble(cursor.getColumnIndex("point"));
					if (point <= 0)
						point = 1;
					score += point;
				}
				cursor.close();
			}
			score = score * 1;
			paperInfo.setTotalPoint(String.format("%.2f", score));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
	}

	//额外增加收藏和错题操作
	public boolean initCollectAndError(String tkId, String userId) {
		// Copies offLine_card state into the per-user tables: first collected cards into
		// collect_card, then answered wrong cards into error_card, each by update-then-insert on
		// user, bank, paper and question. Only cards whose paperID has a paper row for this bank
		// are seen. Returns false on the first exception and keeps the rows already written.
		Cursor cursor = null;
		try{
			//收藏表
			String sql =  "select DISTINCT c.*,p.paperID as pId,p.paperName as pName from offLine_paper as p inner join " +
					"offLine_card as c on p.paperID = c.paperID where  c.isCollect = 1 and p.questionID=? order by c.paperID";

			String[] param = {tkId};

			cursor = getWritableDatabase().rawQuery(sql, param);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String qID = cursor.getString(cursor.getColumnIndex("qID"));
					String paperID = cursor.getString(cursor.getColumnIndex("pId"));
					String pName = cursor.getString(cursor.getColumnIndex("pName"));
					String collectUgID = cursor.getString(cursor.getColumnIndex("collectUgID"));
					String collectTime = cursor.getString(cursor.getColumnIndex("collectTime"));
					// Dashes become slashes so the times follow the "yyyy/MM/dd HH:mm:ss" pattern
					// that importErrorQuestion parses.
					collectTime = collectTime != null && collectTime.contains("-") ? collectTime.replace("-", "/") : collectTime;
					String isCollect = cursor.getString(cursor.getColumnIndex("isCollect"));

					int ret = updateQuestionCollect(userId, tkId, paperID, pName, qID, isCollect, collectUgID, collectTime);
					if (ret <= 0) insertQuestionCollect(userId, tkId, paperID, pName, qID, isCollect, collectUgID, collectTime);
				}
			}

			// Closed before the variable is reused, because finally sees only the last cursor.
			if(cursor!=null){
				cursor.close();
			}


			//错题表
			sql =  "select DISTINCT c.*,p.paperID as pId,p.paperName as pName from offLine_paper as p inner join " +
					"offLine_card as c on p.paperID = c.paperID where  c.isRight = -1 and c.mAnswer!='' and p.questionID=?" +
					" order by c.paperID";
			param = new String[]{tkId};

			cursor = getWritableDatabase().rawQuery(sql, param);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String qID = cursor.getString(cursor.getColumnIndex("qID"));
					String paperID = cursor.getString(cursor.getColumnIndex("pId"));
					String pName = cursor.getString(cursor.getColumnIndex("pName"));
					String startTime = cursor.getString(cursor.getColumnIndex("startTime"));

					// Error rows start with isError "1", errorUgId "-1" and the card's startTime.
					// "-1" keeps them out of getSubmitError, which needs an empty errorUgId, and
					// out of getSubmitRight, which excludes "-1".
					int ret = updateQuestionError(userId, tkId, paperID, pName, qID, "1", "-1", startTime);
					if (ret <= 0) insertQuestionError(userId, tkId, paperID, pName, qID, "1", "-1", startTime);
				}
			}
		}catch (Exception e){
			Logger.e(tag, "initCollectAndError方法异常");
			e.printStackTrace();
			return false;
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 功能相关-----------------------------------------------------------------------------------------------------
	 */


	//离线获取收藏列表
	public ArrayList<PaperNodeQuestionBean> getPaperCollectionList(String userID, String tkId, String paperId){
		// Returns every collect_card row for the paper, including rows that deleteCollect set to
		// isCollect "0", because no isCollect filter is applied.
		Cursor cursor = null;
		ArrayList<PaperNodeQuestionBean> collects = new ArrayList<>();
		try {
			String sql = "select * from collect_card where paperId=? and userId =? and tkId =?";
			cursor = getWritableDatabase().rawQuery(sql, new String[]{paperId, userID,tkId});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PaperNodeQuestionBean nodeQuestionBean = new PaperNodeQuestionBean();
					nodeQuestionBean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionId")));
					nodeQuestionBean.setPaperID(cursor.getString(cursor.getColumnIndex("paperId")));
					nodeQuestionBean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
					nodeQuestionBean.setTiKuID(cursor.getString(cursor.getColumnIndex("tkId")));
					nodeQuestionBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
					nodeQuestionBean.setCollectUgID(cursor.getString(cursor.getColumnIndex("collectUgId")));
					nodeQuestionBean.setCollectTime(cursor.getString(cursor.getColumnIndex("collectTime")));

					collects.add(nodeQuestionBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return collects;
	}

	//获取已提交-掌握的习题
	public ArrayList<PaperNodeQuestionBean> getSubmitRight(String userID,String tkId, String paperId){
		// Selects rows with isError "0" and a real errorUgId, neither "" nor "-1". An empty
		// paperId widens the query to the whole bank, and each SQL string must keep its
		// placeholders in step with param.
		Cursor cursor = null;
		ArrayList<PaperNodeQuestionBean> errors = new ArrayList<>();
		try {
			String sql = "select * from error_card where isError = '0' and errorUgId!='' " +
					"and errorUgId!='-1' and userId =? and tkId=?";
			String[] param = new String[]{userID,tkId};
			if (!TextUtils.isEmpty(paperId)){
				sql = "select * from error_card where isError = '0' and errorUgId!='' " +
						"and errorUgId!='-1' and userId =? and tkId=? and paperId =?";
				param = new String[]{userID,tkId,paperId};

			}

			cursor = getWritableDatabase().rawQuery(sql, param);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PaperNodeQuestionBean nodeQuestionBean = new PaperNodeQuestionBean();
					nodeQuestionBean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionId")));
					nodeQuestionBean.setPaperID(cursor.getString(cursor.getColumnIndex("paperId")));
					nodeQuestionBean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
					nodeQuestionBean.setTiKuID(cursor.getString(cursor.getColumnIndex("tkId")));
					nodeQuestionBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isError")));
					nodeQuestionBean.setCollectUgID(cursor.getString(cursor.getColumnIndex("errorUgId")));
					nodeQuestionBean.setCollectTime(cursor.getString(cursor.getColumnIndex("errorTime")));

					errors.add(nodeQuestionBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return errors;
	}

	//获取未提交-待整理的题目
	public ArrayList<PaperNodeQuestionBean> getSubmitError(String userID,String tkId,String paperId){
		// Selects rows still flagged isError "1" with an empty errorUgId, which addError stores
		// when isInsert is false; rows imported with "-1" are left out, and so is a NULL
		// errorUgId.
		Cursor cursor = null;
		ArrayList<PaperNodeQuestionBean> collects = new ArrayList<>();
		try {
			String sql = "select * from error_card where isError = '1' and errorUgId='' and userId =? " +
					"and tkId=?";
			String[] param = new String[]{userID,tkId};
			if (!TextUtils.isEmpty(paperId)){
				sql = "select * from error_card where isError = '1' and errorUgId='' and userId =? " +
						"and tkId=? and paperId =?";
				param = new String[]{userID,tkId,paperId};

			}
			cursor = getWritableDatabase().rawQuery(sql, param);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PaperNodeQuestionBean nodeQuestionBean = new PaperNodeQuestionBean();
					nodeQuestionBean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionId")));
					nodeQuestionBean.setPaperID(cursor.getString(cursor.getColumnIndex("paperId")));
					nodeQuestionBean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
					nodeQuestionBean.setTiKuID(cursor.getString(cursor.getColumnIndex("tkId")));
					nodeQuestionBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isError")));
					nodeQuestionBean.setCollectUgID(cursor.getString(cursor.getColumnIndex("errorUgId")));
					nodeQuestionBean.setCollectTime(cursor.getString(cursor.getColumnIndex("errorTime")));

					collects.add(nodeQuestionBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return collects;
	}

	//获取临时错题的题目
	public ArrayList<PaperNodeQuestionBean> getTempError(String uid,String tkid,String ptid){
		// Selects rows with isError "-1" and removes "temp_" before the ID reaches the caller,
		// e.g. "temp_8812" becomes "8812"; replace removes every occurrence, not only the prefix.
		// A NULL questionId throws on startsWith, which ends the loop with the rows read so far.
		Cursor cursor = null;
		ArrayList<PaperNodeQuestionBean> collects = new ArrayList<>();
		try {
			String sql = "select * from error_card where isError = '-1' and userId =? and tkId=?";
			String[] param = new String[]{uid, tkid};
			if (!TextUtils.isEmpty(ptid)) {
				sql = "select * from error_card where isError = '-1' and userId =? and tkId=? and paperId =?";
				param = new String[]{uid,tkid, ptid};

			}
			cursor = getWritableDatabase().rawQuery(sql, param);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PaperNodeQuestionBean nodeQuestionBean = new PaperNodeQuestionBean();

					String questionId = cursor.getString(cursor.getColumnIndex("questionId"));
					if (questionId.startsWith("temp_")){
						questionId = questionId.replace("temp_", "");
					}

					nodeQuestionBean.setQuestionID(questionId);
					nodeQuestionBean.setPaperID(cursor.getString(cursor.getColumnIndex("paperId")));
					nodeQuestionBean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
					nodeQuestionBean.setTiKuID(cursor.getString(cursor.getColumnIndex("tkId")));
					nodeQuestionBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isError")));
					nodeQuestionBean.setCollectUgID(cursor.getString(cursor.getColumnIndex("errorUgId")));
					nodeQuestionBean.setCollectTime(cursor.getString(cursor.getColumnIndex("errorTime")));

					collects.add(nodeQuestionBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null){
				cursor.close();
			}
		}
		return collects;
	}

	/**
	 * Deletes exactly the rows getTempError lists for the same arguments, including the optional
	 * paper filter.
	 */
	public void removeTempError(String uid,String tkid,String ptid){
		try {
			String sql = "delete FROM error_card  where isError = '-1' and userId =? and tkId=?";
			String[] param = new String[]{uid,tkid};
			if (!TextUtils.isEmpty(ptid)){
				param = new String[]{uid,tkid,ptid};
				sql = "delete  FROM error_card where isError = '-1' and userId =? and tkId=? and paperId =?";
			}
			getWritableDatabase().execSQL(sql, param);
		}catch (SQLException e){
			e.printStackTrace();
		}
	}

	//离线错题状态更新
	public int updateErrorState(String uid,String tId,String pid,String questionID,String state){
		// Returns the number of rows changed, or -1 when the update threw.
		int count = -1;
		try{
			ContentValues cv = new ContentValues();
			cv.put("isError", state);
			String[] args = {uid,questionID,pid,tId};
			count = getWritableDatabase().update("error_card", cv, "userId =? and questionId=? and paperId=? and tkId=?", args);

		}catch (Exception e){
			e.printStackTrace();
		}
		return count;
	}

	//离线错题记录更新
	public void updateQuestionErrorNew(PaperNodeQuestionBean questionBean,String uid){
		// Merges one error record from a bean whose collect fields hold error data. collectTime is
		// read as epoch milliseconds, with now used when it is empty, and stored as "yyyy/MM/dd
		// HH:mm:ss". A missing row is inserted; an existing row is overwritten only when its ugid
		// is empty or numerically smaller. Example: stored "12" and incoming "15" overwrites,
		// stored "15" and incoming "12" keeps the row. When the stored ugid is non-empty, a null
		// or non-numeric incoming ugid throws, and the row stays unchanged.
		try{
			String tId = questionBean.getTiKuID();
			String pid = questionBean.getPaperID();
			String paperName = questionBean.getPaperName();
			String questionID = questionBean.getQuestionID();
			String collectUgID = questionBean.getCollectUgID();

			String state =  questionBean.getIsCollect();
			String collectTime = questionBean.getCollectTime();
			long collectT = TextUtils.isEmpty(collectTime) ? System.currentTimeMillis() : Long.parseLong(collectTime);
			String time = TimeUtil.dateToString(collectT,"yyyy/MM/dd HH:mm:ss");

			PaperNodeQuestionBean questionBeanClt = getQuestionError(uid,tId,pid,questionID);
			if (questionBeanClt == null){
				insertQuestionError(uid,tId,pid,paperName,questionID,state,collectUgID,time);
			}else {
				String oldUgID = questionBeanClt.getCollectUgID();
				// 本地记录的ugid不比新的小时不覆盖
				if (!TextUtils.isEmpty(oldUgID)
						&& Integer.parseInt(oldUgID) >= Integer.parseInt(collectUgID)){
					return;
				}
				ContentValues cv = new ContentValues();
				cv.put("isError", state);
				cv.put("errorUgId", collectUgID);
				cv.put("errorTime", time);
				cv.put("paperName", paperName);
				String[] args = {uid,questionID,pid,tId};
				getWritableDatabase().update("error_card", cv, "userId =? and questionId=? and paperId=? and tkId=?", args);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//离线收藏记录更新
	public void updateQuestionCollectNew(PaperNodeQuestionBean questionBean,String uid){
		// Applies the same ugid rule as updateQuestionErrorNew to collect_card, but accepts only
		// states "0" and "1" and stores the time as given instead of reformatting it.
		try{
			String tId = questionBean.getTiKuID();
			String pid = questionBean.getPaperID();
			String paperName = questionBean.getPaperName();
			String questionID = questionBean.getQuestionID();
			String collectUgID = questionBean.getCollectUgID();

			String state =  questionBean.getIsCollect();
			String time =  questionBean.getCollectTime();

			if (!"0".equals(state) && !"1".equals(state)){
				return;
			}

			PaperNodeQuestionBean questionBeanClt = getQuestionCollect(uid,tId,pid,questionID);
			if (questionBeanClt == null){
				insertQuestionCollect(uid,tId,pid,paperName,questionID,state,collectUgID,time);
			}else {
				String oldUgID = questionBeanClt.getCollectUgID();
				// 本地记录的ugid不比新的小时不覆盖
				if (!TextUtils.isEmpty(oldUgID)
						&& Integer.parseInt(oldUgID) >= Integer.parseInt(collectUgID)){
					return;
				}
				ContentValues cv = new ContentValues();
				cv.put("isCollect", state);
				cv.put("collectUgId", collectUgID);
				cv.put("collectTime", time);
				cv.put("paperName", paperName);
				String[] args = {uid,questionID,pid,tId};
				getWritableDatabase().update("collect_card", cv, "userId =? and questionId=? and paperId=? and tkId=?", args);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//离线收藏/取消
	private int updateQuestionCollect(String uid,String tId,String pid,String paperName,String questionID,
									  String state, String collectUgID, String time){
		// Overwrites the four fields of the matching row and returns the rows changed, or -1 on an
		// exception. Callers insert when this is 0 or less, so an update that threw also leads to
		// an insert attempt.
		int count = -1;
		try{
			ContentValues cv = new ContentValues();
			cv.put("isCollect", state);
			cv.put("collectUgId", collectUgID);
			cv.put("collectTime", time);
			cv.put("paperName", paperName);
			String[] args = {uid,questionID,pid,tId};
			count = getWritableDatabase().update("collect_card", cv, "userId =? and questionId=? and paperId=? and tkId=?", args);

		}catch (Exception e){
			e.printStackTrace();
		}
		return count;
	}

	//离线错题/取消
	private int updateQuestionError(String uid,String tId,String pid,String paperName,String questionID,
									  String state, String collectUgID, String time){
		// Error-table twin of updateQuestionCollect, with the same -1 on an exception.
		int count = -1;
		try{
			ContentValues cv = new ContentValues();
			cv.put("isError", state);
			cv.put("errorUgId", collectUgID);
			cv.put("errorTime", time);
			cv.put("paperName", paperName);
			String[] args = {uid,questionID,pid,tId};
			count = getWritableDatabase().update("error_card", cv, "userId =? and questionId=? and paperId=? and tkId=?", args);

		}catch (Exception e){
			e.printStackTrace();
		}
		return count;
	}

	//插入离线收藏
	private void insertQuestionCollect(String uid,String tId,String pid,String paperName,String questionID,
									   String state, String collectUgID, String time) {
		// Values bind by position, so args must keep the column-list order. There is no duplicate
		// check, which is why callers update or look up first.
		try {

			String[] args = {questionID,pid,paperName,collectUgID,time,state,tId,uid};
			String sql = "insert into collect_card(questionId , paperId ,paperName ,collectUgId ,collectTime ,isCollect," +
					"tkId ,userId ) values(?,?,?,?,?,?,?,?)";
			getWritableDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//插入离线错题
	private void insertQuestionError(String uid,String tId,String pid,String paperName,String questionID,
									   String state, String collectUgID, String time) {
		// Same positional rule as insertQuestionCollect, writing into the error columns.
		try {

			String[] args = {questionID,pid,paperName,collectUgID,time,state,tId,uid};
			String sql = "insert into error_card(questionId , paperId ,paperName ,errorUgId ,errorTime ,isError," +
					"tkId ,userId ) values(?,?,?,?,?,?,?,?)";
			getWritableDatabase().execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//获取单題目收藏状态
	private PaperNodeQuestionBean getQuestionCollect(String uid,String tId, String pid, String questionID) {
		// Reads only the first matching row and returns null when there is none or the query
		// threw.
		Cursor cursor = null;
		PaperNodeQuestionBean bean = null;
		try {
			String sql = "select * from collect_card where questionId =? and paperId=? and userId =? and tkId =?";
			String[] args = { questionID, pid, uid, tId};
			cursor = getWritableDatabase().rawQuery(sql, args);
			if (cursor != null && cursor.moveToNext()) {
				bean = new PaperNodeQuestionBean();
				bean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionId")));
				bean.setPaperID(cursor.getString(cursor.getColumnIndex("paperId")));
				bean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
				bean.setTiKuID(cursor.getString(cursor.getColumnIndex("tkId")));
				bean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
				bean.setCollectUgID(cursor.getString(cursor.getColumnIndex("collectUgId")));
				bean.setCollectTime(cursor.getString(cursor.getColumnIndex("collectTime")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null){
				cursor.close();
			}
		}
		return bean;
	}

	//获取单題目错题状态
	public PaperNodeQuestionBean getQuestionError(String uid,String tId, String pid, String questionID) {
		// Same lookup as getQuestionCollect on error_card, returning the error values in the
		// bean's collect fields.
		Cursor cursor = null;
		PaperNodeQuestionBean bean = null;
		try {
			String sql = "select * from error_card where questionId =? and paperId=? and userId =? and tkId =?";
			String[] args = { questionID, pid, uid, tId};
			cursor = getWritableDatabase().rawQuery(sql, args);
			if (cursor != null && cursor.moveToNext()) {
				bean = new PaperNodeQuestionBean();
				bean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionId")));
				bean.setPaperID(cursor.getString(cursor.getColumnIndex("paperId")));
				bean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
				bean.setTiKuID(cursor.getString(cursor.getColumnIndex("tkId")));
				bean.setIsCollect(cursor.getString(cursor.getColumnIndex("isError")));
				bean.setCollectUgID(cursor.getString(cursor.getColumnIndex("errorUgId")));
				bean.setCollectTime(cursor.getString(cursor.getColumnIndex("errorTime")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null){
				cursor.close();
			}
		}
		return bean;
	}

	//删除试卷收藏记录
	public void deletePaperCollect(String uid,String tkId,String paperId){
		// The condition names paperID while the column is paperId; SQLite matches column names
		// regardless of case.
		try{
			String[] args = {uid,tkId,paperId};
			getWritableDatabase().execSQL("delete FROM collect_card  where userId =? and tkId=? and paperID=?",args);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//删除试卷错题记录
	public void deletePaperError(String uid,String tkId,String paperId){
		try{
			String[] args = {uid,tkId,paperId};
			getWritableDatabase().execSQL("delete FROM error_card  where userId =? and tkId=? and paperID=?",args);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//添加收藏
	public void addCollect(String uid,PaperNodeQuestionBean questionBean,boolean isInsert){
		// Update-then-insert on collect_card. With isInsert false the ugid is stored as "",
		// otherwise the bean's ugid is kept. States other than "0" and "1" are ignored.
		try{
			String tId = questionBean.getTiKuID();
			String pid = questionBean.getPaperID();
			String paperName = questionBean.getPaperName();
			String questionID = questionBean.getQuestionID();
			String collectUgID = isInsert ? questionBean.getCollectUgID() : "";
			String state =  questionBean.getIsCollect();
			String time =  questionBean.getCollectTime();

			if (!"0".equals(state) && !"1".equals(state)){
				return;
			}
			if (updateQuestionCollect(uid,tId,pid,paperName,questionID,state,collectUgID,time) <= 0){
				insertQuestionCollect(uid,tId,pid,paperName,questionID,state,collectUgID,time);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same update-then-insert on error_card. Any non-empty state is accepted, including the "-1"
	 * that getTempError reads, and the empty ugid stored when isInsert is false is what
	 * getSubmitError selects.
	 */
	public void addError(String uid,String tId, String pid,String paperName,String questionID,
				  String collectUgID, String state,String time, boolean isInsert){
		try{
			collectUgID = isInsert ? collectUgID : "";
			if (TextUtils.isEmpty(state)){
				return;
			}
			if (updateQuestionError(uid,tId,pid,paperName,questionID,state,collectUgID,time) <= 0){
				insertQuestionError(uid,tId,pid,paperName,questionID,state,collectUgID,time);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//删除收藏(isDelete为true时物理删除，否则标记为未收藏)
	public void deleteCollect(String uid,PaperNodeQuestionBean questionBean, boolean isDelete){
		// Either branch runs only when the bean's state is "0" or "1". isDelete removes the row;
		// otherwise the row is set to isCollect "0", with ugid and time taken from the bean. The
		// soft branch never inserts, so a missing row stays missing.
		try{
			String tId = questionBean.getTiKuID();
			String pid = questionBean.getPaperID();
			String paperName = questionBean.getPaperName();
			String questionID = questionBean.getQuestionID();
			String collectUgID = questionBean.getCollectUgID();
			String state =  questionBean.getIsCollect();
			String time =  questionBean.getCollectTime();

			if (!"0".equals(state) && !"1".equals(state)){
				return;
			}
			if (isDelete){
				String[] args = {uid,tId,pid,questionID};
				getWritableDatabase().execSQL("delete FROM collect_card  where userId =? and tkId=? and paperID=? and questionId =?",
						args);
			}else {
				updateQuestionCollect(uid,tId,pid,paperName,questionID,"0",collectUgID,time);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Removes one error row outright; unlike deleteCollect there is no soft-delete branch.
	 */
	public void deleteError(String uid,String tid,String ptid,String questionID){
		try{
			String[] args = {uid,tid,ptid,questionID};
			getWritableDatabase().execSQL("delete FROM error_card  where userId =? and tkId=? and paperId=? and questionId =?",
					args);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//导入错题集
	public int importErrorQuestion(String uid,String tkId){
		// Brings answered wrong cards (isRight -1, non-empty mAnswer) into the user's error_card
		// and returns how many were newly added or reactivated. With no row, one is inserted as
		// isError "1" with ugid "-1" and counted. A row with isError "0" is rewritten to "1" and
		// counted. Any other row is overwritten only when the card's startTime is later than the
		// stored time, and is never counted.
		int count = 0;
		Cursor cursor = null;
		try{
			//错题表
			String sql =  "select DISTINCT c.*,p.paperID as pId,p.paperName as pName from offLine_paper as p inner join " +
					"offLine_card as c on p.paperID = c.paperID where  c.isRight = -1 and c.mAnswer!='' and p.questionID=?" +
					" order by c.paperID";
			String[] param = new String[]{tkId};

			cursor = getWritableDatabase().rawQuery(sql, param);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String qID = cursor.getString(cursor.getColumnIndex("qID"));
					String paperID = cursor.getString(cursor.getColumnIndex("pId"));
					String pName = cursor.getString(cursor.getColumnIndex("pName"));
					String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
					PaperNodeQuestionBean questionBeanClt = getQuestionError(uid,tkId,paperID,qID);
					if (questionBeanClt == null){
						insertQuestionError(uid,tkId,paperID,pName,qID,"1","-1",startTime);
					}else if (!"0".equals(questionBeanClt.getIsCollect())){
						// Both times must match "yyyy/MM/dd HH:mm:ss"; a null or differently
						// laid-out value throws, the inner catch handles it, and that card gets no
						// update.
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						try {
							Date time = format.parse(startTime);
							Date time1 = format.parse(questionBeanClt.getCollectTime());
							if (time.getTime() > time1.getTime()){
								updateQuestionError(uid,tkId,paperID,pName,qID,"1","-1",startTime);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 已有错题记录时只按时间更新，不计入导入数
						continue;
					}else {
						updateQuestionError(uid,tkId,paperID,pName,qID,"1","-1",startTime);
					}
					count++;
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		} finally{
			if (cursor != null){
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 离线答题卡-------------------------------------------------------------------------------------------------------
	 * The cards of the offline exercise screens live in offLine_card, keyed by tiku ID (column
	 * questionID), paperID and question ID (column qID).
	 */
	private static final String[] CARD_COLUMNS = {"qID", "typeName", "typeNameSon", "paperID", "paperName",
			"chapterName", "questionID", "state", "mAnswer", "answer", "isCollect", "isRight", "hasParent",
			"startTime", "endTime", "qNO", "typeNameTow", "selectAnswer", "eachOptionScore",
			"questionContent", "questionAnalysis", "point", "typeNum", "questionNum", "videoUrl",
			"isSubmitRec", "imgUrl"};

	/**
	 * Must return values in the exact order of the 27 CARD_COLUMNS, since insetCard and updateCard
	 * pair them by index. collectUgID and collectTime are not among them, so these card writes
	 * leave those columns alone on an update and NULL on an insert.
	 */
	private String[] cardValues(OffLineCardBean bean) {
		return new String[]{bean.getqID(), bean.getTypeName(), bean.getTypeNameSon(), bean.getPaperID(),
				bean.getPaperName(), bean.getChapterName(), bean.getQuestionID(), bean.getState(),
				bean.getmAnswer(), bean.getAnswer(), bean.getIsCollect(), bean.getIsRight(),
				bean.getHasParent(), bean.getStartTime(), bean.getEndTime(), bean.getqNO(),
				bean.getTypeNameTow(), bean.getSelectAnswer(), bean.getEachOptionScore(),
				bean.getQuestionContent(), bean.getQuestionAnalysis(), bean.getPoint(), bean.getTypeNum(),
				bean.getQuestionNum(), bean.getVideoUrl(), bean.getIsSubmitRec(), bean.getImgUrl()};
	}

	/**
	 * Follows the WHERE order "qID=? and paperID=? and questionID=?": question ID, paper ID, then
	 * the tiku ID held in the bean's questionID.
	 */
	private String[] cardKey(OffLineCardBean bean) {
		return new String[]{bean.getqID(), bean.getPaperID(), bean.getQuestionID()};
	}

	/**
	 * 插入试卷Card信息
	 */
	public synchronized void insetCard(OffLineCardBean bean) {
		// Plain insert with no existence check, storing null fields as NULL; addOrUpdate calls it
		// only after an update matched nothing.
		String[] values = cardValues(bean);
		ContentValues cv = new ContentValues();
		for (int i = 0; i < CARD_COLUMNS.length; i++) {
			cv.put(CARD_COLUMNS[i], values[i]);
		}
		getWritableDatabase().insert("offLine_card", null, cv);
	}

	/**
	 * 更新试卷Card信息，返回是否有行被更新
	 */
	public synchronized boolean updateCard(OffLineCardBean bean) {
		// Unlike updateQuestionRecord, null bean fields are written as NULL here, so the bean has
		// to be complete.
		String[] values = cardValues(bean);
		ContentValues cv = new ContentValues();
		for (int i = 0; i < CARD_COLUMNS.length; i++) {
			cv.put(CARD_COLUMNS[i], values[i]);
		}
		int no = getWritableDatabase().update("offLine_card", cv,
				"qID=? and paperID=? and questionID=?", cardKey(bean));
		return no > 0;
	}

	/**
	 * 更新答案与状态，返回是否有行被更新
	 */
	public synchronized boolean updateCardAnswerAndState(OffLineCardBean bean) {
		// Writes the seven progress columns, nulls included, and reports whether any row matched;
		// addOrUpdate uses that result to decide whether to insert.
		if (bean == null) {
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put("state", bean.getState());
		cv.put("mAnswer", bean.getmAnswer());
		cv.put("isRight", bean.getIsRight());
		cv.put("isCollect", bean.getIsCollect());
		cv.put("startTime", bean.getStartTime());
		cv.put("endTime", bean.getEndTime());
		cv.put("isSubmitRec", bean.getIsSubmitRec());
		int no = getWritableDatabase().update("offLine_card", cv,
				"qID=? and paperID=? and questionID=?", cardKey(bean));
		return no > 0;
	}

	/**
	 * 更新标记状态与收藏
	 */
	public synchronized void updateCardState(OffLineCardBean bean) {
		// A null state or isCollect is written as NULL, and a zero-row update is ignored.
		if (bean == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("state", bean.getState());
		cv.put("isCollect", bean.getIsCollect());
		getWritableDatabase().update("offLine_card", cv,
				"qID=? and paperID=? and questionID=?", cardKey(bean));
	}

	/**
	 * 同步下来的做题记录：已有的题更新答案、状态与收藏，没有的插入
	 */
	public synchronized void addOrUpdate(String tikuId, String paperId, ArrayList<OffLineCardBean> cards) {
		// Stamps every card with the given bank and paper IDs, which changes the caller's beans,
		// before those IDs serve as the key. A stored card gets its answer, state and collect
		// fields updated, and any other card is inserted whole. Because this method and the card
		// methods it calls synchronize on this helper, no other synchronized method of the helper
		// interleaves while the list runs.
		if (cards == null) {
			return;
		}
		for (OffLineCardBean card : cards) {
			card.setQuestionID(tikuId);
			card.setPaperID(paperId);
			if (!updateCardAnswerAndState(card)) {
				insetCard(card);
			}
		}
	}

	/**
	 * 得到试卷中已答但未提交(isSubmitRec为"1")的题目
	 */
	public ArrayList<OffLineCardBean> getSubmitCard(String tikuId, String paperID) {
		// Card-bean counterpart of getSubmitQueue, returning every card column instead of a few
		// fields.
		return queryCards("select * from offLine_card where questionID=? and paperID=? and isSubmitRec=?",
				new String[]{tikuId, paperID, "1"});
	}

	/**
	 * Maps every row to an OffLineCardBean holding all 27 card columns; an exception ends the loop
	 * and returns the beans read so far.
	 */
	private ArrayList<OffLineCardBean> queryCards(String sql, String[] args) {
		ArrayList<OffLineCardBean> list = new ArrayList<OffLineCardBean>();
		Cursor cursor = null;
		try {
			cursor = getWritableDatabase().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				OffLineCardBean bean = new OffLineCardBean();
				bean.setqID(cursor.getString(cursor.getColumnIndex("qID")));
				bean.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
				bean.setTypeNameSon(cursor.getString(cursor.getColumnIndex("typeNameSon")));
				bean.setPaperID(cursor.getString(cursor.getColumnIndex("paperID")));
				bean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
				bean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
				bean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionID")));
				bean.setState(cursor.getString(cursor.getColumnIndex("state")));
				bean.setmAnswer(cursor.getString(cursor.getColumnIndex("mAnswer")));
				bean.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				bean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
				bean.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
				bean.setHasParent(cursor.getString(cursor.getColumnIndex("hasParent")));
				bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				bean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
				bean.setqNO(cursor.getString(cursor.getColumnIndex("qNO")));
				bean.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
				bean.setSelectAnswer(cursor.getString(cursor.getColumnIndex("selectAnswer")));
				bean.setEachOptionScore(cursor.getString(cursor.getColumnIndex("eachOptionScore")));
				bean.setQuestionContent(cursor.getString(cursor.getColumnIndex("questionContent")));
				bean.setQuestionAnalysis(cursor.getString(cursor.getColumnIndex("questionAnalysis")));
				bean.setPoint(cursor.getString(cursor.getColumnIndex("point")));
				bean.setTypeNum(cursor.getString(cursor.getColumnIndex("typeNum")));
				bean.setQuestionNum(cursor.getString(cursor.getColumnIndex("questionNum")));
				bean.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
				bean.setIsSubmitRec(cursor.getString(cursor.getColumnIndex("isSubmitRec")));
				bean.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				list.add(bean);
			}
		} catch (Exception e) {
			Logger.e(tag, "getCard方法异常");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * list.contains removes duplicates while keeping first-seen order, e.g. rows "A", "B", "A"
	 * give ["A", "B"]; a NULL typeNameTow is kept as a single null entry.
	 */
	private ArrayList<String> queryTypeNameTow(String sql, String[] args) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getWritableDatabase().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				String typeNameTow = cursor.getString(cursor.getColumnIndex("typeNameTow"));
				if (!list.contains(typeNameTow)) {
					list.add(typeNameTow);
				}
			}
		} catch (Exception e) {
			Logger.e(tag, "getCardTypeNameTow方法错误");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 试卷中答错(isRight为"-1")的题的题型，按首次出现的顺序
	 */
	public ArrayList<String> getErrorCardTypeNameTow(String tikuId, String paperID) {
		return queryTypeNameTow("select typeNameTow from offLine_card where questionID=? and paperID=? and isRight=?",
				new String[]{tikuId, paperID, "-1"});
	}

	/**
	 * 按题型分组的错题，第i组对应nameList的第i个题型
	 */
	public ArrayList<ArrayList<OffLineCardBean>> getErrorCard(String tikuId, String paperID, ArrayList<String> nameList) {
		// Runs one query per name, so group i holds the wrong cards for element i of nameList.
		// rawQuery rejects a null bind argument, so a null name makes queryCards catch the error
		// and its group stays empty.
		ArrayList<ArrayList<OffLineCardBean>> list = new ArrayList<ArrayList<OffLineCardBean>>();
		for (String typeNameTow : nameList) {
			list.add(queryCards("select * from offLine_card where questionID=? and paperID=? and typeNameTow=? and isRight=?",
					new String[]{tikuId, paperID, typeNameTow, "-1"}));
		}
		return list;
	}

	/**
	 * 试卷中收藏(isCollect为"1")的题的题型
	 */
	public ArrayList<String> getCollectCardTypeNameTow(String tikuId, String paperID) {
		return queryTypeNameTow("select typeNameTow from offLine_card where questionID=? and paperID=? and isCollect=?",
				new String[]{tikuId, paperID, "1"});
	}

	/**
	 * 按题型分组的收藏题
	 */
	public ArrayList<ArrayList<OffLineCardBean>> getCollectCard(String tikuId, String paperID, ArrayList<String> nameList) {
		// Same pattern with isCollect "1"; pair it with getCollectCardTypeNameTow so each group
		// lines up with its name.
		ArrayList<ArrayList<OffLineCardBean>> list = new ArrayList<ArrayList<OffLineCardBean>>();
		for (String typeNameTow : nameList) {
			list.add(queryCards("select * from offLine_card where questionID=? and paperID=? and typeNameTow=? and isCollect=?",
					new String[]{tikuId, paperID, typeNameTow, "1"}));
		}
		return list;
	}

	/**
	 * 试卷中全部题的题型
	 */
	public ArrayList<String> getCollectCardTypeNameTow2(String tikuId, String paperID) {
		// Filters only on bank and paper, so every question type in the paper is listed.
		return queryTypeNameTow("select typeNameTow from offLine_card where questionID=? and paperID=?",
				new String[]{tikuId, paperID});
	}

	/**
	 * 按题型分组的全部题
	 */
	public ArrayList<ArrayList<OffLineCardBean>> getCollectCard2(String tikuId, String paperID, ArrayList<String> nameList) {
		// Groups every card of the paper by the given names, one query per name, in nameList
		// order.
		ArrayList<ArrayList<OffLineCardBean>> list = new ArrayList<ArrayList<OffLineCardBean>>();
		for (String typeNameTow : nameList) {
			list.add(queryCards("select * from offLine_card where questionID=? and paperID=? and typeNameTow=?",
					new String[]{tikuId, paperID, typeNameTow}));
		}
		return list;
	}

	/**
	 * 将试卷中isRight为给定值的题目重置为0
	 */
	public void updateErrorPaperCard(String tikuId, String paperID, String isRight) {
		// Sets isRight to "0" only on rows whose current value equals the argument, e.g. "-1"
		// clears every wrong mark of one paper. execSQL runs outside any try, so SQL errors reach
		// the caller.
		getWritableDatabase().execSQL("update offLine_card set isRight=? where questionID=? and paperID=? and isRight=?",
				new Object[]{"0", tikuId, paperID, isRight});
	}

	/**
	 * 将试卷中isCollect为给定值的题目重置为0
	 */
	public void updateCollectPaperCard(String tikuId, String paperID, String isCollect) {
		// Same reset applied to isCollect, with SQL errors also reaching the caller.
		getWritableDatabase().execSQL("update offLine_card set isCollect=? where questionID=? and paperID=? and isCollect=?",
				new Object[]{"0", tikuId, paperID, isCollect});
	}

	/**
	 * 离线试卷-------------------------------------------------------------------------------------------------------
	 */
	private static final String[] PAPER_COLUMNS = {"paperName", "paperType", "chapterName", "startTime", "doTime",
			"totalPoint", "collectNum", "errorNum"};

	/**
	 * Builds values for the eight PAPER_COLUMNS by index. The key columns and ugId are left out,
	 * so updatePaper cannot change them.
	 */
	private ContentValues paperValues(OffLinePaperBean bean) {
		String[] values = {bean.getPaperName(), bean.getPaperType(), bean.getChapterName(), bean.getStartTime(),
				bean.getDoTime(), bean.getTotalPoint(), bean.getCollectNum(), bean.getErrorNum()};
		ContentValues cv = new ContentValues();
		for (int i = 0; i < PAPER_COLUMNS.length; i++) {
			cv.put(PAPER_COLUMNS[i], values[i]);
		}
		return cv;
	}

	/**
	 * 插入Paper表格
	 */
	public void insertPaper(OffLinePaperBean bean) {
		// Adds the key columns and ugId, which the shared value set leaves out.
		ContentValues cv = paperValues(bean);
		cv.put("paperID", bean.getPaperID());
		cv.put("questionID", bean.getQuestionID());
		cv.put("ugId", bean.getUgid());
		getWritableDatabase().insert("offLine_paper", null, cv);
	}

	/**
	 * 更新Paper表格，返回是否有行被更新
	 */
	public boolean updatePaper(OffLinePaperBean bean) {
		// Null bean fields are written as NULL, while ugId and the keys stay as stored.
		int no = getWritableDatabase().update("offLine_paper", paperValues(bean),
				"paperID=? and questionID=?", new String[]{bean.getPaperID(), bean.getQuestionID()});
		return no > 0;
	}

	/**
	 * Maps each row to an OffLinePaperBean, including ugId, collectNum and errorNum; an exception
	 * returns the beans read so far.
	 */
	private ArrayList<OffLinePaperBean> queryPapers(String sql, String[] args) {
		ArrayList<OffLinePaperBean> list = new ArrayList<OffLinePaperBean>();
		Cursor cursor = null;
		try {
			cursor = getWritableDatabase().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				OffLinePaperBean bean = new OffLinePaperBean();
				bean.setPaperName(cursor.getString(cursor.getColumnIndex("paperName")));
				bean.setPaperID(cursor.getString(cursor.getColumnIndex("paperID")));
				bean.setPaperType(cursor.getString(cursor.getColumnIndex("paperType")));
				bean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
				bean.setQuestionID(cursor.getString(cursor.getColumnIndex("questionID")));
				bean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				bean.setDoTime(cursor.getString(cursor.getColumnIndex("doTime")));
				bean.setTotalPoint(cursor.getString(cursor.getColumnIndex("totalPoint")));
				bean.setUgid(cursor.getString(cursor.getColumnIndex("ugId")));
				bean.setCollectNum(cursor.getString(cursor.getColumnIndex("collectNum")));
				bean.setErrorNum(cursor.getString(cursor.getColumnIndex("errorNum")));
				list.add(bean);
			}
		} catch (Exception e) {
			Logger.e(tag, "getPaper方法异常");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 题库的全部离线试卷，带ugid
	 */
	public ArrayList<OffLinePaperBean> getAllPaperNew(String tikuId) {
		return queryPapers("select * from offLine_paper where questionID=?", new String[]{tikuId});
	}

	/**
	 * 有错题的试卷
	 */
	public ArrayList<OffLinePaperBean> getErrorPaper(String tikuId) {
		// errorNum is TEXT and is compared with the text "0": "3" passes, while "0", "" and "-2"
		// do not.
		return queryPapers("select * from offLine_paper where questionID=? and errorNum>?", new String[]{tikuId, "0"});
	}

	/**
	 * 得到一张试卷；没有时返回空的OffLinePaperBean
	 */
	public OffLinePaperBean getSinglePaper(String tikuId, String chapterName, String paperID) {
		// When several rows match, the last one read is returned, and an empty bean rather than
		// null stands for no match.
		ArrayList<OffLinePaperBean> list = queryPapers(
				"select * from offLine_paper where questionID=? and chapterName=? and paperID=?",
				new String[]{tikuId, chapterName, paperID});
		return list.isEmpty() ? new OffLinePaperBean() : list.get(list.size() - 1);
	}

	/**
	 * 得到试卷储存的ugid
	 */
	public String getPaperUgid(OffLinePaperBean bean) {
		// Passes the bean's questionID on as the tiku ID, which is where offLine_paper keeps it.
		return getPaperUgid(bean.getQuestionID(), bean.getPaperID());
	}

}
