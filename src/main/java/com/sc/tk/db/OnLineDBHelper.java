/*
 * Stores a user's exam answer records and paper drawing parameters in a per-user SQLite file, and
 * answers counting, scoring and filtering queries over them. getInstance picks a folder from the
 * login state, writes the full path into the static DATABASE_NAME, then constructs the helper,
 * whose constructor passes that name to SQLiteOpenHelper, so the path must be set before
 * construction. Every data method works through the mInstance field, which getInstance points at
 * the new helper itself. answer_card holds one row per question, addressed by updata and delete
 * through tiku_id, chapterID and qID, and answer_paper holds one row per tiku_id, paperID and
 * typeNameTow.
 */
package com.sc.tk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sc.tk.bean.CardBean;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OnLinePaperBean;
import com.sc.tk.store.Preferences;
import com.sc.tk.utils.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OnLineDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "OnLineDBHelper";
	/**
	 * Static and mutable: getInstance overwrites it with an absolute path on each call, and the
	 * constructor reads whatever value is current, so a helper opens the file of the user resolved
	 * by the most recent getInstance call.
	 */
	private static String DATABASE_NAME = "onlinetiku.db"; // 数据库名字
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file the next time
	 * it is opened.
	 */
	private static final int DATABASE_VERSION = 2; // 数据库版本
	/**
	 * Self-reference set by getInstance; every query and write method reaches the database through
	 * it, so it must be non-null before any of them runs, and a helper built with the constructor
	 * alone needs setmInstance first.
	 */
	private OnLineDBHelper mInstance;

	// 用户id影射唯一数据库
	public static OnLineDBHelper getInstance(Context context) {
		String file = "";
		// Cleared first so the name is rebuilt from scratch below on every call.
		DATABASE_NAME = "";
		Log.i(TAG, "getInstance");
		// 根据登陆信息判断是用那个数据库，
		if (Preferences.getLoadStatus(context) == null) {
			// No login status stored: data goes into a shared noload folder under the default
			// database path.
			file = FilePathUtils.getDefaultDataBasePath(context) + "/" + "noload";
		} else {
			LoginBean loginBean = Preferences.getUserInfo(context);
			// Logged in: the folder is named after the user ID, e.g. user 42 gives <default
			// path>/42, and the database file below becomes <default path>/42/onlinetiku.db.
			file = FilePathUtils.getDefaultDataBasePath(context) + "/" + loginBean.getUserID();
		}
		// 得到数据库文件夹
		File fileDB = new File(file);
		// 是否存在
		if (!fileDB.exists()) {
			// 不存在，则创建
			fileDB.mkdirs();
			Log.i(TAG, "文件夹创建成功");
		}
		// 拼接文件名
		DATABASE_NAME = file + "/" + "onlinetiku.db";
		System.out.println(DATABASE_NAME);
		// Constructed only after DATABASE_NAME holds the full path, because the constructor hands
		// that static value to SQLiteOpenHelper; a new helper is returned on every call and
		// nothing is cached between calls.
		OnLineDBHelper newInstance = new OnLineDBHelper(context);
		// Points the helper at itself so its data methods have a database to work with.
		newInstance.setmInstance(newInstance);
		return newInstance;
	}

	/**
	 * Uses the current static DATABASE_NAME; the file is not opened until the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public OnLineDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs when the file at DATABASE_NAME is opened with no schema yet; both statements use IF NOT
	 * EXISTS so onUpgrade can call it again without failing on a table that still exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		// 答题卡表
		String sql = "CREATE TABLE IF NOT EXISTS answer_card (_id integer primary key autoincrement," + "tiku_id TEXT,"
				+ "chapterTag TEXT," + "chapterType TEXT, " + "chapterTypeName TEXT," + "chapterID TEXT, "
				+ "chapterName TEXT," + "hasParent varchar(10), " + "qID TEXT,"
				+ "typeName TEXT, "/* 类型名字(单选多选) */
				+ "typeNameTow TEXT," + "state varchar(10)," + "mAnswer TEXT, " + "answer TEXT, "
				+ "isCollect varchar(10), " + "typeNum integer, " + "questionNum," + "isRight varchar(10), "
				+ "startTime TEXT, " + "endTime TEXT," + "point TEXT" + ")";
		// answer_card: one row per answered question. The flag columns are text, and the queries
		// below compare isRight with '1' or '-1' and isCollect with 1.
		db.execSQL(sql);
		// 保存画试卷的参数
		String papersql = "CREATE TABLE IF NOT EXISTS answer_paper (_id integer primary key autoincrement,"
				+ "tiku_id TEXT," + "paperID TEXT, " + "typeNameTow TEXT," + "count TEXT" + ")";
		// answer_paper: the parameters used to draw a paper, one row per tiku_id, paperID and
		// typeNameTow as maintained by updatePaper.
		db.execSQL(papersql);
	}

	/**
	 * Called when DATABASE_VERSION is higher than the file's version. Only answer_card is dropped,
	 * so all answer records are removed, while answer_paper keeps its rows because onCreate skips
	 * a table that already exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除操作
		String sql = "drop table if exists answer_card";
		db.execSQL(sql);
		// 再次创建
		onCreate(db);
	}

	/**
	 * add 更新试卷对象
	 * 
	 * @param paper
	 */
	public void updatePaper(OnLinePaperBean paper) {
		// name and value are parallel arrays; tiku_id, paperID and typeNameTow are both written
		// and used as the match keys, so an update effectively changes only count.
		String[] name = new String[] { "tiku_id", "paperID", "typeNameTow", "count" };
		String[] value = new String[] { paper.getTiku_id(), paper.getPaperID(), paper.getTypeNameTow(),
				paper.getCount() };
		ContentValues contentValues = new ContentValues();
		// Copies the parallel arrays into ContentValues; the two arrays must keep the same length
		// and order.
		for (int i = 0; i < name.length; i++) {
			String ue = name[i];
			String valuet = value[i];
			contentValues.put(ue, valuet);
		}
		String whereCaluse = "tiku_id=? and paperID=? and typeNameTow=? ";
		String[] whereArgs = new String[] { paper.getTiku_id(), paper.getPaperID(), paper.getTypeNameTow() };
		// update returns the number of matched rows. Example: a first save of paper P, type A,
		// count 10 matches 0 rows and falls through to insert; a later save with count 12 matches
		// that row and changes count in place.
		int i = mInstance.getWritableDatabase().update("answer_paper", contentValues, whereCaluse, whereArgs);
		if (i == 0) {
			mInstance.getWritableDatabase().insert("answer_paper", null, contentValues);
		}
	}

	/**
	 * 得到试卷对象
	 * 
	 * @param tiku_id
	 * @param paperID
	 */
	public ArrayList<OnLinePaperBean> getPaper(String tiku_id, String paperID) {
		ArrayList<OnLinePaperBean> list = new ArrayList<OnLinePaperBean>();
		// Returns every answer_paper row for the pair, one bean per typeNameTow saved, in table
		// order; an empty list when none match.
		String sql = "select * from answer_paper where tiku_id=? and paperID=?";
		String[] selectionArgs = { tiku_id, paperID };
		Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OnLinePaperBean paper = new OnLinePaperBean();
				paper.setTiku_id(cursor.getString(cursor.getColumnIndex("tiku_id")));
				paper.setPaperID(cursor.getString(cursor.getColumnIndex("paperID")));
				paper.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
				paper.setCount(cursor.getString(cursor.getColumnIndex("count")));
				list.add(paper);
			}
			// Closed only after the whole result has been copied into beans.
			cursor.close();
		}
		return list;
	}

	/**
	 * add 添加考题对象
	 * 
	 * @param cardBean
	 */
	public void add(CardBean cardBean) {
		// A null bean is ignored. Every call inserts a new row without looking for an existing one
		// with the same tiku_id, chapterID and qID, so adding a question twice leaves two rows,
		// and the count and score methods below then include both.
		if (cardBean != null) {
			// tiku_id 我的考题库id，chapterID类型中的章节id，chapterType类型名称，qID考题ID
			String tiku_id = cardBean.getTikuID();
			String chapterTag = cardBean.getChapterTag();
			String chapterType = cardBean.getChapterType();
			String chapterTypeName = cardBean.getChapterTypeName();
			String chapterID = cardBean.getChapterId();
			String chapterName = cardBean.getChapterName();
			String hasParent = cardBean.getHasParent();
			String qID = cardBean.getqID();
			String typeName = cardBean.getTypeName();
			String typeNameTow = cardBean.getTypeNameTow();
			String state = cardBean.getState();
			String mAnswer = cardBean.getmAnswer();
			String answer = cardBean.getAnswer();
			String isCollect = cardBean.getIsCollect();
			// Numeric and flag getters are turned into strings so all twenty values fit one bind
			// array.
			String typeNum = String.valueOf(cardBean.getTypeNum());
			String questionNum = String.valueOf(cardBean.getQuestionNum());
			String isRight = String.valueOf(cardBean.getIsRight());
		
			String startTime = cardBean.getStartTime();
			String endTime = cardBean.getEndTime();
		
			String point = cardBean.getPoint();
			
			// Column order here must match the object array below position by position; the
			// autoincrement _id is left to SQLite.
			String sql = "insert into answer_card(tiku_id,chapterTag,chapterType,chapterTypeName,chapterID,chapterName,hasParent,qID,typeName,typeNameTow,state,mAnswer,answer,isCollect,typeNum,questionNum,isRight,startTime,endTime,point) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			Object[] object = { tiku_id, chapterTag, chapterType, chapterTypeName, chapterID, chapterName, hasParent, qID, typeName, typeNameTow, state,
					mAnswer, answer, isCollect, typeNum, questionNum, isRight, startTime, endTime, point };
			mInstance.getWritableDatabase().execSQL(sql, object);
		}

	}

	/**
	 * updata 更新考题对象
	 * 
	 * @param cardBean
	 */
	public boolean updata(CardBean cardBean) {
		// tiku_id 我的考题库id，chapterID类型中的章节id，chapterType类型名称，qID考题ID
		String tiku_id = cardBean.getTikuID();

		// tiku_id, chapterID and qID only locate the row; they and chapterTag, chapterType,
		// chapterTypeName and chapterName are never rewritten by this method.
		String chapterID = cardBean.getChapterId();

		String qID = cardBean.getqID();

		String hasParent = cardBean.getHasParent();
		String typeName = cardBean.getTypeName();
		String typeNameTow = cardBean.getTypeNameTow();
		String state = cardBean.getState();
		String mAnswer = cardBean.getmAnswer();
		String answer = cardBean.getAnswer();
		String isCollect = cardBean.getIsCollect();
		String typeNum = String.valueOf(cardBean.getTypeNum());
		String questionNum = String.valueOf(cardBean.getQuestionNum());
		String isRight = String.valueOf(cardBean.getIsRight());
		String startTime = cardBean.getStartTime();
		String endTime = cardBean.getEndTime();
		String point = cardBean.getPoint();
		
		// name and value are parallel arrays of 13 entries; a column added to one must be added at
		// the same index in the other.
		String[] name = new String[] {"hasParent", "typeName", "typeNameTow", "state", "mAnswer", "answer",
				"isCollect", "typeNum", "questionNum", "isRight",
				"startTime", "endTime", "point" };
		String[] value = new String[] {hasParent, typeName, typeNameTow, state, mAnswer, answer, isCollect,
				typeNum, questionNum, isRight, startTime, endTime, point };

		String[] whereArgs = new String[] { tiku_id, chapterID, qID };
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < name.length; i++) {
			// Each column/value pair is printed to standard output as it is put into the map.
			System.out.println(name[i] + ":" + value[i]);
			String ue = name[i];
			String valuet = value[i];
			contentValues.put(ue, valuet);
		}
		System.out.println("tiku_id:" + tiku_id);
		System.out.println("chapterID:" + chapterID);
		System.out.println("qID:" + qID);

		// Returns true when at least one row matched; false means no row exists for this key and
		// nothing was written, since this method never inserts.
		int no = mInstance.getWritableDatabase().update("answer_card", contentValues,
				"tiku_id=? and chapterID=? and qID=?", whereArgs);
		return no > 0;

	}

	/**
	 * delete 删除对象,根据试卷ID、考题ID
	 * 
	 * @param cardBean
	 */
	public void delete(CardBean cardBean) {
		// Removes every row with the bean's tiku_id, chapterID and qID, including duplicates left
		// by repeated add calls; a null bean is ignored.
		if (cardBean != null) {
			String tiku_id = cardBean.getTikuID();
			cardBean.getChapterType();
			String chapterID = cardBean.getChapterId();
			String qID = cardBean.getqID();
			String sql = "delete from answer_card where tiku_id=? and chapterID=? and qID=?";
			Object[] object = { tiku_id, chapterID, qID };
			mInstance.getWritableDatabase().execSQL(sql, object);
		}

	}

	/**
	 * getAll 得到所有CardBean对象
	 * 
	 * @return
	 */
	public ArrayList<CardBean> getAll() {
		// Reads the whole answer_card table into beans in row order, copying all twenty data
		// columns.
		ArrayList<CardBean> listTemp = new ArrayList<CardBean>();
		CardBean cardBean;
		Cursor cursor = null;
		String sql = "SELECT * FROM answer_card";
		// Any failure while reading is printed and the beans read so far are returned; the finally
		// block closes the cursor on both paths.
		try {
			cursor = mInstance.getWritableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					cardBean = new CardBean();
					cardBean.setTikuID(cursor.getString(cursor.getColumnIndex("tiku_id")));
					cardBean.setChapterTag(cursor.getString(cursor.getColumnIndex("chapterTag")));
					cardBean.setChapterType(cursor.getString(cursor.getColumnIndex("chapterType")));
					cardBean.setChapterTypeName(cursor.getString(cursor.getColumnIndex("chapterTypeName")));
					cardBean.setChapterId(cursor.getString(cursor.getColumnIndex("chapterID")));
					cardBean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
					cardBean.setHasParent(cursor.getString(cursor.getColumnIndex("hasParent")));
					cardBean.setqID(cursor.getString(cursor.getColumnIndex("qID")));
					cardBean.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
					cardBean.setTypeNameTow(cursor.getString(cursor.getColumnIndex("typeNameTow")));
					cardBean.setState(cursor.getString(cursor.getColumnIndex("state")));
					cardBean.setmAnswer(cursor.getString(cursor.getColumnIndex("mAnswer")));
					cardBean.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
					cardBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
					// typeNum and questionNum are read with getInt, which turns stored text such
					// as 5 back into an int; add and updata store them through String.valueOf.
					cardBean.setTypeNum((cursor.getInt(cursor.getColumnIndex("typeNum"))));
					cardBean.setQuestionNum((cursor.getInt(cursor.getColumnIndex("questionNum"))));
					cardBean.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
					cardBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					cardBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
					cardBean.setPoint(cursor.getString(cursor.getColumnIndex("point")));
					listTemp.add(cardBean);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listTemp;
	}

	/**
	 * 得到当前试卷中做了题的数量
	 * 
	 * @param chapterID
	 * @return
	 */
	public int getCardBeanChapterId(String tiku_id, String chapterType, String chapterID) {
		// Counts rows matching all three values; getCount gives the total without walking the
		// cursor, and 0 is returned on no match or error. Same filter as the three-argument
		// getTypeCount.
		int index = 0;
		String sql = "SELECT * FROM answer_card WHERE tiku_id=? AND chapterType=? AND chapterID=?";
		String[] params = { tiku_id, chapterType, chapterID };
		try {
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				index = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * 得到当前试卷中的总得分
	 */
	public String getTotalScore(String tiku_id, String chapterName, String chapterID) {
		// Sums point over rows marked isRight '1' in the chapter; a point that does not parse as
		// an integer adds 0. Example: correct rows with points 2, 3 and an empty string give 5,
		// returned as the string 5.
		int index = 0;
		String sql = "SELECT point FROM answer_card WHERE tiku_id=? AND chapterName=? AND chapterID=? AND isRight='1'";
		String[] params = { tiku_id, chapterName, chapterID };
		try {
			Cursor cursor = mInstance.getWritableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int temp = 0;
					try {
						temp = Integer.parseInt(cursor.getString(cursor.getColumnIndex("point")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					index += temp;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(index);
	}

	/**
	 * 通过我的试卷rid、类型事tag帅选后，再获取试题的类型对象
	 * 
	 * @return
	 */
	public ArrayList<String> getTypeName(String tiku_id, String chapterType, String chapterID) {
		// Collects the distinct typeName values of the chapter in first-seen order; list.contains
		// keeps duplicates out, and a null typeName is kept once like any other value.
		ArrayList<String> list = new ArrayList<String>();
		try {
			String sql = "SELECT typeName FROM answer_card WHERE tiku_id=? AND chapterType=? AND chapterID=?";
			String[] params = { tiku_id, chapterType, chapterID };
			Cursor cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {

				while (cursor.moveToNext()) {
					String typename = cursor.getString(cursor.getColumnIndex("typeName"));
					if (!list.contains(typename)) {
						list.add(typename);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 通过我的试卷rid帅选后，再获取各章节的信息（chapterID、chapterName、chapterType）
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getTypeName(String tiku_id) {
		// Builds one map per distinct chapterID with keys chapterID, chapterName and chapterType;
		// tempList records ids already seen, so the first row of each chapter supplies its name
		// and type and later rows of that chapter are skipped.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		ArrayList<String> tempList = new ArrayList<String>();
		try {
			String sql = "SELECT * FROM answer_card WHERE tiku_id=?";
			String[] params = { tiku_id };
			Cursor cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {

				while (cursor.moveToNext()) {
					String chapterid = cursor.getString(cursor.getColumnIndex("chapterID"));
					if (!tempList.contains(chapterid)) {
						HashMap<String, String> map = new HashMap<String, String>();

						String chaptername = cursor.getString(cursor.getColumnIndex("chapterName"));
						String chapterType = cursor.getString(cursor.getColumnIndex("chapterType"));

						map.put("chapterID", chapterid);
						map.put("chapterName", chaptername);
						map.put("chapterType", chapterType);
						list.add(map);
						tempList.add(chapterid);
					}

				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 通过我的试卷rid、章节名帅选后，获取做错的题目集合（isRight为-1）
	 * 
	 * @return
	 */
	public ArrayList<CardBean> getWrongQuestion(String tiku_id, String chapterName) {
		// Returns rows whose isRight is -1 for the paper and chapter name, in table order;
		// typeNameTow is not copied into the beans. An empty list comes back on no match or error.
		ArrayList<CardBean> list = new ArrayList<CardBean>();
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM answer_card WHERE tiku_id=? AND chapterName=? AND isRight=?";
			String[] params = { tiku_id, chapterName, "-1" };
			cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					CardBean cardBean = new CardBean();
					cardBean.setTikuID(cursor.getString(cursor.getColumnIndex("tiku_id")));
					cardBean.setChapterTag(cursor.getString(cursor.getColumnIndex("chapterTag")));
					cardBean.setChapterType(cursor.getString(cursor.getColumnIndex("chapterType")));
					cardBean.setChapterTypeName(cursor.getString(cursor.getColumnIndex("chapterTypeName")));
					cardBean.setChapterId(cursor.getString(cursor.getColumnIndex("chapterID")));
					cardBean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
					cardBean.setHasParent(cursor.getString(cursor.getColumnIndex("hasParent")));
					cardBean.setqID(cursor.getString(cursor.getColumnIndex("qID")));
					cardBean.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
					cardBean.setState(cursor.getString(cursor.getColumnIndex("state")));

					cardBean.setmAnswer(cursor.getString(cursor.getColumnIndex("mAnswer")));
					cardBean.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
					cardBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
					cardBean.setTypeNum((cursor.getInt(cursor.getColumnIndex("typeNum"))));
					cardBean.setQuestionNum((cursor.getInt(cursor.getColumnIndex("questionNum"))));
					cardBean.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
					cardBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					cardBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
					cardBean.setPoint(cursor.getString(cursor.getColumnIndex("point")));

					list.add(cardBean);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 得到该测试结束时间
	 * 
	 * @param tiku_id
	 * @param chapterID
	 * @return
	 */
	public String getTypeNameEndTime(String tiku_id, String chapterID) {
		// Takes endTime from the first matching row only. With no match, moveToFirst fails,
		// getString throws, the catch closes the cursor and the initial empty string is returned.
		String time = "";
		Cursor cursor = null;
		try {
			String sql = "SELECT endTime FROM answer_card WHERE tiku_id=? AND chapterID=?";
			String[] params = { tiku_id, chapterID };
			cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				cursor.moveToFirst();
				time = cursor.getString(cursor.getColumnIndex("endTime"));
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return time;
	}

	/**
	 * 得到该测试开始时间
	 * 
	 * @param tiku_id
	 * @param chapterID
	 * @return
	 */
	public String getTypeNameStartTime(String tiku_id, String chapterID) {
		// Same first-row pattern as getTypeNameEndTime, reading startTime; returns the empty
		// string when no row matches.
		String time = "";
		Cursor cursor = null;
		try {
			String sql = "SELECT startTime FROM answer_card WHERE tiku_id=? AND chapterID=?";
			String[] params = { tiku_id, chapterID };
			cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				cursor.moveToFirst();
				time = cursor.getString(cursor.getColumnIndex("startTime"));
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return time;
	}

	/**
	 * 得到该测试类型名字
	 * 
	 * @param tiku_id
	 * @param chapterID
	 * @return
	 */
	public String getChapterTypeName(String tiku_id, String chapterID) {
		// Same first-row pattern, reading chapterTypeName from the first matching row; the empty
		// string when no row matches.
		String time = "";
		Cursor cursor = null;
		try {
			String sql = "SELECT chapterTypeName FROM answer_card WHERE tiku_id=? AND chapterID=?";
			String[] params = { tiku_id, chapterID };
			cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				cursor.moveToFirst();
				time = cursor.getString(cursor.getColumnIndex("chapterTypeName"));
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return time;
	}

	/**
	 * 通过我的试卷rid、类型事tag帅选后，再获取题型的题目个数
	 * 
	 * @return
	 */
	public int getTypeNameQuestionNum(String tiku_id, String chapterID, String typeName) {
		// Counts rows for the chapter and question type by stepping through the cursor, which
		// yields the same number getCount would.
		int index = 0;
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM answer_card WHERE tiku_id=? AND chapterID=? AND typeName=?";
			String[] params = { tiku_id, chapterID, typeName };
			cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					index++;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return index;
	}

	/**
	 * 从第二级中得到题目总分
	 * 
	 * @param tiku_id
	 * @param chapterName
	 * @param typeName
	 * @return
	 */
	public int getTypeNameScore(String tiku_id, String chapterName, String typeName) {
		// Sums point over every row of the chapter name and type, right or wrong, whereas
		// getTotalScore keeps only isRight '1'; unparseable points are logged under the tag mScore
		// and add 0.
		int index = 0;
		Cursor cursor = null;
		try {
			String sql = "SELECT point FROM answer_card WHERE tiku_id=? AND chapterName=? AND typeName=? ";
			String[] params = { tiku_id, chapterName, typeName };
			cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String mScore = cursor.getString(cursor.getColumnIndex("point"));
					int addp = 0;
					try {
						addp = Integer.parseInt(mScore);
					} catch (Exception e) {
						Log.v("mScore", mScore + "");
						e.printStackTrace();
					}
					index += addp;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return index;
	}

	/**
	 * 通过我的试卷rid、类型事tag帅选后，再获取题型的正确数，和错误数
	 * 
	 * @return
	 */
	public int getRightQuestionNum(String tiku_id, String chapterID, String typeName, String isRight) {
		// isRight is matched as given, so passing 1 counts right answers and -1 wrong ones; params
		// follows placeholder order, with isRight before typeName.
		int index = 0;
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM answer_card WHERE tiku_id=? AND chapterID=? AND isRight=? AND typeName=?";
			String[] params = { tiku_id, chapterID, isRight, typeName };
			cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					index++;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return index;
	}

	/**
	 * 通过我的试卷rid、章节名帅选后，获取收藏的题目集合
	 * 
	 * @return
	 */
	public ArrayList<CardBean> getCollectQuestion(String tiku_id, String chapterName) {
		// Returns rows with isCollect 1 for the paper and chapter name; chapterTypeName and
		// typeNameTow are not copied into the beans.
		ArrayList<CardBean> list = new ArrayList<CardBean>();
		Cursor cursor = null;
		try {
			// The literal 1 matches the text '1' stored by add because the column's text affinity
			// converts the literal before comparing.
			String sql = "SELECT * FROM answer_card WHERE tiku_id=? AND chapterName=? AND isCollect=1";
			String[] params = { tiku_id, chapterName };
			cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					CardBean cardBean = new CardBean();
					cardBean.setTikuID(cursor.getString(cursor.getColumnIndex("tiku_id")));
					cardBean.setChapterTag(cursor.getString(cursor.getColumnIndex("chapterTag")));
					cardBean.setChapterType(cursor.getString(cursor.getColumnIndex("chapterType")));
					cardBean.setChapterId(cursor.getString(cursor.getColumnIndex("chapterID")));
					cardBean.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
					cardBean.setHasParent(cursor.getString(cursor.getColumnIndex("hasParent")));
					cardBean.setqID(cursor.getString(cursor.getColumnIndex("qID")));
					cardBean.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
					cardBean.setState(cursor.getString(cursor.getColumnIndex("state")));

					cardBean.setmAnswer(cursor.getString(cursor.getColumnIndex("mAnswer")));
					cardBean.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
					cardBean.setIsCollect(cursor.getString(cursor.getColumnIndex("isCollect")));
					cardBean.setTypeNum((cursor.getInt(cursor.getColumnIndex("typeNum"))));
					cardBean.setQuestionNum((cursor.getInt(cursor.getColumnIndex("questionNum"))));
					cardBean.setIsRight(cursor.getString(cursor.getColumnIndex("isRight")));
					cardBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
					cardBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
					cardBean.setPoint(cursor.getString(cursor.getColumnIndex("point")));

					list.add(cardBean);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 得到当前类型下的题目数量
	 * 
	 * @param tiku_id
	 * @param chapterID
	 * @return
	 */
	public int getTypeCount(String tiku_id,String chapterType, String chapterID, String typeName) {
		// Counts rows for one question type within the chapter; getCount avoids iterating, and 0
		// comes back on no match or error.
		int index = 0;
		try {
			String sql = "SELECT * FROM answer_card WHERE tiku_id=? AND chapterType=? AND chapterID=? AND typeName=?";
			String[] params = { tiku_id,chapterType, chapterID, typeName };
			Cursor cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				index = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * 得到当前类型下的题目数量
	 * 
	 * @param tiku_id
	 * @param chapterID
	 * @return
	 */
	public int getTypeCount(String tiku_id,String chapterType, String chapterID) {
		// Same count without the typeName filter, so it covers every row of the chapter.
		int index = 0;
		try {
			String sql = "SELECT * FROM answer_card WHERE tiku_id=? AND chapterType=? AND chapterID=?";
			String[] params = { tiku_id,chapterType, chapterID };
			Cursor cursor = mInstance.getReadableDatabase().rawQuery(sql, params);
			if (cursor != null) {
				index = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * 重置isRight,从－1到0
	 * 
	 * @param cardbeans
	 */
	public void updataIsRight(ArrayList<CardBean> cardbeans) {
		// Only the first bean supplies tiku_id, chapterType and chapterID; every row of that
		// chapter with isRight -1 is reset to 0, whether or not it is in the list. An empty list
		// does nothing.
		if (cardbeans.size() > 0) {
			CardBean cb = cardbeans.get(0);
			String tiku_id = cb.getTikuID();
			String chapterType = cb.getChapterType();
			String chapterID = cb.getChapterId();
			String sql = "update answer_card set isRight=? where tiku_id=? and chapterType=? and chapterID=? and isRight=?";
			String[] params = { "0", tiku_id,chapterType, chapterID, "-1" };
			mInstance.getWritableDatabase().execSQL(sql, params);
		}
	}

	/**
	 * 重置isCollect,从1到0
	 * 
	 * @param cardbeans
	 */
	public void updataIsCollect(ArrayList<CardBean> cardbeans) {

		// Same pattern for isCollect: every collected row of the first bean's chapter is set to 0;
		// an empty list does nothing.
		if (cardbeans.size() > 0) {
			CardBean cb = cardbeans.get(0);
			String tiku_id = cb.getTikuID();
			String chapterType = cb.getChapterType();
			String chapterID = cb.getChapterId();
			String sql = "update answer_card set isCollect=0 where tiku_id=? and chapterType=? and chapterID=? and isCollect=1";
			String[] params = { tiku_id,chapterType, chapterID };
			mInstance.getWritableDatabase().execSQL(sql, params);
		}
	}

	/**
	 * getInstance passes the helper itself; data methods then run against whichever helper is
	 * stored here.
	 */
	public void setmInstance(OnLineDBHelper mInstance) {
		this.mInstance = mInstance;
	}

}
