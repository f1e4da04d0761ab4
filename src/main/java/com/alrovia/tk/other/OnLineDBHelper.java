/*
 * Stores a learner's per-question answer records, per-type question counts and per-paper progress
 * in a SQLite file. The file sits in a folder for the logged-in user, or in a shared "noload"
 * folder when no login status is saved. getInstance builds one shared helper, and every instance
 * method reaches the database through the static mInstance and its cached handle, so getInstance
 * must run before any of them. Question rows in answer_card are matched by tiku_id, chapterID and
 * qID. The answer_paper and paper_progress writes try an update first and insert only when no row
 * matched, so repeated saves do not add rows.
 */
package com.alrovia.tk.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alrovia.tk.bean.CardBean;
import com.alrovia.tk.bean.LoginBean;
import com.alrovia.tk.bean.OnLinePaperBean;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.util.FilePathUtils;
import com.alrovia.tk.util.Preferences;
import com.alrovia.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class OnLineDBHelper extends SQLiteOpenHelper {

	private static final String TAG = OnLineDBHelper.class.getSimpleName();

	/**
	 * Starts as a bare file name, but getInstance replaces it with the full per-user path before
	 * the constructor reads it.
	 */
	private static String DATABASE_NAME = "onlinetiku.db";

	private static final int DATABASE_VERSION = 6;

	/**
	 * The one connection opened by getWritableDatabase and kept for the process; every query and
	 * update below goes through it.
	 */
	private static SQLiteDatabase database;

	private static OnLineDBHelper mInstance = null;

	/**
	 * Returns the existing helper if one was built. Otherwise it derives the folder from the saved
	 * login state, creates the folder when missing and builds the helper. For example, user ID
	 * 1024 gives the default database path plus "/1024/onlinetiku.db". Later calls return that
	 * same helper until setmInstance replaces it, so the path chosen here holds even if the user
	 * changes.
	 */
	public static OnLineDBHelper getInstance(Context context) {

		if (mInstance != null) {
			return mInstance;
		}

		DATABASE_NAME = "";
		String uid_str = "";
		String dbPath;
		if (Preferences.getLoadStatus(context) == null) {
			dbPath = FilePathUtils.getDefaultDataBasePath(context) + "/noload";
		} else {
			LoginBean userInfo = Preferences.getUserInfo(context);
			uid_str = userInfo.getUserID();

			dbPath = FilePathUtils.getDefaultDataBasePath(context) + "/" + uid_str;
		}

		File localFile = new File(dbPath);
		if (!localFile.exists()) {
			localFile.mkdirs();
			Logger.i(TAG, "文件夹创建成功");
		}

		// Must be set before the constructor below, which passes DATABASE_NAME to SQLiteOpenHelper
		// as the file to open.
		DATABASE_NAME = dbPath + "/onlinetiku.db";

		// This local variable shadows the field. setmInstance copies it into the static field and
		// opens the database, and the return reads that static field.
		OnLineDBHelper mInstance = new OnLineDBHelper(context.getApplicationContext());
		mInstance.setmInstance(mInstance);

		return OnLineDBHelper.mInstance;
	}

	/**
	 * The superclass call runs first so SQLiteOpenHelper can run onCreate or onUpgrade on the
	 * file. Only then is a second connection opened on the same path, without localized collators,
	 * and cached for all later calls.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {

		if (database == null) {
			super.getWritableDatabase();
			database = SQLiteDatabase.openDatabase(DATABASE_NAME, null,
					SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}

		return database;
	}


	public OnLineDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds the current version 6 schema in one step, including collectUgID and collectTime, so a
	 * new file needs no upgrade steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		Logger.i(TAG, "onCreate");

		db.execSQL("CREATE TABLE IF NOT EXISTS answer_card (_id integer primary key autoincrement," +
				"tiku_id TEXT," +
				"chapterTag TEXT," +
				"chapterType TEXT, " +
				"chapterTypeName TEXT," +
				"chapterID TEXT, " +
				"chapterName TEXT," +
				"hasParent varchar(10), " +
				"qID TEXT," +
				"typeName TEXT, " +
				"typeNameTow TEXT," +
				"state varchar(10)," +
				"mAnswer TEXT, " +
				"answer TEXT, " +
				"isCollect varchar(10), " +
				"collectUgID TEXT," +
				"collectTime TEXT," +
				"typeNum integer, " +
				"questionNum," +
				"isRight varchar(10), " +
				"startTime TEXT, " +
				"endTime TEXT," +
				"isSubmitRec TEXT," +
				"point TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS answer_paper (_id integer primary key autoincrement," +
				"tiku_id TEXT," +
				"paperID TEXT, " +
				"typeNameTow TEXT," +
				"count TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS paper_progress (_id integer primary key autoincrement," +
				"tiku_id TEXT," +
				"paperID TEXT, " +
				"count TEXT," +
				"ugId TEXT," +
				"progressIndex TEXT)");
	}

	/**
	 * Steps add up: a version 4 file runs updateTables5 and then updateTables6, a version 5 file
	 * runs only updateTables6. The order matters because the answer_card rebuilt in step 5 lacks
	 * collectUgID and collectTime, which step 6 adds.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (oldVersion < 5) {
			updateTables5(db);
		}
		if (oldVersion < 6) {
			updateTables6(db);
		}

	}

	/**
	 * 更新6修改<br>
	 * answer_card表增加字段"收藏分组"和收藏时间
	 *
	 * @param db
	 */
	private void updateTables6(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE answer_card ADD COLUMN collectUgID TEXT");
		db.execSQL("ALTER TABLE answer_card ADD COLUMN collectTime TEXT");

	}

	/**
	 * 更新5修改<br>
	 * 重建answer_card表和paper_progress表，并迁移旧表数据
	 *
	 * @param db
	 */
	private void updateTables5(SQLiteDatabase db) {

		// Each table is rebuilt by rename, create, copy, then drop. The answer_card copy lists no
		// isSubmitRec, so migrated rows hold null there and getSubmitCard, which asks for "1",
		// never returns them. An SQLException stops the remaining statements and is only printed,
		// so onUpgrade still goes on to updateTables6.
		try {
			db.execSQL("ALTER TABLE answer_card RENAME TO answer_card_Obsolete");

			db.execSQL("CREATE TABLE IF NOT EXISTS answer_card (_id integer primary key autoincrement," +
					"tiku_id TEXT," +
					"chapterTag TEXT," +
					"chapterType TEXT, " +
					"chapterTypeName TEXT," +
					"chapterID TEXT, " +
					"chapterName TEXT," +
					"hasParent varchar(10), " +
					"qID TEXT," +
					"typeName TEXT, " +
					"typeNameTow TEXT," +
					"state varchar(10)," +
					"mAnswer TEXT, " +
					"answer TEXT, " +
					"isCollect varchar(10), " +
					"typeNum integer, " +
					"questionNum," +
					"isRight varchar(10), " +
					"startTime TEXT, " +
					"endTime TEXT," +
					"isSubmitRec TEXT," +
					"point TEXT)");

			db.execSQL("INSERT INTO answer_card (tiku_id,chapterTag,chapterType,chapterTypeName,chapterID,chapterName,hasParent," +
					"qID,typeName,typeNameTow,state,mAnswer,answer,isCollect,typeNum,questionNum,isRight,startTime,endTime,point)" +
					" SELECT tiku_id,chapterTag,chapterType,chapterTypeName,chapterID,chapterName,hasParent," +
					"qID,typeName,typeNameTow,state,mAnswer,answer,isCollect,typeNum,questionNum,isRight,startTime,endTime,point FROM answer_card_Obsolete");

			db.execSQL("DROP TABLE IF EXISTS " + "answer_card_Obsolete");

			/** 重建 paper_progress 表 */
			db.execSQL("ALTER TABLE paper_progress RENAME TO paper_progress_Obsolete");

			db.execSQL("CREATE TABLE IF NOT EXISTS paper_progress (_id integer primary key autoincrement," +
					"tiku_id TEXT," +
					"paperID TEXT, " +
					"count TEXT," +
					"ugId TEXT," +
					"progressIndex TEXT)");

			// ugId is not copied, so migrated progress rows hold null, which getPaperUgid returns
			// as "".
			db.execSQL("INSERT INTO paper_progress (tiku_id,paperID,count,progressIndex)" +
					" SELECT tiku_id,paperID,count,progressIndex FROM paper_progress_Obsolete");

			db.execSQL("DROP TABLE IF EXISTS " + "paper_progress_Obsolete");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Also opens the database at once, so the schema is created or upgraded when the helper is
	 * built rather than on the first query.
	 */
	public void setmInstance(OnLineDBHelper mInstance) {
		OnLineDBHelper.mInstance = mInstance;
		getWritableDatabase();


	}

	/**
	 * 按章节ID分组获取历史考试的信息
	 *
	 * @param tkID 题库ID
	 */
	public ArrayList<PaperBean> getPaperList(String tkID) {
		ArrayList<PaperBean> list = new ArrayList<PaperBean>();
		Cursor cursor = null;
		try {
			// Grouping by chapterID yields one row per paper. SQLite fills the other columns from
			// one row of each group, so startTime and endTime belong to a single question's
			// record.
			cursor = OnLineDBHelper.mInstance.getWritableDatabase().rawQuery("select * from answer_card where tiku_id=? group by chapterID", new String[]{tkID});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PaperBean paper = new PaperBean();
					paper.setTiKuID(tkID);
					paper.setPaperID(cursor.getString(cursor.getColumnIndex("chapterID")));
					// The paper's chapter name comes from chapterTypeName, and its paper name
					// comes from chapterName.
					paper.setChapterName(cursor.getString(cursor.getColumnIndex("chapterTypeName")));
					paper.setPaperName(cursor.getString(cursor.getColumnIndex("chapterName")));
					paper.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					paper.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));

					list.add(paper);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取历史考试每题答题情况
	 *
	 * @param tkID
	 * @param paperId
	 */
	public ArrayList<PaperNodeQuestionBean> getQuestionRecord(String tkID, String paperId) {

		ArrayList<PaperNodeQuestionBean> list = new ArrayList<PaperNodeQuestionBean>();
		Cursor cursor = null;
		try {
			cursor = OnLineDBHelper.mInstance.getWritableDatabase().rawQuery("select * from answer_card where tiku_id=? and chapterID=?", new String[]{tkID, paperId});
			if (cursor != null) {
				while (cursor.moveToNext()) {

					PaperNodeQuestionBean question = new PaperNodeQuestionBean();
					question.setTiKuID(tkID);
					question.setPaperID(paperId);
					question.setQuestionID(cursor.getString(cursor.getColumnIndex("qID")));

					String state = cursor.getString(cursor.getColumnIndex("state"));
					question.setState(state);
					String mAnswer = cursor.getString(cursor.getColumnIndex("mAnswer"));
					question.setUserAnswer(mAnswer);
					question.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
					question.setCollectUgID(cursor.getString(cursor.getColumnIndex("collectUgID")));
					question.setCollectTime(cursor.getString(cursor.getColumnIndex("collectTime")));
					question.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
					question.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					question.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));

					// A stored answer that is empty or the literal text "null" counts as
					// unanswered. The record is then marked not submitted, and state "1" becomes
					// "0" and "3" becomes "2"; other states pass through. For example, state "3"
					// with mAnswer "" comes back as state "2" with isSubmitRec "0". Only the
					// returned bean changes, not the row. A null state on this path throws, and
					// the catch then ends the list at that row.
					if (!TextUtils.isEmpty(mAnswer) && !"null".equals(mAnswer)) {
						question.setIsSubmitRec("1");
					} else {
						if (state.equals("1")) {
							question.setState("0");
						} else if (state.equals("3")) {
							question.setState("2");
						}
						question.setIsSubmitRec("0");
					}
					list.add(question);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 删除某一题库的所有做题记录
	 *
	 * @param tkID
	 */
	public void deleteTKInfo(String tkID) {

		try {
			Object[] bindArgs = new Object[]{tkID};
			OnLineDBHelper.mInstance.getWritableDatabase().execSQL("delete from answer_card where tiku_id=?", bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询所有做题记录数量
	 *
	 * @return
	 */
	public long getCount() {

		Cursor myCursor = null;
		try {
			// Counts by fetching every _id and taking the cursor size; returns 0 when the query
			// throws SQLException.
			myCursor = OnLineDBHelper.mInstance.getWritableDatabase().rawQuery("SELECT _id FROM answer_card", new String[0]);
			long count = myCursor.getCount();
			return count;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (myCursor != null) {
				myCursor.close();
			}
		}
		return 0;
	}

	/**
	 * 得到试卷各题型的题目数
	 */
	public ArrayList<OnLinePaperBean> getPaper(String tiku_id, String paperID) {
		ArrayList<OnLinePaperBean> list = new ArrayList<OnLinePaperBean>();
		Cursor cursor = null;
		try {
			cursor = OnLineDBHelper.mInstance.getWritableDatabase().rawQuery(
					"select * from answer_paper where tiku_id=? and paperID=?", new String[]{tiku_id, paperID});
			while (cursor.moveToNext()) {
				OnLinePaperBean paper = new OnLinePaperBean();
				paper.setTiku_id(cursor.getString(cursor.getColumnIndex("tiku_id")));
				paper.setPaperID(cursor.getString(cursor.getColumnIndex("paperID")));
				paper.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
				paper.setCount(cursor.getString(cursor.getColumnIndex("count")));
				list.add(paper);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 保存试卷某题型的题目数，没有记录时插入
	 */
	public void updatePaper(OnLinePaperBean paper) {
		ContentValues cv = new ContentValues();
		cv.put("tiku_id", paper.getTiku_id());
		cv.put("paperID", paper.getPaperID());
		cv.put("typeNameTow", paper.getTypeNameTow());
		cv.put("count", paper.getCount());
		String[] whereArgs = {paper.getTiku_id(), paper.getPaperID(), paper.getTypeNameTow()};
		SQLiteDatabase db = OnLineDBHelper.mInstance.getWritableDatabase();
		// The update is keyed on tiku_id, paperID and typeNameTow. The first save for a type
		// matches no row and inserts; later saves overwrite count.
		if (db.update("answer_paper", cv, "tiku_id=? and paperID=? and typeNameTow=?", whereArgs) == 0) {
			db.insert("answer_paper", null, cv);
		}
	}

	/**
	 * 添加考题记录
	 */
	public void add(CardBean cardBean) {
		if (cardBean == null) {
			return;
		}
		// Answer columns come from cardValues; the key and chapter-naming columns are added only
		// here, since updata never changes them. The insert always runs, with no lookup for a row
		// that has the same key.
		ContentValues cv = cardValues(cardBean);
		cv.put("tiku_id", cardBean.getTikuID());
		cv.put("chapterTag", cardBean.getChapterTag());
		cv.put("chapterType", cardBean.getChapterType());
		cv.put("chapterTypeName", cardBean.getChapterTypeName());
		cv.put("chapterID", cardBean.getChapterId());
		cv.put("chapterName", cardBean.getChapterName());
		cv.put("qID", cardBean.getqID());
		OnLineDBHelper.mInstance.getWritableDatabase().insert("answer_card", null, cv);
	}

	/**
	 * 更新考题记录，返回是否有记录被更新
	 */
	public boolean updata(CardBean cardBean) {
		// Writes only the cardValues columns to rows matching the key; false means no row for this
		// question matched.
		int no = OnLineDBHelper.mInstance.getWritableDatabase().update("answer_card", cardValues(cardBean),
				"tiku_id=? and chapterID=? and qID=?", cardKey(cardBean));
		return no > 0;
	}

	/**
	 * Columns shared by add and updata; collectUgID and collectTime are written by neither.
	 */
	private ContentValues cardValues(CardBean cardBean) {
		ContentValues cv = new ContentValues();
		cv.put("hasParent", cardBean.getHasParent());
		cv.put("typeName", cardBean.getTypeName());
		cv.put("typeNameTow", cardBean.getTypeNameTow());
		cv.put("state", cardBean.getState());
		cv.put("mAnswer", cardBean.getmAnswer());
		cv.put("answer", cardBean.getAnswer());
		cv.put("isCollect", cardBean.getIsCollect());
		cv.put("typeNum", cardBean.getTypeNum());
		cv.put("questionNum", cardBean.getQuestionNum());
		cv.put("isRight", cardBean.getIsRight());
		cv.put("startTime", cardBean.getStartTime());
		cv.put("endTime", cardBean.getEndTime());
		cv.put("isSubmitRec", cardBean.getIsSubmitRec());
		cv.put("point", cardBean.getPoint());
		return cv;
	}

	/**
	 * The order must match the placeholders "tiku_id=? and chapterID=? and qID=?" used by every
	 * caller.
	 */
	private String[] cardKey(CardBean cardBean) {
		return new String[]{cardBean.getTikuID(), cardBean.getChapterId(), cardBean.getqID()};
	}

	/**
	 * 保存题目的状态(标记)、是否正确、收藏、答案与提交状态
	 */
	public void updateStateAndRight(CardBean cardBean) {
		if (cardBean == null) {
			return;
		}
		// Changes only these five columns, leaving times, point and the stored answer key as they
		// were; nothing is inserted when no row matches.
		ContentValues cv = new ContentValues();
		cv.put("state", cardBean.getState());
		cv.put("isRight", cardBean.getIsRight());
		cv.put("isCollect", cardBean.getIsCollect());
		cv.put("mAnswer", cardBean.getmAnswer());
		cv.put("isSubmitRec", cardBean.getIsSubmitRec());
		OnLineDBHelper.mInstance.getWritableDatabase().update("answer_card", cv,
				"tiku_id=? and chapterID=? and qID=?", cardKey(cardBean));
	}

	/**
	 * 从数据库读出题目的状态、是否正确和收藏，写回cardBean；没有记录时不改变
	 */
	public void getStateAndRight(CardBean cardBean) {
		if (cardBean == null) {
			return;
		}
		Cursor cursor = null;
		try {
			cursor = OnLineDBHelper.mInstance.getWritableDatabase().rawQuery(
					"select state,isRight,isCollect from answer_card where tiku_id=? and chapterID=? and qID=?",
					cardKey(cardBean));
			// Only the first matching row is read, and a null column leaves the bean's existing
			// value, so values the caller set before survive.
			if (cursor.moveToFirst()) {
				String state = cursor.getString(0);
				String isRight = cursor.getString(1);
				String isCollect = cursor.getString(2);
				if (state != null) {
					cardBean.setState(state);
				}
				if (isRight != null) {
					cardBean.setIsRight(isRight);
				}
				if (isCollect != null) {
					cardBean.setIsCollect(isCollect);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 读出保存的用户答案，没有时返回""
	 */
	public String getmAnswerFromDB(String tiku_id, String chapterID, String qID) {
		String mAnswer = "";
		Cursor cursor = null;
		try {
			cursor = OnLineDBHelper.mInstance.getWritableDatabase().rawQuery(
					"select mAnswer from answer_card where tiku_id=? and chapterID=? and qID=?",
					new String[]{tiku_id, chapterID, qID});
			// Stays "" when no row matches or the stored answer is null.
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				mAnswer = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mAnswer;
	}

	/**
	 * 得到试卷中已答但未提交(isSubmitRec为"1")的题目
	 */
	public ArrayList<CardBean> getSubmitCard(String tiku_id, String chapterID) {
		ArrayList<CardBean> list = new ArrayList<CardBean>();
		Cursor cursor = null;
		try {
			// Rows flagged "1" are the ones updateIsSubmit later sets to "0". Reading them with
			// this method and then calling updateIsSubmit moves each flagged row out of the
			// pending set once.
			cursor = OnLineDBHelper.mInstance.getWritableDatabase().rawQuery(
					"select * from answer_card where tiku_id=? and chapterID=? and isSubmitRec=?",
					new String[]{tiku_id, chapterID, "1"});
			while (cursor.moveToNext()) {
				CardBean cb = new CardBean();
				cb.setTikuID(cursor.getString(cursor.getColumnIndex("tiku_id")));
				cb.setChapterTag(cursor.getString(cursor.getColumnIndex("chapterTag")));
				cb.setChapterType(cursor.getString(cursor.getColumnIndex("chapterType")));
				cb.setChapterTypeName(cursor.getString(cursor.getColumnIndex("chapterTypeName")));
				cb.setChapterId(cursor.getString(cursor.getColumnIndex("chapterID")));
				cb.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
				cb.setHasParent(cursor.getString(cursor.getColumnIndex("hasParent")));
				cb.setqID(cursor.getString(cursor.getColumnIndex("qID")));
				cb.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
				cb.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
				cb.setState(cursor.getString(cursor.getColumnIndex("state")));
				cb.setmAnswer(cursor.getString(cursor.getColumnIndex("mAnswer")));
				cb.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				cb.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
				cb.setTypeNum(cursor.getInt(cursor.getColumnIndex("typeNum")));
				cb.setQuestionNum(cursor.getInt(cursor.getColumnIndex("questionNum")));
				cb.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
				cb.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				cb.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
				cb.setIsSubmitRec("1");
				cb.setPoint(cursor.getString(cursor.getColumnIndex("point")));
				list.add(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 提交成功后把试卷中待提交的题目改为已提交
	 */
	public void updateIsSubmit(String tiku_id, String chapterID) {
		// Limited to rows still at "1", so rows already at "0" or null are not touched.
		ContentValues cv = new ContentValues();
		cv.put("isSubmitRec", "0");
		OnLineDBHelper.mInstance.getWritableDatabase().update("answer_card", cv,
				"tiku_id=? and chapterID=? and isSubmitRec=?", new String[]{tiku_id, chapterID, "1"});
	}

	/**
	 * 保存题目的收藏状态
	 */
	public void updateIsCollect(CardBean cardBean) {
		if (cardBean == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("isCollect", cardBean.getIsCollect());
		OnLineDBHelper.mInstance.getWritableDatabase().update("answer_card", cv,
				"tiku_id=? and chapterID=? and qID=?", cardKey(cardBean));
	}

	/**
	 * 重做：清除试卷的答题记录和进度
	 */
	public void resetPaper(OnLinePaperBean paper) {
		// Deletes the card rows whose chapterID equals the paper's paperID. progressIndex is reset
		// to "0" only if a progress row exists, and count and ugId are kept.
		SQLiteDatabase db = OnLineDBHelper.mInstance.getWritableDatabase();
		String[] args = {paper.getTiku_id(), paper.getPaperID()};
		db.delete("answer_card", "tiku_id=? and chapterID=?", args);
		ContentValues cv = new ContentValues();
		cv.put("progressIndex", "0");
		db.update("paper_progress", cv, "tiku_id=? and paperID=?", args);
	}

	/**
	 * column is pasted into the SQL text, so it takes only the fixed names passed below. The
	 * result is null when no row matches or the value is null.
	 */
	private String getProgressColumn(OnLinePaperBean paper, String column) {
		String value = null;
		Cursor cursor = null;
		try {
			cursor = OnLineDBHelper.mInstance.getWritableDatabase().rawQuery(
					"select " + column + " from paper_progress where tiku_id=? and paperID=?",
					new String[]{paper.getTiku_id(), paper.getPaperID()});
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * The key columns go into cv only on the insert path, so an update never rewrites them. The
	 * caller's cv is changed by this.
	 */
	private void putProgress(OnLinePaperBean paper, ContentValues cv) {
		SQLiteDatabase db = OnLineDBHelper.mInstance.getWritableDatabase();
		String[] args = {paper.getTiku_id(), paper.getPaperID()};
		if (db.update("paper_progress", cv, "tiku_id=? and paperID=?", args) == 0) {
			cv.put("tiku_id", paper.getTiku_id());
			cv.put("paperID", paper.getPaperID());
			db.insert("paper_progress", null, cv);
		}
	}

	/**
	 * 读出试卷上次做到的题目序号，没有记录时返回"0"
	 */
	public String getPaperIndex(OnLinePaperBean paper) {
		// Null and "" both become "0", so a paper with no saved progress starts at index 0.
		String index = getProgressColumn(paper, "progressIndex");
		return TextUtils.isEmpty(index) ? "0" : index;
	}

	/**
	 * 保存试卷做到的题目序号
	 */
	public void updatePaperIndex(OnLinePaperBean paper, String index) {
		ContentValues cv = new ContentValues();
		cv.put("progressIndex", index);
		putProgress(paper, cv);
	}

	/**
	 * 保存试卷的题目总数和做到的序号
	 */
	public void updatePaperProgress(OnLinePaperBean paper) {
		ContentValues cv = new ContentValues();
		cv.put("count", paper.getCount());
		// Writes count and index together, creating the progress row if the paper has none.
		cv.put("progressIndex", paper.getIndex());
		putProgress(paper, cv);
	}

	/**
	 * 读出试卷提交后服务器给的成绩ID，没有时返回""
	 */
	public String getPaperUgid(OnLinePaperBean paper) {
		String ugid = getProgressColumn(paper, "ugId");
		// Only null becomes ""; an empty stored value is returned unchanged.
		return ugid == null ? "" : ugid;
	}

	/**
	 * 保存服务器给的成绩ID
	 */
	public void updatePaperUgid(OnLinePaperBean paper, String ugid) {
		ContentValues cv = new ContentValues();
		cv.put("ugId", ugid);
		putProgress(paper, cv);
	}

}
