/*
 * Moves a question bank's offline records from the database under the app's internal files
 * directory to the one under the package-named folder on external storage. transferTikuRecord sets
 * the shared static paths first, and the nested helper singletons read those paths when they are
 * built, so it must run before their getInstance. When both files exist, papers and cards are read
 * from each, and old rows whose paperID or qID already appear in the new database are dropped. The
 * remaining rows are then inserted; when only the old file exists, it is copied over whole. The
 * static transferFailed flag, set by failed reads and inserts, decides whether the old file is
 * deleted.
 */
package com.alrovia.tk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.download.DownloadVideoThread;

import java.io.File;
import java.util.ArrayList;

public class TransferRecordUtil {

	/**
	 * Evaluated once when the class loads, so the root stays fixed for the rest of the process.
	 */
	public final static String BASE_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Shared static state: the nested helpers read the two database names in their constructors
	 * and getInstance, so these hold whatever bank transferTikuRecord last set.
	 */
	private static String OLD_DATABASE_NAME;
	private static String oldPath;
	private static String NEW_DATABASE_NAME;
	private static String newPath;
	private static Context mContext;
	/**
	 * Reset only on the merge path; getAllPaper, getAllCard and the insert loops set it to true on
	 * any exception.
	 */
	private static boolean transferFailed;

	/**
	 * 从老版本到新版题库记录转移
	 */
	public static void transferTikuRecord(Context context, String questionID) {
		mContext = context;
		OLD_DATABASE_NAME = "";
		oldPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
		// For questionID 7 this gives <filesDir>/7/offlinetiku.db, and the new name mirrors it as
		// <external root>/<package name>/7/offlinetiku.db.
		OLD_DATABASE_NAME = oldPath + "/" + questionID + "/" + "offlinetiku.db";

		NEW_DATABASE_NAME = "";
		newPath = BASE_SDCARD_PATH + "/" + context.getPackageName();
		NEW_DATABASE_NAME = newPath + "/" + questionID + "/" + "offlinetiku.db";
		// Helpers are fetched only after both names are set, because getInstance compares against
		// them and the constructors pass them on as the database path.
		OldLocationDBHelper oldHelper = OldLocationDBHelper.getInstance(context, questionID);
		NewLocationDBHelper newHelper = NewLocationDBHelper.getInstance(context, questionID);

		File oldLocationDBFile = new File(OLD_DATABASE_NAME);
		if (oldLocationDBFile.exists()) {
			File newLocationDBFile = new File(NEW_DATABASE_NAME);
			// Merge only when the new location already has a database; otherwise the old file is
			// copied in whole.
			if (newLocationDBFile.exists()) {

				transferFailed = false;
				// A failed read returns an empty or partial list and sets transferFailed, which
				// keeps the old file.
				ArrayList<OffLinePaperBean> oldPaperList = getAllPaper(questionID, oldHelper);
				ArrayList<OffLinePaperBean> newPaperList = getAllPaper(questionID, newHelper);

				ArrayList<OffLineCardBean> oldCardList = getAllCard(questionID, oldHelper);
				ArrayList<OffLineCardBean> newCardList = getAllCard(questionID, newHelper);

				// The returned lists are ignored because both methods remove matches from the old
				// list in place, leaving only rows the new database lacks.
				deleteRedundantPaper(oldPaperList, newPaperList);

				deleteRedundantCard(oldCardList, newCardList);

				
				// Each row is inserted on its own with no transaction; a failed insert marks the
				// transfer failed and moves on, and rows already written stay.
				for (OffLinePaperBean tempPaperBean : oldPaperList) {
					try {
						insertPaper(tempPaperBean, newHelper);
					} catch (Exception e) {
						transferFailed = true;
						continue;
					}
				}
				
				for(OffLineCardBean tempCardBean : oldCardList){
					try {
						insertCard(tempCardBean, newHelper);
					} catch (Exception e) {
						transferFailed = true;
						continue;
					}
				}

				// Deleted after the merge only when every read and insert succeeded.
				oldHelper.close();
				// One failed read or insert keeps the old file, so a later call merges again, and
				// the rows copied this time are then skipped by the paperID and qID checks.
				if (!transferFailed) {
					oldLocationDBFile.delete();
				}

			} else {
				// Without a merge, the old database goes to the new path through
				// DownloadVideoThread.copyFile, and nothing here deletes it.
				DownloadVideoThread.copyFile(oldLocationDBFile, newLocationDBFile);
			}
		}
		// Runs on every path, including when no old file exists, so both singletons are closed
		// after each call.
		oldHelper.close();
		newHelper.close();
	}

