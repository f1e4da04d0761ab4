/*
 * Opens the offline question-bank SQLite file downloaded for one question plan and reads menus,
 * papers, chapter classes and question cards out of it into bean objects. The constructor settles
 * which copy of sctk_update.db to open and stores a single database handle that every query method
 * then shares. Paper answer cards are built in layers: queryAllCard asks queryDaTi for the paper's
 * section nodes, then querySingleClassDaTi lists each section's questions and hands composite
 * parents to queryCompose. querySingleCardBean then loads a card's full content and recurses up
 * through parent questions.
 */
package com.sc.tk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineCardBean;
import com.sc.tk.bean.OffLineChapterBean;
import com.sc.tk.bean.OffLinePaperBean;
import com.sc.tk.download.loader.StorageUtil;
import com.sc.tk.store.Preferences;
import com.sc.tk2.bean.DoTikuQuemMenuBean;
import com.sc.tk2.bean.DoTikuQuemMenuClassTypeBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadDBHelper {
	private Context mContext;
	/**
	 * Plan ID used only to build the database path; queries never read it again.
	 */
	private String questionID;
	/**
	 * Opened once in the constructor and reused by every query; nothing in this class closes it.
	 */
	private SQLiteDatabase database;

	/**
	 * Tries the user-specific copy first when a login state is stored, then the shared copy;
	 * throws IOException when neither file exists, so a constructed helper always holds an open
	 * database.
	 */
	public DownloadDBHelper(Context context, String questionID)
			throws IOException {
		this.mContext = context;
		this.questionID = questionID;
		String dbName = "";
		// A null load status means nobody is logged in, so only the shared path applies. For
		// example, with download path /x and plan 7 that path is /x/7/sctk_update.db. A logged-in
		// user 42 is tried at /x/42/7/sctk_update.db instead.
		if (Preferences.getLoadStatus(mContext) == null) {
			dbName = StorageUtil.getDownloadPath(mContext) + "/" + questionID
					+ "/" + "sctk_update.db";
		} else {
			Log.e("！！！！！！！！！！！", "登录");
			LoginBean bean = Preferences.getUserInfo(mContext);
			dbName = StorageUtil.getDownloadPath(mContext) + "/"
					+ bean.getUserID() + "/" + questionID + "/"
					+ "sctk_update.db";
		}
		// Fall back to the shared (non-user) download directory
		File dbFile = new File(dbName);
		// Checking existence first matters because openOrCreateDatabase would otherwise create an
		// empty database at the path and every query would fail on missing tables.
		if (!dbFile.exists()) {
			dbName = StorageUtil.getDownloadPath(mContext) + "/" + questionID
					+ "/" + "sctk_update.db";
			File dbFile1 = new File(dbName);
			if (!dbFile1.exists()) {
				throw new IOException();
			} else {
				database = context.openOrCreateDatabase(dbName,
						context.MODE_PRIVATE, null);
			}
		} else {
			database = context.openOrCreateDatabase(dbName, context.MODE_PRIVATE,
					null);
		}

	}

	/**
	 * Lists every menu entry in the table's Order column, joined left-outer with the authority
	 * table so entries without a matching Flag still appear with null permission fields.
	 */
	public ArrayList<OffLineChapterBean> queryMenu() {
		ArrayList<OffLineChapterBean> cBeanList = new ArrayList<OffLineChapterBean>();
		String sql = "select l.Flag as Flag , l.ModuleName as ModuleName, l.ImageUrl as ImageUrl, l.Name, l.QuePlanID as QuePlanID , e.NoPayCheckStandardAnswer, e.NoPayCheckVideoNum, e.NoPayCheckStandardAnswer from tb_L_QueMenu l left outer join tb_E_Authority e on l.Flag = e.Flag ORDER BY l.`Order`";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OffLineChapterBean bean = new OffLineChapterBean();
				String imgURL = cursor
						.getString(cursor.getColumnIndex("ImageUrl"));
				// Only the file name of the image URL is kept, because getSubString drops
				// everything up to the last slash.
				bean.setImgURL(getSubString(imgURL));
				bean.setChapterName(cursor.getString(cursor
						.getColumnIndex("Name")));
				bean.setQuestionID(cursor.getString(cursor
						.getColumnIndex("QuePlanID")));
				bean.setPaperAnswerNum(cursor.getString(cursor
						.getColumnIndex("NoPayCheckStandardAnswer")));
				bean.setAllowVideoNum(cursor.getString(cursor
						.getColumnIndex("NoPayCheckVideoNum")));
				// Both the answer count and the allow-all-answers field are filled from the same
				// NoPayCheckStandardAnswer column.
				bean.setAllowAllStardAnser(cursor.getString(cursor
						.getColumnIndex("NoPayCheckStandardAnswer")));
				bean.setFlag(cursor.getString(cursor.getColumnIndex("Flag")));
				bean.setModuleName(cursor.getString(cursor
						.getColumnIndex("ModuleName")));
				cBeanList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
			return cBeanList;
		}

		return cBeanList;
	}
	
	/**
	 * Each matching row overwrites bean, so the last row returned wins. A name with no match
	 * yields a fresh bean with every field unset rather than null.
	 */
	public OffLineChapterBean queryMenuByName(String name){
		OffLineChapterBean bean = new OffLineChapterBean();
		String sql = "select l.Flag as Flag , l.ModuleName as ModuleName, l.ImageUrl as ImageUrl, l.Name, l.QuePlanID as QuePlanID , e.NoPayCheckStandardAnswer, e.NoPayCheckVideoNum, e.NoPayCheckStandardAnswer from tb_L_QueMenu l left outer join tb_E_Authority e on l.Flag = e.Flag WHERE l.Name = ? ORDER BY 'Order'";
		Cursor cursor = database.rawQuery(sql, new String[]{name});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				bean = new OffLineChapterBean();
				String imgURL = cursor
						.getString(cursor.getColumnIndex("ImageUrl"));
				bean.setImgURL(getSubString(imgURL));
				bean.setChapterName(cursor.getString(cursor
						.getColumnIndex("Name")));
				bean.setQuestionID(cursor.getString(cursor
						.getColumnIndex("QuePlanID")));
				bean.setPaperAnswerNum(cursor.getString(cursor
						.getColumnIndex("NoPayCheckStandardAnswer")));
				bean.setAllowVideoNum(cursor.getString(cursor
						.getColumnIndex("NoPayCheckVideoNum")));
				bean.setAllowAllStardAnser(cursor.getString(cursor
						.getColumnIndex("NoPayCheckStandardAnswer")));
				bean.setFlag(cursor.getString(cursor.getColumnIndex("Flag")));
				bean.setModuleName(cursor.getString(cursor
						.getColumnIndex("ModuleName")));
			}
			if (cursor != null) {
				cursor.close();
			}
			return bean;
		}
		
		return bean;
	}

	/**
	 * Returns the papers attached to one menu Flag in the link table's Order, as ID and name
	 * pairs. An unknown flag gives an empty list.
	 */
	public ArrayList<OffLinePaperBean> queryPaper(String flag) {
		ArrayList<OffLinePaperBean> pBeanList = new ArrayList<OffLinePaperBean>();
		String sql = "select e.ExamPaperID, e.PaperName from tb_l_DownPaperQuePlan as p inner join tb_E_ExamPaper as e on p.PaperID = e.ExamPaperID where p.Flag =? ORDER BY p.`Order` ASC";
		Cursor cursor = database.rawQuery(sql, new String[] { flag });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OffLinePaperBean bean = new OffLinePaperBean();
				bean.setPaperName(cursor.getString(cursor
						.getColumnIndex("PaperName")));
				bean.setPaperID(cursor.getString(cursor
						.getColumnIndex("ExamPaperID")));
				pBeanList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
			return pBeanList;
		}

		return pBeanList;
	}

	/**
	 * Same join as queryPaper(String) but filtered by class type ID instead of menu Flag.
	 */
	public ArrayList<OffLinePaperBean> queryClassPaper(String ClassTypeid) {
		ArrayList<OffLinePaperBean> pBeanList = new ArrayList<OffLinePaperBean>();
		String sql = "select e.ExamPaperID, e.PaperName from tb_l_DownPaperQuePlan as p inner join tb_E_ExamPaper as e on p.PaperID = e.ExamPaperID where p.ClassTypeid =? ORDER BY p.`Order` ASC";
		Cursor cursor = database.rawQuery(sql, new String[] { ClassTypeid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OffLinePaperBean bean = new OffLinePaperBean();
				bean.setPaperName(cursor.getString(cursor
						.getColumnIndex("PaperName")));
				bean.setPaperID(cursor.getString(cursor
						.getColumnIndex("ExamPaperID")));
				pBeanList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
			return pBeanList;
		}

		return pBeanList;
	}
	
	/**
	 * Runs the same menu query as queryMenu but maps rows into DoTikuQuemMenuBean, keeping only
	 * image, name, flag and module name.
	 */
	public List<DoTikuQuemMenuBean> queryOffDo1AcitivityMenu(){
		ArrayList<DoTikuQuemMenuBean> cBeanList = new ArrayList<DoTikuQuemMenuBean>();
		String sql = "select l.Flag as Flag , l.ModuleName as ModuleName, l.ImageUrl as ImageUrl, l.Name, l.QuePlanID as QuePlanID , e.NoPayCheckStandardAnswer, e.NoPayCheckVideoNum, e.NoPayCheckStandardAnswer from tb_L_QueMenu l left outer join tb_E_Authority e on l.Flag = e.Flag ORDER BY l.`Order`";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				DoTikuQuemMenuBean bean = new DoTikuQuemMenuBean();
				String imgURL = cursor
						.getString(cursor.getColumnIndex("ImageUrl"));
				bean.setImgURL(getSubString(imgURL));
				bean.setName((cursor.getString(cursor
						.getColumnIndex("Name"))));
				bean.setFlag(cursor.getString(cursor.getColumnIndex("Flag")));
				bean.setModuleName(cursor.getString(cursor
						.getColumnIndex("ModuleName")));
				// Every entry gets this literal string as its button ID, not a value read from the
				// cursor.
				bean.setMenuManageButtonID("tb_dic_MenuManageID");
				
				cBeanList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
			return cBeanList;
		}

		return cBeanList;
	}

	/**
	 * Fills the passed bean in place with its papers, looked up by its Flag, and returns that same
	 * instance. When the cursor is null the bean still gets an empty list, not its old data.
	 */
	public DoTikuQuemMenuBean queryPaper(DoTikuQuemMenuBean quemBean) {
		List<DoTikuQuemMenuClassTypeBean> pBeanList = new ArrayList<DoTikuQuemMenuClassTypeBean>();
		String sql = "select e.ExamPaperID, e.PaperName from tb_l_DownPaperQuePlan as p inner join tb_E_ExamPaper as e on p.PaperID = e.ExamPaperID where p.Flag =? ORDER BY p.`Order` ASC";
		String flag = quemBean.getFlag();
		Cursor cursor = database.rawQuery(sql, new String[] { flag });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				DoTikuQuemMenuClassTypeBean bean = new DoTikuQuemMenuClassTypeBean();
				bean.setTypeName(cursor.getString(cursor
						.getColumnIndex("PaperName")));
				bean.setTypeID(cursor.getString(cursor
						.getColumnIndex("ExamPaperID")));
				// Each paper child is tagged with type "2".
				bean.setType("2");
				pBeanList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		quemBean.setData(pBeanList);
		return quemBean;
	}

	/**
	 * Returns top-level classes only, which are Deep = 1 rows for the flag. The result is null
	 * only if the cursor itself is null, and otherwise is a list that may be empty.
	 */
	public ArrayList<OffLinePaperBean> queryOffLineClass(String flag) {
		ArrayList<OffLinePaperBean> pBeanList = null;
		String sql = "select ClassTypeid, ChildState,Name from Tb_E_ChapterClassTypeID where Flag =? and Deep = ? ORDER BY OrdetList ASC";
		Cursor cursor = database.rawQuery(sql, new String[] { flag, "1" });
		if (cursor != null) {
			try {
				pBeanList = new ArrayList<OffLinePaperBean>();
				while (cursor.moveToNext()) {
					OffLinePaperBean bean = new OffLinePaperBean();
					bean.setPaperName(cursor.getString(cursor
							.getColumnIndex("Name")));
					bean.setPaperID(cursor.getString(cursor
							.getColumnIndex("ClassTypeid")));
					// ChildState is stored as an int and tells the UI whether
					// queryOffLineChildClass can drill further.
					bean.setHasNext(cursor.getInt(cursor
							.getColumnIndex("ChildState")));
					bean.setDeep(1);
					bean.setIsClass(true);
					pBeanList.add(bean);
				}
			} finally {
				cursor.close();
			}

		}
		return pBeanList;
	}

	/**
	 * Unlike the top-level query, depth is read from each row because children can sit at any
	 * level below the parent.
	 */
	public ArrayList<OffLinePaperBean> queryOffLineChildClass(String ParentId) {
		ArrayList<OffLinePaperBean> pBeanList = null;
		String sql = "select ClassTypeid, ChildState,Name,Deep from Tb_E_ChapterClassTypeID where ParentId =? ORDER BY OrdetList ASC";
		Cursor cursor = database.rawQuery(sql, new String[] { ParentId });
		if (cursor != null) {
			try {
				pBeanList = new ArrayList<OffLinePaperBean>();
				while (cursor.moveToNext()) {
					OffLinePaperBean bean = new OffLinePaperBean();
					bean.setPaperName(cursor.getString(cursor
							.getColumnIndex("Name")));
					bean.setPaperID(cursor.getString(cursor
							.getColumnIndex("ClassTypeid")));
					bean.setHasNext(cursor.getInt(cursor
							.getColumnIndex("ChildState")));
					bean.setDeep(cursor.getInt(cursor.getColumnIndex("Deep")));
					bean.setIsClass(true);
					pBeanList.add(bean);
				}
			} finally {
				cursor.close();
			}

		}
		return pBeanList;
	}
	/**
	 * Same as the one-argument overload, but also restricts children to one Deep value, passed as
	 * a string bind argument.
	 */
	public ArrayList<OffLinePaperBean> queryOffLineChildClass(String ParentId,String Deep) {
		ArrayList<OffLinePaperBean> pBeanList = null;
		String sql = "select ClassTypeid, ChildState,Name,Deep from Tb_E_ChapterClassTypeID where ParentId =? and Deep=? ORDER BY OrdetList ASC";
		Cursor cursor = database.rawQuery(sql, new String[] { ParentId,Deep});
		if (cursor != null) {
			try {
				pBeanList = new ArrayList<OffLinePaperBean>();
				while (cursor.moveToNext()) {
					OffLinePaperBean bean = new OffLinePaperBean();
					bean.setPaperName(cursor.getString(cursor
							.getColumnIndex("Name")));
					bean.setPaperID(cursor.getString(cursor
							.getColumnIndex("ClassTypeid")));
					bean.setHasNext(cursor.getInt(cursor
							.getColumnIndex("ChildState")));
					bean.setDeep(cursor.getInt(cursor.getColumnIndex("Deep")));
					bean.setIsClass(true);
					pBeanList.add(bean);
				}
			} finally {
				cursor.close();
			}

		}
		return pBeanList;
	}

	/**
	 * Builds one card list per section of the paper. queryDaTi appends section names to
	 * typeNameTowList while returning section IDs, and index i of each is then paired. The names
	 * are appended after any existing entries, so the pairing lines up only when the caller passes
	 * an empty list.
	 */
	public ArrayList<ArrayList<OffLineCardBean>> queryAllCard(String paperID,
			ArrayList<String> typeNameTowList) {
		ArrayList<ArrayList<OffLineCardBean>> cBeanList = new ArrayList<ArrayList<OffLineCardBean>>();
		ArrayList<String> oneList = queryDaTi(paperID, typeNameTowList);
		for (int i = 0; i < oneList.size(); i++) {
			String PaperNodeID = oneList.get(i);
			String typeNameTow = typeNameTowList.get(i);
			ArrayList<OffLineCardBean> twoList = querySingleClassDaTi(paperID,
					PaperNodeID, typeNameTow);
			cBeanList.add(twoList);
		}
		return cBeanList;
	}

	/**
	 * Returns distinct section node IDs in ListOrder. It also appends every row's PaperNodeName to
	 * the caller's list, as an output parameter, including rows whose ID was already seen.
	 */
	public ArrayList<String> queryDaTi(String paperID,
			ArrayList<String> typeNameTowList) {
		ArrayList<String> list = new ArrayList<String>();
		String sql = "select PaperNodeID ,PaperNodeName from tb_E_ExamPaperNode where PaperID=? ORDER BY ListOrder";
		Cursor cursor = database.rawQuery(sql, new String[] { paperID });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap();
				String PaperNodeID = cursor.getString(cursor
						.getColumnIndex("PaperNodeID"));
				String typeNameTow = cursor.getString(cursor
						.getColumnIndex("PaperNodeName"));
				typeNameTowList.add(typeNameTow);
				// contains is a linear scan, so de-duplication costs grow with the square of the
				// node count, which is fine for a paper's handful of sections.
				if (!list.contains(PaperNodeID)) {
					list.add(PaperNodeID);
				}

			}
			if (cursor != null) {
				cursor.close();
			}
			return list;
		} else {
			return list;
		}

	}

	/**
	 * Lists the section's questions in ListOrder. A top-level composite question (PID "0", base
	 * type "compose") is replaced by its child questions from queryCompose. Any other question
	 * becomes one card tagged with the paper and section name.
	 */
	public ArrayList<OffLineCardBean> querySingleClassDaTi(String PaperID,
			String PaperNodeID, String typeNameTow) {
		ArrayList<OffLineCardBean> list = new ArrayList<OffLineCardBean>();
		String sql = "select e.QuestionID,q.PID,q.QuestionBaseTypeCode from tb_E_ExamPaperNodeQuestion e inner join tb_E_Question q on  e.QuestionID = q.QuestionID where e.PaperID=? and e.PaperNodeID=? order by e.ListOrder";
		Cursor cursor = database.rawQuery(sql, new String[] { PaperID,
				PaperNodeID });
		if (cursor != null) {
			try {
				String pid;
				String QuestionBaseTypeCode;
				String QuestionID;
				while (cursor.moveToNext()) {
					pid = cursor.getString(cursor.getColumnIndex("PID"));
					QuestionBaseTypeCode = cursor.getString(cursor
							.getColumnIndex("QuestionBaseTypeCode"));
					QuestionID = cursor.getString(cursor
							.getColumnIndex("QuestionID"));
					// PID and the type code must be non-null here, since equals is called on them
					// directly.
					if (pid.equals("0")
							&& QuestionBaseTypeCode.equals("compose")) {
						ArrayList<OffLineCardBean> childList = queryCompose(
								PaperID, QuestionID, typeNameTow);
						list.addAll(childList);
					} else {
						OffLineCardBean bean = new OffLineCardBean();
						bean.setPaperID(PaperID);
						bean.setTypeNameTow(typeNameTow);
						bean.setqID(QuestionID);
						list.add(bean);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Expands one composite question into cards for its children, found by PID in ListOrder. Rows
	 * that are themselves top-level composites add nothing, so only one level is expanded and
	 * there is no recursion.
	 */
	public ArrayList<OffLineCardBean> queryCompose(String paperID,
			String PID, String typeNameTow) {
		String sql = "select QuestionID,PID,QuestionBaseTypeCode from tb_E_Question where PID=? order by ListOrder";
		Cursor cursor = database.rawQuery(sql, new String[] { PID });
		String pid;
		String QuestionBaseTypeCode;
		String QuestionID;
		ArrayList<OffLineCardBean> list = new ArrayList<OffLineCardBean>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					pid = cursor.getString(cursor.getColumnIndex("PID"));
					QuestionBaseTypeCode = cursor.getString(cursor
							.getColumnIndex("QuestionBaseTypeCode"));
					QuestionID = cursor.getString(cursor
							.getColumnIndex("QuestionID"));
					if (pid.equals("0")
							&& QuestionBaseTypeCode.equals("compose")) {
					} else {
						OffLineCardBean bean = new OffLineCardBean();
						bean.setPaperID(paperID);
						bean.setqID(QuestionID);
						bean.setTypeNameTow(typeNameTow);
						list.add(bean);
					}

				}
			} finally {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Returns the question-type name from the first matching row, or null when there is none. The
	 * early return inside try still runs finally, so the cursor is closed either way.
	 */
	private String queryName(String QuestionID) {
		String sql = "select d.Name from tb_E_Question e inner join tb_Dic_QuestionType d on e.QuestionTypeID = d.QuestionTypeID where QuestionID = ?";
		String[] selectArgs = { QuestionID };
		Cursor cursor = database.rawQuery(sql, selectArgs);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					return (cursor.getString(cursor.getColumnIndex("Name")));
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Loads full content for one question. When its PID is not "0" the method calls itself on the
	 * parent first, so a chain of parents is walked until a top-level question ends the recursion.
	 * If several rows match, the last row's values remain. If none match, the bean comes back with
	 * every field unset.
	 */
	public OffLineCardBean querySingleCardBean(String QuestionID) {
		OffLineCardBean bean = new OffLineCardBean();
		String sql = "select * from tb_E_Question as e inner join tb_Dic_QuestionType as d on e.QuestionTypeID = d.QuestionTypeID where QuestionID=? ORDER BY ListOrder";
		Cursor cursor = database.rawQuery(sql, new String[] { QuestionID });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				bean.setqID(QuestionID);
				bean.setqNO(cursor.getString(cursor
						.getColumnIndex("QuestionCode")));
				bean.setpID((cursor.getString(cursor.getColumnIndex("PID"))));
				// For a child, HasParent receives the parent's question text and TypeName the
				// parent's type, while the child's own base type goes into TypeNameSon. For
				// example, child 15 under composite 9 gets 9's content and 9's type code.
				if (!bean.getpID().equals("0")) {
					OffLineCardBean pBean = querySingleCardBean(bean.getpID());
					bean.setHasParent(pBean.getQuestionContent());
					bean.setTypeName(pBean.getTypeName());
					bean.setTypeNameSon(cursor.getString(cursor
							.getColumnIndex("QuestionBaseTypeCode")));
				} else {
					bean.setTypeName(cursor.getString(cursor
							.getColumnIndex("QuestionBaseTypeCode")));
				}

				bean.setPoint(cursor.getString(cursor
						.getColumnIndex("QuestionScore")));
				bean.setSelectAnswer(cursor.getString(cursor
						.getColumnIndex("SelectAnswer")));
				bean.setAnswer(cursor.getString(cursor
						.getColumnIndex("StandardAnswer")));
				bean.setQuestionContent(cursor.getString(cursor
						.getColumnIndex("QuestionContent")));
				bean.setQuestionAnalysis(cursor.getString(cursor
						.getColumnIndex("QuestionAnalysis")));
				bean.setVideoUrl(cursor.getString(cursor
						.getColumnIndex("VideoPath")));
			}
			// Closed here without a finally, so an exception while reading rows would leave this
			// cursor open.
			cursor.close();
		}
		return bean;
	}

	/**
	 * lastIndexOf returns -1 when there is no slash, so substring(0) keeps the whole string. For
	 * example, "img/a/b.png" becomes "b.png" and "b.png" stays "b.png". A null URL throws before
	 * reaching substring.
	 */
	private String getSubString(String imgUrl) {
		int position = imgUrl.lastIndexOf("/");
		return imgUrl.substring(position + 1);
	}

	/**
	 * Hands out the shared connection. Since the helper never closes it, whoever holds this handle
	 * is the one able to close it.
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

}