	public static ArrayList<OffLinePaperBean> deleteRedundantPaper(ArrayList<OffLinePaperBean> oldPaperList, ArrayList<OffLinePaperBean> newPaperList) {
		// With old paperIDs A, B, C and new A, C, the old list is cut to B. Matching calls equals
		// on the old bean's paperID, so a null paperID there throws. An old bean matching several
		// new rows is collected more than once, and removeAll still drops it.
		ArrayList<OffLinePaperBean> tempOldPaperList = new ArrayList<OffLinePaperBean>();
		for (OffLinePaperBean paperBean : oldPaperList) {
			for (OffLinePaperBean paperBean1 : newPaperList) {
				if (paperBean.getPaperID().equals(paperBean1.getPaperID())) {
					tempOldPaperList.add(paperBean);
				}
			}
		}

		oldPaperList.removeAll(tempOldPaperList);

		return oldPaperList;
	}

	public static ArrayList<OffLineCardBean> deleteRedundantCard(ArrayList<OffLineCardBean> oldCardList, ArrayList<OffLineCardBean> newCardList) {
		// The same filtering keyed on qID, so a question present in both databases keeps the new
		// database's row.
		ArrayList<OffLineCardBean> tempOldCardList = new ArrayList<OffLineCardBean>();
		for (OffLineCardBean cardBean : oldCardList) {
			for (OffLineCardBean cardBean1 : newCardList) {
				if (cardBean.getqID().equals(cardBean1.getqID())) {
					tempOldCardList.add(cardBean);
				}
			}
		}
		
		oldCardList.removeAll(tempOldCardList);
		return oldCardList;
	}

	/**
	 * 获取数据库中指定题库的所有试卷数据
	 */
	public static ArrayList<OffLinePaperBean> getAllPaper(String questionID, SQLiteOpenHelper mInstance) {
		ArrayList<OffLinePaperBean> list = new ArrayList<OffLinePaperBean>();
		// Any exception, such as a missing table or column, is printed and flags the transfer as
		// failed; the rows read before it are still returned instead of an error.
		try {
			String sql = "select * from offLine_paper where questionID=?";
			String selectionArgs[] = { questionID };
			// The helper's onCreate adds no tables, so this query depends on offLine_paper already
			// existing in the file.
			SQLiteDatabase db = mInstance.getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				// The finally still closes the cursor if mapping a row throws part way.
				try {
					setPaperList(cursor, list);
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			transferFailed = true;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取数据库中指定题库的所有试题记录
	 */
	public static ArrayList<OffLineCardBean> getAllCard(String questionID, SQLiteOpenHelper mInstance) {
		ArrayList<OffLineCardBean> list = new ArrayList<OffLineCardBean>();
		try {
			String sql = "select * from offLine_card where questionID=?";
			String selectionArgs[] = { questionID };
			SQLiteDatabase db = mInstance.getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				try {
					setCard(cursor, list);
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			transferFailed = true;
			e.printStackTrace();
		}
		return list;
	}

	private static void setPaperList(Cursor cursor, ArrayList<OffLinePaperBean> list) {
		// getColumnIndex gives -1 for an absent column, so both databases must share these column
		// names.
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
			bean.setCollectNum(cursor.getString(cursor.getColumnIndex("collectNum")));
			bean.setErrorNum(cursor.getString(cursor.getColumnIndex("errorNum")));
			list.add(bean);
		}
		cursor.close();
	}

	public static void setCard(Cursor cursor, ArrayList<OffLineCardBean> list) {
		// All 26 columns are read by name, so the column order in the table does not matter.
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
			bean.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
			list.add(bean);
		}
		cursor.close();
	}

	/**
	 * 插入到"offLine_paper"
	 */
	public static void insertPaper(OffLinePaperBean bean, SQLiteOpenHelper mInstance) {
		// A null bean is skipped silently; any SQL error from execSQL propagates to the caller's
		// insert loop.
		if (bean != null) {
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
			// The ten placeholders bind the values in the listed column order, so names and values
			// must stay aligned when columns change; a null value is bound as SQL NULL.
			String sql = "insert into offLine_paper(paperName,paperID,paperType,chapterName,questionID,startTime,doTime,totalPoint,collectNum,errorNum) values (?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { paperName, paperID, paperType, chapterName, questionID, startTime, doTime, totalPoint, collectNum, errorNum };
			mInstance.getWritableDatabase().execSQL(sql, bindArgs);
		}
	}

	/**
	 * 插入到"offLine_card"
	 */
	public synchronized static void insertCard(OffLineCardBean bean, SQLiteOpenHelper mInstance) {
		// The method is synchronized on the class, so card inserts from different threads run one
		// at a time; insertPaper has no such lock.
		if (bean != null) {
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
			// The 26 placeholders match the 26 bound values in column order.
			String sql = "insert into offLine_card(qID,typeName,typeNameSon,paperID,paperName,chapterName,questionID,state,mAnswer,answer,isCollect,isRight,hasParent,startTime,endTime,qNO,typeNameTow,selectAnswer,eachOptionScore,questionContent,questionAnalysis,point,typeNum,questionNum,videoUrl,imgUrl) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { qID, typeName, typeNameSon, paperID, paperName, chapterName, questionID, state, mAnswer, answer, isCollect, isRight, hasParent, startTime, endTime, qNO, typeNameTow, selectAnswer, eachOptionScore, questionContent, questionAnalysis, point, typeNum, questionNum, videoUrl, imgUrl };
			mInstance.getWritableDatabase().execSQL(sql, bindArgs);
		}
	}

	/**
	 * A singleton tied to OLD_DATABASE_NAME: getInstance closes and replaces it when the static
	 * name differs from the open helper's, so switching banks reopens the right file.
	 */
	public static class OldLocationDBHelper extends SQLiteOpenHelper {
		private static OldLocationDBHelper mInstance = null;

		public static OldLocationDBHelper getInstance(Context context, String qID) {
			// 题库变化时数据库路径也变化,需重新创建
			if (mInstance == null || !OLD_DATABASE_NAME.equals(mInstance.getDatabaseName())) {
				if (mInstance != null) {
					mInstance.close();
				}
				mInstance = new OldLocationDBHelper(context);
			}
			return mInstance;
		}

		public OldLocationDBHelper(Context context) {
			// Version 2 with empty onCreate and onUpgrade, so for a file at version 2 or lower,
			// opening only stamps the version and never creates or alters tables.
			super(context, OLD_DATABASE_NAME, null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	/**
	 * The same pattern as OldLocationDBHelper, keyed on NEW_DATABASE_NAME, so it follows the new
	 * path set by transferTikuRecord.
	 */
	public static class NewLocationDBHelper extends SQLiteOpenHelper {
		private static NewLocationDBHelper mInstance = null;

		public static NewLocationDBHelper getInstance(Context context, String related_id) {
			// 题库变化时数据库路径也变化,需重新创建
			if (mInstance == null || !NEW_DATABASE_NAME.equals(mInstance.getDatabaseName())) {
				if (mInstance != null) {
					mInstance.close();
				}
				mInstance = new NewLocationDBHelper(context);
			}
			return mInstance;
		}

		public NewLocationDBHelper(Context context) {
			super(context, NEW_DATABASE_NAME, null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
