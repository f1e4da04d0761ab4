/*
 * Opens the local database of one downloaded question bank through SQLCipher and turns its menu,
 * chapter, paper and question tables into beans for list, tree, practice and answer-card screens.
 * The constructor picks the database: first from the static cache, then the encrypted package if a
 * key is available, then the plain package. It leaves the result in the shared `database` field
 * that every query method reads. Tree building is recursive. `queryTreeNodeListNew` walks chapter
 * levels through `queryTreeMenuNew` and attaches papers with `queryTreePaperNew` or
 * `queryTreePaper` wherever a level has no children. `getPaper` assembles a full paper from
 * `getPaperNameAndDesc`, `getPaperTestsSort`, `getPaperNode` and `getPaperNodeQuestion`, which
 * expands compound questions through `getComposeQuestion`.
 */
package com.alrovia.tk.other;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.alrovia.SCApplication;
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperListGroupBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.bean.PopupWindownListBean;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Each instance is bound to one question-bank ID. Apart from the static cache, all state lives in
 * the instance. Every query opens its own cursor and closes it before returning.
 */
public class DownloadDBHelper {
	// 按题库ID缓存已打开的DB
	public static Map<String, SQLiteDatabase> offlinedbs = new HashMap<String, SQLiteDatabase>();
	private Context mContext;

	/**
	 * Set by the constructor on every path that returns normally, because `openDatabase` either
	 * returns a handle or throws. The null checks in the query methods are therefore only
	 * defensive.
	 */
	private SQLiteDatabase database;
	/**
	 * Question-bank ID this helper was built for. It is used when asking for the encryption key
	 * and in the detail request.
	 */
	private String questionID;
	/**
	 * File names appended to the bank's download directory. The encrypted package is tried before
	 * the plain one.
	 */
	private String dbName = "/sctk_update.db";// 题库数据包（无密钥）
	private String dbSecName = "/sctk_update_encrypt.db";// 题库加密包
	
	/**
	 * Parent IDs already visited by `queryTreeNodeChapter`. It is never cleared, so it keeps
	 * growing across calls on the same instance, and an ID seen in any earlier call also stops a
	 * later walk.
	 */
	private ArrayList<String> typeIdList = new ArrayList<String>();

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Resolves the database in three steps and stops at the first that succeeds. A cached handle
	 * for this bank is reused as-is. Otherwise, if the encrypted package exists and a key is
	 * known, that package is opened and cached. Otherwise the plain package is opened with an
	 * empty password and cached. If the encrypted file exists but no key is known, a detail
	 * request is queued and the code still falls through to the plain package in the same call. If
	 * that file is missing, the constructor throws `IOException`.
	 */
	public DownloadDBHelper(Context context, String questionId) throws Exception {
		mContext = context;
		questionID = questionId;
		// 先从缓存中取
		if (offlinedbs != null) {
			// The `get` call looks up the map a second time only to read the handle. A cached
			// entry makes the constructor skip every file check.
			if (offlinedbs.get(questionId) != null) {
				database = offlinedbs.get(questionId);
				return;
			}
		}

		// 优先使用加密包，需要有对应的密钥
		String UpateSecFileName = StorageUtil.getTkDownloadPath(context,
				questionId)
				+ dbSecName;
		File secDbFile = new File(UpateSecFileName);
		if (secDbFile.exists()) {
			// A non-empty result is used directly as the SQLCipher password; an empty or null one
			// sends the code to the server-request branch.
			String dbSec = ToolsUtil.isDbSec(mContext, questionID);
			if (!TextUtils.isEmpty(dbSec)) {
				// 有密钥，打开加密包并缓存
				database = SQLiteDatabase.openDatabase(UpateSecFileName,
						dbSec, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
				offlinedbs.put(questionId, database);
				return;
			} else {
				// 没有密钥，请求服务器重新获取题库详情
				try {
					String userID = SharedUtil.getTkUserId(mContext);
					JSONObject jsoninfo = new JSONObject();
					jsoninfo.put("id", questionId);
					jsoninfo.put("userId", userID);
					// The request is asynchronous: the constructor does not wait for it. Its
					// response only reaches `ParserJson.GetTikuDetails`, and the error listener is
					// null. The current call therefore cannot use anything the response brings and
					// continues straight to the plain package.
					RSAResquest jsonRequest = new RSAResquest(
							Request.Method.POST, URL.GetTikuDetailsNew,
							jsoninfo, new Response.Listener<String>() {
								@Override
								public void onResponse(
										String response) {
									try {
										String str = NetUtil
												.JSONTokener(response);
										// 解析题库详情
										ParserJson.GetTikuDetails(mContext, str);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}, null);
					// 加入请求队列
					SCApplication.mQueue.add(jsonRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Reached both when no encrypted file exists and when it exists without a key. In the
		// latter case the request above is already queued.
		String onlineDb = StorageUtil.getTkDownloadPath(context,
				questionId)
				+ dbName;
		File onlineFile = new File(onlineDb);
		if (onlineFile.exists()) {
			// The empty password opens the unencrypted package. `CREATE_IF_NECESSARY` has no
			// effect on file creation here because the `exists()` check has already passed.
			database = SQLiteDatabase.openDatabase(onlineDb, "", null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
			offlinedbs.put(questionId, database);
		} else {
			throw new IOException("找不到数据库文件");
		}
	}

	/**
	 * 判断是否是计算机题库
	 * 
	 * @return
	 */
	public boolean isComputer() {
		// Reads the `tksubtype` entry from the config table. Only the first matching row counts,
		// and a positive integer means true. No row, a value of zero or below, or any exception
		// gives false.
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery("select KeyValue from tb_E_Config  where Key =?",
								new String[] { "tksubtype" });

				if (cursor != null) {
					// 只看第一条配置
					if (cursor.moveToNext()) {
						// SQLite's integer conversion turns non-numeric text into 0, so such a
						// value also yields false.
						int j = cursor.getInt(cursor
								.getColumnIndex("KeyValue"));
						if (j > 0) {
							return true;
						}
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

		return false;

	}

	/**
	 * Finds the type name of the menu entry that a chapter belongs to by joining chapter, download
	 * plan and menu on `Flag`. If several rows come back, the last non-empty `Name` wins. If none
	 * do, the result is "".
	 */
	public String queryChapterName(String ClassTypeid) {
		String chapterName = "";
		if (database != null) {
			Cursor cursor = null;
			try {
				// C.Name 为类型名称
				cursor = database
						.rawQuery(
								"select A.ClassTypeid,C.Name from (Tb_E_ChapterClassTypeID as A inner join tb_l_DownPaperQuePlan as B on A.ClassTypeid = B.ClassTypeid) inner join tb_L_QueMenu as C on C.Flag=B.Flag where A.ClassTypeid=? group by A.ClassTypeid",
								new String[] { ClassTypeid });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String str = cursor.getString(cursor
								.getColumnIndex("Name"));
						// Null or empty names are skipped so they cannot overwrite a name found on
						// an earlier row.
						if ((str != null) && (!(str.equals(""))))
							chapterName = str;
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cursor != null)
					cursor.close();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return chapterName;
	}

	/**
	 * 根据questionID查询题目所在套卷中的位置，找不到时返回0
	 * 
	 * @param questionID
	 * @return
	 */
	public int querryQuestionIndexInPaper(String questionID, String paperID) {
		// Returns 0 when the question is not found, which is the same value as a hit on the first
		// position, so callers cannot tell the two apart.
		int result = 0;
		if (database != null) {
			Cursor cursor = null;
			try {
				// The two left joins produce one row per top-level question, or one row per child
				// for a compound question. Each row counts as one position, ordered by node, then
				// question, then child `ListOrder`.
				cursor = database
						.rawQuery(
								"select B.QuestionID,C.QuestionID as childID from (tb_E_ExamPaperNode as A left join tb_E_ExamPaperNodeQuestion as B on A.PaperNodeID=B.PaperNodeID) left join tb_E_Question as C on B.QuestionID=C.PID where A.PaperID=? ORDER BY A.ListOrder,B.ListOrder,C.ListOrder",
								new String[] { paperID });

				if (cursor != null) {
					int index = 0;
					boolean found = false;
					while (cursor.moveToNext()) {
						String str = cursor.getString(cursor
								.getColumnIndex("QuestionID"));
						String childID = cursor.getString(cursor
								.getColumnIndex("childID"));

						// The child ID is compared first so a sub-question resolves to its own
						// row. Example: rows (Q1,null), (Q2,c1), (Q2,c2), (Q3,null) give c2 → 2,
						// Q3 → 3, and Q2 itself → 1, because its first row matches on
						// `QuestionID`.
						if (!TextUtils.isEmpty(childID)
								&& questionID.equals(childID)) {
							found = true;
							break;
						} else if (questionID.equals(str)) {
							found = true;
							break;
						}
						// `index` is incremented only after the match test, so it equals the
						// 0-based row of the first match.
						index += 1;
					}
					if (found) {
						result = index;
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
		return result;
	}

	public List<PaperListGroupBean> queryOffDo1AcitivityMenu() {
		// Builds the top-level module menu: one bean per menu row, in the menu table's `Order`,
		// each at depth 0. The `tb_E_Authority` columns are selected but not read.
		List localList = new ArrayList();
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select l.Flag as Flag , l.ModuleName as ModuleName, l.ImageUrl as ImageUrl, l.Name, l.QuePlanID as QuePlanID , e.NoPayCheckStandardAnswer, e.NoPayCheckVideoNum, e.NoPayCheckStandardAnswer from tb_L_QueMenu l left outer join tb_E_Authority e on l.Flag = e.Flag ORDER BY l.`Order`",
								null);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						PaperListGroupBean bean = new PaperListGroupBean();
						// 章节类型图标
						String url = getSubString(cursor.getString(cursor
								.getColumnIndex("ImageUrl")));
						bean.setImgURL(url);
						// 章节类型名称
						bean.setName(cursor.getString(cursor
								.getColumnIndex("Name")));
						// 模块标识
						bean.setModuleFlag(cursor.getString(cursor
								.getColumnIndex("Flag")));
						// 模块名称
						bean.setModuleName(cursor.getString(cursor
								.getColumnIndex("ModuleName")));
						bean.setDeep(0);
						bean.setMenuManageButtonID("tb_dic_MenuManageID");
						localList.add(bean);
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return localList;
	}

	/**
	 * 查找某节点的根节点
	 * 
	 * @param classTypeId
	 * @return
	 */
	public PaperListGroupBean queryTreeNodeChapter(String classTypeId,
			int deep) {
		// Walks up from a chapter through `ParentId` until it reaches a row whose parent is "0".
		// It returns that root as a folder bean carrying the given depth. It returns null when the
		// chapter does not exist, or when a parent repeats an ID already in `typeIdList`. Only the
		// first row for the ID is examined, because every branch of the loop body returns.
		PaperListGroupBean bean = new PaperListGroupBean();
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(
						"select * from Tb_E_ChapterClassTypeID where ClassTypeid =?",
						new String[] { classTypeId });

				if (cursor != null) {
					while (cursor.moveToNext()) {

						// A parent ID of "0" marks a root chapter, which ends the walk.
						if ("0".equals(cursor.getString(cursor
								.getColumnIndex("ParentId")))) {
							bean.setClassTypeid(cursor
									.getString(cursor
											.getColumnIndex("ClassTypeid")));
							bean.setName(cursor
									.getString(cursor
											.getColumnIndex("Name")));
							bean.setType("1");
							bean.setDeep(deep);

							return bean;

						}

						// 父节点已经查过，避免循环
						for (String str : this.typeIdList) {
							if (!(str.equals(cursor.getString(cursor
									.getColumnIndex("ParentId")))))
								continue;
							return null;
						}

						this.typeIdList.add(cursor.getString(cursor
								.getColumnIndex("ParentId")));

						// The recursion runs while this cursor is still open. The `finally` block
						// closes it only after the whole walk above it returns.
						return queryTreeNodeChapter(
								cursor.getString(cursor
										.getColumnIndex("ParentId")),
								deep);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cursor != null)
					cursor.close();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * 查找当前节点所有的子节点，不查子节点下的试卷
	 * 
	 * @param parentId
	 *            节点ID
	 * @return
	 */
	public ArrayList<PopupWindownListBean> queryAllChapter(String parentId) {
		// Lists only the direct children of a chapter, as folder beans (type "1"). Papers and
		// deeper levels are not included. An unknown parent gives an empty list.
		ArrayList result = new ArrayList();
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select * from Tb_E_ChapterClassTypeID where ParentId =?",
								new String[] { parentId });

				if (cursor != null) {
					while (cursor.moveToNext()) {
						PopupWindownListBean bean = new PopupWindownListBean();
						bean.setClassTypeid(cursor
								.getString(cursor
										.getColumnIndex("ClassTypeid")));
						bean.setName(cursor
								.getString(cursor.getColumnIndex("Name")));
						bean.setType("1");
						result.add(bean);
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

		return result;
	}

	// 根据PaperID 获取下一章节试卷的paperid
	public String getNextChapter(String paperId) {
		// Lists every paper in menu `Order`, then plan `Order`, and returns the ID after the given
		// one. Example: order [A, B, C] gives B → C. The last paper C gives null.
		String nextChapter = null;

		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select * from tb_l_QueMenu as t inner join tb_l_DownPaperQuePlan as p on t.Flag=p.Flag order by t.'Order' ,p.'Order' ",
								new String[] {});
				if (cursor != null) {
					ArrayList<String> idList = new ArrayList<String>();
					int index = 0;
					int count = 0;
					while (cursor.moveToNext()) {
						String id = cursor.getString(cursor
								.getColumnIndex("PaperID"));

						idList.add(id);

						// If an ID appears more than once, `index` ends at its last occurrence.
						if (paperId.equals(id)) {
							index = count;
						}
						count++;
					}

					// The last paper in the order, or a paper ID that is not found, yields null.
					if (index < idList.size() - 1 && idList.contains(paperId)) {
						nextChapter = idList.get(index + 1);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return nextChapter;
	}

	// 根据试卷的ID 获取该试卷所属菜单的tb_dic_MenuManageID
	public String getPaperMenuId(String paperId) {
		// Returns the menu ID of the menu row linked to the paper through the download plan. If
		// several rows match the last wins, and no match gives "".
		String menuId = "";

		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select t.tb_dic_MenuManageID from tb_l_QueMenu as t inner join tb_l_DownPaperQuePlan as p on t.Flag=p.Flag where p.PaperID=? ",
								new String[] { paperId });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						menuId = cursor.getString(cursor
								.getColumnIndex("tb_dic_MenuManageID"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		return menuId;
	}

	// 根据PaperID 查询该试卷及所属章节，不存在时返回null
	public PaperBean checkExistChapter(String paperId) {
		// Joins menu, plan and paper to check that the paper is reachable from a menu. The result
		// is null when it is not. With several matches, the bean from the last row is returned.
		PaperBean chapter = null;

		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select t.Name,t.ModuleName,a.ExamPaperID,a.PaperName from (tb_l_QueMenu as t inner join tb_l_DownPaperQuePlan as p on t.Flag=p.Flag)inner join tb_E_ExamPaper as a on p.PaperID= a.ExamPaperID where a.ExamPaperID=? ",
								new String[] { paperId });
				if (cursor != null) {

					while (cursor.moveToNext()) {
						chapter = new PaperBean();
						chapter.setPaperName(cursor.getString(cursor
								.getColumnIndex("PaperName")));
						chapter.setPaperID(cursor.getString(cursor
								.getColumnIndex("ExamPaperID")));
						chapter.setChapterName(cursor.getString(cursor
								.getColumnIndex("Name")));
						chapter.setPaperType(cursor.getString(cursor
								.getColumnIndex("ModuleName")));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return chapter;
	}

	// 根据PaperID 获取上一章节试卷的paperid
	public String getLastChapter(String paperId) {
		// Uses the same ordered paper list as `getNextChapter` and returns the ID before the given
		// one. Example: order [A, B, C] gives C → B.
		String lastChapter = null;

		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select * from tb_l_QueMenu as t inner join tb_l_DownPaperQuePlan as p on t.Flag=p.Flag order by t.'Order' ,p.'Order' ",
								new String[] {});
				if (cursor != null) {
					ArrayList<String> idList = new ArrayList<String>();
					int index = 0;
					int count = 0;
					while (cursor.moveToNext()) {
						String id = cursor.getString(cursor
								.getColumnIndex("PaperID"));

						idList.add(id);

						if (paperId.equals(id)) {
							index = count;
						}
						count++;
					}

					// `index` stays 0 both for the first paper and for an ID that is not in the
					// list. Both therefore return null without a separate `contains` check.
					if (index > 0) {
						lastChapter = idList.get(index - 1);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return lastChapter;
	}

	/**
	 * 采用递归的方式，从上往下查找所有的树节点
	 * 
	 * @param groupBean
	 * 
	 * @return
	 */
	public PaperListGroupBean queryTreeNodeListNew(
			PaperListGroupBean groupBean, int deep) {
		// Fills the module bean with its chapter tree starting at `deep`. Each chapter at that
		// depth gets its sub-chapters through `queryTreeMenuNew`. A chapter with no sub-chapters
		// gets its papers instead. If the module has no chapter at this depth at all, the module's
		// papers are attached directly by `Flag`. The bean passed in is changed in place and also
		// returned; a null bean is returned untouched.
		if (groupBean != null) {
			boolean curDeepHasData = false;// 当前层次的节点有没有数据
			List<PaperListGroupBean> list = new ArrayList<PaperListGroupBean>();
			String moduleFlag = groupBean.getModuleFlag();
			if (database != null) {
				Cursor cursor = null;
				try {
					cursor = database
							.rawQuery(
									"select * from Tb_E_ChapterClassTypeID as e where e.Flag =? and e.Deep=? ORDER BY e.OrdetList ASC",
									new String[] { moduleFlag,
											String.valueOf(deep) });

					if (cursor != null) {
						while (cursor.moveToNext()) {
							// 有数据
							curDeepHasData = true;

							PaperListGroupBean childBean = new PaperListGroupBean();
							// 名称
							String name = cursor.getString(cursor
									.getColumnIndex("Name"));
							String classtypeId = cursor
									.getString(cursor
											.getColumnIndex("ClassTypeid"));
							// The `ChildState` value is read but not used; children are decided by
							// querying the next depth.
							cursor.getInt(cursor
									.getColumnIndex("ChildState"));

							Logger.e("", moduleFlag
									+ "--查询" + deep
									+ "级菜单结果：ClassTypeid-" + classtypeId
									+ ";Name-" + name);

							childBean.setName(name);
							childBean
									.setClassTypeid(classtypeId);
							// 类型：1代表文件夹、2代表试卷
							childBean.setType("1");
							// 当前节点的深度
							childBean.setDeep(deep);
							
							// Children must have `Deep` exactly one more than their parent,
							// because `queryTreeMenuNew` filters on both `ParentId` and `Deep`.
							boolean hasNextLevelChapter = queryTreeMenuNew(
									childBean, deep + 1);
							if (!hasNextLevelChapter) {
								queryTreePaperNew(childBean);
							}

							list.add(childBean);
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}

			// The list is attached before the paper fallback, so when this depth is empty,
			// `queryTreePaper` replaces this empty list with the module's papers.
			groupBean.setPaperListGroupList(list);
			
			if (!curDeepHasData) {
				queryTreePaper(groupBean);
			}
		}
		return groupBean;
	}

	// 方法作用：采用递归算法查询章节树节点
	private boolean queryTreeMenuNew(PaperListGroupBean paperListGroupBean,
			int deep) {
		// Recursively attaches the chapters below a node at the given depth and returns whether
		// any were found. Each child without further chapters gets its papers from
		// `queryTreePaperNew`. The node's list is always replaced, with an empty list when nothing
		// matches.
		boolean hasNextLevelChapter = false;// 下一层级有没有节点,默认没有
		if (paperListGroupBean != null) {
			List<PaperListGroupBean> list = new ArrayList<PaperListGroupBean>();
			String parentId = paperListGroupBean.getClassTypeid();
			if (database != null) {
				Cursor cursor = null;
				try {
					cursor = database
							.rawQuery(
									"select * from Tb_E_ChapterClassTypeID as e where e.ParentId =? and e.Deep=? ORDER BY e.OrdetList ASC",
									new String[] { parentId, String.valueOf(deep) });

					if (cursor != null) {

						while (cursor.moveToNext()) {

							hasNextLevelChapter = true;

							PaperListGroupBean childBean = new PaperListGroupBean();
							// 名称
							String name = cursor.getString(cursor
									.getColumnIndex("Name"));
							String classtypeId = cursor
									.getString(cursor
											.getColumnIndex("ClassTypeid"));

							Logger.e("", parentId + "--查询" + deep
									+ "级菜单结果：ClassTypeid-" + classtypeId + ";Name-"
									+ name);

							childBean.setName(name);
							childBean
									.setClassTypeid(classtypeId);
							// 类型：1代表文件夹、2代表试卷
							childBean.setType("1");
							// 获取当前的节点的深度
							childBean.setDeep(deep);

							// The depth-first recursion means each child's subtree is complete
							// before it is added to the list. The tree is as deep as the chapter
							// data, with one open cursor per level.
							boolean hasPaper = queryTreeMenuNew(
									childBean, deep + 1);
							// 没有下一层节点时查询试卷
							if (!hasPaper) {
								queryTreePaperNew(childBean);
							}
							// 拼接到集合中
							list.add(childBean);
							hasNextLevelChapter = true;
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
			// The empty list for a leaf is set here and then replaced by the caller's
			// `queryTreePaperNew` call.
			paperListGroupBean.setPaperListGroupList(list);
		}

		return hasNextLevelChapter;
	}

	// 方法作用：查询节点下的试卷
	private void queryTreePaperNew(PaperListGroupBean paperListGroupBean) {
		// Replaces the node's child list with the papers planned under that chapter, each as a
		// type "2" bean at depth -1 with its question count.
		if (paperListGroupBean != null) {
			ArrayList<PaperListGroupBean> list = new ArrayList<PaperListGroupBean>();
			String parentId = paperListGroupBean.getClassTypeid();
			if (database != null) {
				Cursor cursor = null;
				try {
					// `QCount` adds one for each child of a compound question (`C.QuestionID =
					// D.PID`) and one for each node question that is not itself compound. Example:
					// a paper with two plain questions and one compound question of three children
					// gives 5. The inner join drops papers whose count would be zero.
					cursor = database
							.rawQuery(
									"select QCount,A.* from\n"
											+ "(\n"
											+ " select e.ExamPaperID, e.PaperName from tb_l_DownPaperQuePlan as p inner join tb_E_ExamPaper as e on p.PaperID = e.ExamPaperID where p.ClassTypeid =? ORDER BY p.`Order` ASC\n"
											+ ")as A inner join (\n"
											+ "select E.PaperID,count(*)as QCount\n"
											+ "from (\n"
											+ "select PaperID,D.QuestionID from tb_E_ExamPaperNodeQuestion as C\n"
											+ "inner join tb_E_Question as D on C.QuestionID = D.PID\n"
											+ "UNION ALL\n"
											+ "select PaperID,D.QuestionID from tb_E_ExamPaperNodeQuestion as C\n"
											+ "inner join tb_E_Question as D on C.QuestionID = D.QuestionID and D.QuestionBaseTypeCode!='compose'\n"
											+ ")as E\n"
											+ "group by E.PaperID\n"
											+ ")as B ON A.ExamPaperID = B.PaperID",
									new String[] { parentId });
					if (cursor != null) {
						while (cursor.moveToNext()) {
							PaperListGroupBean bean = new PaperListGroupBean();
							// 该方法只用查询出试卷的ID和名称,节点下题目数量
							// ===试卷名称
							bean.setTypeName(cursor.getString(cursor
									.getColumnIndex("PaperName")));
							// ===试卷ID
							bean.setTypeID(cursor.getString(cursor
									.getColumnIndex("ExamPaperID")));
							// The count is passed on as the cursor's string form of the integer.
							bean.setExamCount(cursor.getString(cursor
									.getColumnIndex("QCount")));
							// 类型：1代表文件夹、2代表试卷
							bean.setType("2");
							// 试卷节点深度设为-1
							bean.setDeep(-1);

							list.add(bean);
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
			paperListGroupBean.setPaperListGroupList(list);
		}
	}

	/**
	 * 查询模块下的所有试卷
	 * 
	 * @param groupBean
	 * 
	 * @return
	 */
	public PaperListGroupBean queryTreePaper(
			PaperListGroupBean groupBean) {
		// Same paper listing as `queryTreePaperNew`, but selected by the module's `Flag` instead
		// of a chapter ID. It is used when a module has no chapter tree. The elapsed time is
		// logged.
		if (groupBean != null) {
			long time = System.currentTimeMillis();
			List<PaperListGroupBean> list = new ArrayList<PaperListGroupBean>();
			String moduleFlag = groupBean.getModuleFlag();
			if (database != null) {
				Cursor cursor = null;
				try {
					cursor = database
							.rawQuery(
									"select QCount,A.* from\n"
											+ "(\n"
											+ " select e.ExamPaperID, e.PaperName from tb_l_DownPaperQuePlan as p inner join tb_E_ExamPaper as e on p.PaperID = e.ExamPaperID where p.Flag =? ORDER BY p.`Order` ASC\n"
											+ ")as A inner join (\n"
											+ "select E.PaperID,count(*)as QCount\n"
											+ "from (\n"
											+ "select PaperID,D.QuestionID from tb_E_ExamPaperNodeQuestion as C\n"
											+ "inner join tb_E_Question as D on C.QuestionID = D.PID\n"
											+ "UNION ALL\n"
											+ "select PaperID,D.QuestionID from tb_E_ExamPaperNodeQuestion as C\n"
											+ "inner join tb_E_Question as D on C.QuestionID = D.QuestionID and D.QuestionBaseTypeCode!='compose'\n"
											+ ")as E\n"
											+ "group by E.PaperID\n"
											+ ")as B ON A.ExamPaperID = B.PaperID",
									new String[] { moduleFlag });
					if (cursor != null) {
						while (cursor.moveToNext()) {
							PaperListGroupBean bean = new PaperListGroupBean();
							// 该方法只用查询出试卷的ID和名称
							// ===试卷名称
							bean.setTypeName(cursor.getString(cursor
									.getColumnIndex("PaperName")));
							// ===试卷ID
							bean.setTypeID(cursor.getString(cursor
									.getColumnIndex("ExamPaperID")));
							bean.setExamCount(cursor.getString(cursor
									.getColumnIndex("QCount")));
							// 类型：1代表文件夹、2代表试卷
							bean.setType("2");
							// 试卷节点深度设为-1
							bean.setDeep(-1);

							list.add(bean);
						}
						cursor.close();
					}
					// The list is attached only when the query succeeds. After an exception the
					// bean keeps whatever list it had.
					groupBean.setPaperListGroupList(list);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
			Logger.e("", "查询" + moduleFlag 
					+ "耗时" + (System.currentTimeMillis() - time));
		}
		return groupBean;
	}

	/**
	 * Counts every row of the question table, so compound questions and their children are each
	 * counted once.
	 */
	public int querryQuestionCount() {
		int questionCount = 0;

		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(
						"select count(*) from tb_E_Question", new String[] {});
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// The column is looked up by its literal expression name, which is how
						// SQLite names an unaliased `count(*)` column.
						questionCount = cursor.getInt(cursor
								.getColumnIndex("count(*)"));
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cursor != null)
					cursor.close();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return questionCount;
	}

	/**
	 * Returns the input unchanged when the helper yields an empty value or throws.
	 */
	private String getSubString(String string) {
		try {
			String subString = ToolsUtil.getFileName(string);
			if (!TextUtils.isEmpty(subString)) {
				string = subString;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return string;
		}
		return string;
	}

	/**
	 * 根据套卷的ID查询该套卷相关的数据
	 * 
	 * @param questionId
	 *            题库ID
	 * @param paperId
	 *            试卷ID
	 * @return 套卷内容
	 */
	public PaperBean getPaper(String questionId, String paperId) {
		// Assembles a full paper: name, description and test sort, then every node in `ListOrder`
		// with its questions. Each node's position i in the query result becomes its own
		// `ListOrder`. Any exception while building nodes leaves the node list unset, but the name
		// and description are kept.
		PaperBean paperBean = new PaperBean();
		paperBean.setTiKuID(questionId);
		paperBean.setPaperID(paperId);

		HashMap<String, String> paperNameAndDesc = getPaperNameAndDesc(paperId);
		String paperName = paperNameAndDesc.get("PaperName");
		// Both values are null when the paper row is missing, because `getPaperNameAndDesc` then
		// returns an empty map.
		String paperDesc = paperNameAndDesc.get("Description");
		// 试卷的测试排序
		String testSort = getPaperTestsSort(paperId);
		// A null, empty or non-numeric `TestsSort` becomes 0.
		int tempTestSort = 0;
		try {
			if (!TextUtils.isEmpty(testSort))
				tempTestSort = Integer.parseInt(testSort);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		paperBean.setTestsSort(tempTestSort);
		paperBean.setPaperName(paperName);
		paperBean.setDesc(paperDesc);
		try {
			List<PaperNodeBean> nodeList = new ArrayList<PaperNodeBean>();
			ArrayList<Map<String, String>> paperNodeList = getPaperNode(paperId);
			for (int i = 0; i < paperNodeList.size(); i++) {
				PaperNodeBean nodeBean = new PaperNodeBean();

				Map<String, String> paperNode = paperNodeList.get(i);
				String paperNodeID = paperNode.get("PaperNodeID");
				String paperNodeName = paperNode.get("PaperNodeName");
				String paperNodeDesc = paperNode.get("PaperNodeDesc");
				nodeBean.setTiKuID(questionId);
				nodeBean.setPaperID(paperId);
				nodeBean.setPaperNodeID(paperNodeID);
				nodeBean.setPaperNodeName(paperNodeName);
				nodeBean.setPaperNodeDesc(paperNodeDesc);
				nodeBean.setListOrder(i);

				ArrayList<PaperNodeQuestionBean> questionList = getPaperNodeQuestion(
						questionId, paperId, paperName, nodeBean);
				nodeBean.setQuestionList(questionList);
				nodeList.add(nodeBean);
			}
			paperBean.setNodeList(nodeList);
			// The parsed sort value is handed to `Utility.setOrder` together with the finished
			// paper, after all nodes are attached.
			Utility.setOrder(paperBean, tempTestSort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paperBean;
	}

	/**
	 * 查询试卷的名称和描述
	 * 
	 * @param paperId
	 *            试卷ID
	 * @return 名称的键为 PaperName ，描述的键为 Description
	 */
	public HashMap<String, String> getPaperNameAndDesc(String paperId) {
		// The map stays empty when no paper row exists. With several rows, the last row's values
		// replace the earlier ones under the same keys.
		String paperName, paperDesc;
		paperName = paperDesc = "";

		HashMap<String, String> result = new HashMap<String, String>();
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select PaperName, Description from tb_E_ExamPaper where ExamPaperID=? ",
								new String[] { paperId });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						paperName = cursor.getString(cursor
								.getColumnIndex("PaperName"));
						paperDesc = cursor.getString(cursor
								.getColumnIndex("Description"));

						result.put("PaperName", paperName);
						result.put("Description", paperDesc);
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
		return result;
	}

	/**
	 * 查询试卷的测试排序
	 * 
	 * @param paperId
	 *            试卷ID
	 * @return 试卷的测试排序，查询不到时为"0"
	 */
	public String getPaperTestsSort(String paperId) {
		// Stays "0" only when no row matches. A row whose column is null returns null, which
		// `getPaper` also treats as 0.
		String testsSort = "0";

		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(
						"select TestsSort from tb_E_ExamPaper where ExamPaperID=? ",
						new String[] { paperId });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						testsSort = cursor.getString(cursor
								.getColumnIndex("TestsSort"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		return testsSort;
	}

	/**
	 * 根据试卷的ID获取对应的节点列表
	 * 
	 * @param paperId
	 *            试卷的ID
	 * @return 试卷的节点列表【按ListOrder排序】
	 */
	public ArrayList<Map<String, String>> getPaperNode(String paperId) {
		// Each node becomes a map under the keys `PaperNodeID`, `PaperNodeName` and
		// `PaperNodeDesc`, which `getPaper` reads back by the same names.
		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select PaperNodeID ,PaperNodeName ,PaperNodeDesc from tb_E_ExamPaperNode where PaperID=? ORDER BY ListOrder",
								new String[] { paperId });

				if (cursor != null) {
					while (cursor.moveToNext()) {
						Map<String, String> paperNode = new HashMap<String, String>();
						String paperNodeID = cursor.getString(cursor
								.getColumnIndex("PaperNodeID"));
						String paperNodeName = cursor.getString(cursor
								.getColumnIndex("PaperNodeName"));
						String paperNodeDesc = cursor.getString(cursor
								.getColumnIndex("PaperNodeDesc"));

						paperNode.put("PaperNodeID", paperNodeID);
						paperNode.put("PaperNodeName", paperNodeName);
						paperNode.put("PaperNodeDesc", paperNodeDesc);
						result.add(paperNode);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

		}

		return result;
	}

	/**
	 * 查找某个节点下的题目行数
	 * 
	 * @param paperId
	 *            试卷ID
	 * @param paperNodeID
	 *            节点ID
	 * @return
	 */
	public int getPaperNodeQuestionsCount(String paperId,String paperNodeID){
		// Returns the number of joined rows, not the number of questions. A compound question adds
		// one row per child, and a node with no questions still yields one all-null row from the
		// left join. Example: one plain question and a compound question of two children give 3.
		// Unlike most methods here, it does not check `database` for null.
		int count = 0;
		String sql = "select * from (tb_E_ExamPaperNode as A left join tb_E_ExamPaperNodeQuestion as B on A.PaperNodeID=B.PaperNodeID)"+
				" left join tb_E_Question as C on B.QuestionID=C.PID where A.PaperID =? and A.PaperNodeID=? order by A.ListOrder,B.ListOrder,C.ListOrder";
		try{
			Cursor cursor = database.rawQuery(sql, new String[]{paperId,paperNodeID});
			if(cursor!=null){
				count = cursor.getCount();
				cursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * 根据套卷节点查找对应的内容
	 * 
	 * @param questionId
	 *            题库ID
	 * @param paperId
	 *            试卷的ID
	 * @param paperName
	 *            试卷名称
	 * @param paperNodeBean
	 *            节点
	 * @return 某个节点的所有题目
	 */
	public ArrayList<PaperNodeQuestionBean> getPaperNodeQuestion(
			String questionId, String paperId, String paperName,
			PaperNodeBean paperNodeBean) {
		// Lists a node's questions in `ListOrder`. A plain question becomes one bean. A compound
		// question with PID "0" is replaced by its children from `getComposeQuestion`. The counter
		// `tempListOrder` advances once per top-level entry, so a compound question takes one
		// position however many children it has.
		ArrayList<PaperNodeQuestionBean> result = new ArrayList<PaperNodeQuestionBean>();
		String paperNodeID = paperNodeBean.getPaperNodeID();
		Cursor cursor = null;
		if (database != null) {
			try {
				cursor = database
						.rawQuery(
								"select e.QuestionID,q.QuestionScore,q.PID,q.QuestionBaseTypeCode from tb_E_ExamPaperNodeQuestion e inner join tb_E_Question q on  e.QuestionID = q.QuestionID where e.PaperID=? and e.PaperNodeID=? order by e.ListOrder",
										new String[] { paperId, paperNodeID });
				if (cursor != null) {
					int tempListOrder = 0;
					while (cursor.moveToNext()) {
						String pid = cursor.getString(cursor
								.getColumnIndex("PID"));
						String questionBaseTypeCode = cursor.getString(cursor
								.getColumnIndex("QuestionBaseTypeCode"));
						String tempQuestionId = cursor.getString(cursor
								.getColumnIndex("QuestionID"));
						// 如果是复合题，需要特殊处理
						if (pid.equals("0")
								&& questionBaseTypeCode.equals("compose")) {
							// The compound question's position is passed as the children's
							// `composeListOrder`. Example: rows Q1, C (two children), Q3 give Q1
							// order 0, C's children orders 0 and 1 with composeListOrder 1, and Q3
							// order 2.
							ArrayList<PaperNodeQuestionBean> childQuestionList = getComposeQuestion(
									questionId, paperId, paperName, tempQuestionId,
									paperNodeBean, tempListOrder);
							tempListOrder += 1;

							result.addAll(childQuestionList);
						} else {// 不是复合题的普通题目，
							PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
							questionBean.setTiKuID(questionId);
							questionBean.setPaperID(paperId);
							questionBean.setPaperName(paperName);
							// 套卷节点的名称
							questionBean.setPaperNodeName(paperNodeBean
									.getPaperNodeName());
							// 套卷节点的排序
							questionBean.setPaperNodeListOrder(paperNodeBean
									.getListOrder());
							if (paperNodeBean.getPaperNodeDesc() != null) {
								// 套卷节点的描述
								questionBean.setPaperNodeDesc(paperNodeBean
										.getPaperNodeDesc());
							}
							questionBean.setQuestionID(tempQuestionId);
							String questionScore = cursor.getString(cursor
									.getColumnIndex("QuestionScore"));
							questionBean.setQuestionScore(questionScore);
							// 不是复合题，复合题排序为-1
							questionBean.setComposeListOrder(-1);
							questionBean
									.setQuestionBaseTypeCode(questionBaseTypeCode);
							questionBean.setListOrder(tempListOrder);
							questionBean.setPID(pid);
							questionBean.setCompose(false);
							tempListOrder += 1;
							result.add(questionBean);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return result;
	}

	/**
	 * 获取复合题中的所有的小题
	 * 
	 * @param testId
	 *            题库的ID
	 * @param paperId
	 *            试卷的ID
	 * @param paperName
	 *            试卷名称
	 * @param composeQuestionId
	 *            复合题的ID
	 * @param paperNodeBean
	 *            套卷节点
	 * @param composeListOrder
	 *            复合题的排序
	 * @return 复合题中的所有的小题
	 */
	public ArrayList<PaperNodeQuestionBean> getComposeQuestion(
			String testId, String paperId, String paperName,
			String composeQuestionId, PaperNodeBean paperNodeBean, int composeListOrder) {
		// Lists the children of one compound question in `ListOrder`. Each child's own order
		// counts from 0, and its `composeListOrder` is the parent's position in the node.
		ArrayList<PaperNodeQuestionBean> result = new ArrayList<PaperNodeQuestionBean>();
		Cursor cursor = null;
		if (database != null) {
			try {
				cursor = database
						.rawQuery(
								"select QuestionID,QuestionScore,PID,QuestionBaseTypeCode from tb_E_Question where PID=? order by ListOrder",
								new String[] { composeQuestionId });
				if (cursor != null) {
					int tempListOrder = 0;
					while (cursor.moveToNext()) {
						String pid = cursor.getString(cursor
								.getColumnIndex("PID"));
						String questionBaseType = cursor.getString(cursor
								.getColumnIndex("QuestionBaseTypeCode"));
						String questionId = cursor.getString(cursor
								.getColumnIndex("QuestionID"));
						// 跳过复合题本身
						if (pid.equals("0")
								&& questionBaseType.equals("compose")) {
							continue;
						} else {
							PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
							questionBean.setTiKuID(testId);
							questionBean.setPaperID(paperId);
							questionBean.setPaperName(paperName);
							// 题目ID
							questionBean.setQuestionID(questionId);
							// 套卷节点的名称
							questionBean.setPaperNodeName(paperNodeBean
									.getPaperNodeName());
							// 题目的分数
							String questionScore = cursor.getString(cursor
									.getColumnIndex("QuestionScore"));
							questionBean.setQuestionScore(questionScore);
							// 套卷节点的排序
							questionBean.setPaperNodeListOrder(paperNodeBean
									.getListOrder());
							// 该题的题型Code
							questionBean
									.setQuestionBaseTypeCode(questionBaseType);
							// 该题所配复合题的PID
							questionBean.setPID(composeQuestionId);
							// 是复合题的一部分
							questionBean.setCompose(true);
							if (paperNodeBean.getPaperNodeDesc() != null) {
								// 套卷节点的描述
								questionBean.setPaperNodeDesc(paperNodeBean
										.getPaperNodeDesc());
							}
							// 该小题的排序
							questionBean.setListOrder(tempListOrder);
							tempListOrder += 1;
							// 复合题的ListOrder
							questionBean.setComposeListOrder(composeListOrder);

							result.add(questionBean);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return result;
	}

	/**
	 * 追问详情数据查询方法，根据题目ID，把题目的所有详情数据包含追问题都查询来
	 * 
	 * @param questionId
	 * @return
	 */
	public PaperNodeQuestionBean getQuestionDetail(String questionId) {
		// Loads one question with its type row. If several rows come back, the last one fills the
		// bean. An unknown ID returns an empty bean rather than null.
		PaperNodeQuestionBean bean = new PaperNodeQuestionBean();
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select * from tb_E_Question as e inner join tb_Dic_QuestionType as d on e.QuestionTypeID = d.QuestionTypeID where QuestionID=? ORDER BY ListOrder",
								new String[] { questionId });
				if (cursor != null) {
					while (cursor.moveToNext()) {

						// 题目的ID
						bean
								.setQuestionID(questionId);
						// 题目的编号
						bean.setQuestionCode(cursor
								.getString(cursor
										.getColumnIndex("QuestionCode")));
						// 题目的父ID
						bean.setPID(cursor
								.getString(cursor.getColumnIndex("PID")));
						// 题目的类型ID
						bean
								.setQuestionTypeID(cursor.getString(cursor
										.getColumnIndex("QuestionTypeID")));
						// 题目的类型Code
						bean
								.setQuestionBaseTypeCode(cursor
										.getString(cursor
												.getColumnIndex("QuestionBaseTypeCode")));
						// 題目的分數
						bean
								.setQuestionScore(cursor.getString(cursor
										.getColumnIndex("QuestionScore")));
						// 题目的答案数量
						bean
								.setAnswerNum(cursor.getString(cursor
										.getColumnIndex("AnswerNum")));
						// 选择题的答案
						bean
								.setSelectAnswer(cursor.getString(cursor
										.getColumnIndex("SelectAnswer")));
						// 主观题的标准答案
						bean
								.setStandarAnswer(cursor.getString(cursor
										.getColumnIndex("StandardAnswer")));
						// 题目的题面信息
						bean
								.setQuestionContent(cursor.getString(cursor
										.getColumnIndex("QuestionContent")));
						// 题目的答案解析
						bean
								.setQuestionAnalysis(cursor.getString(cursor
										.getColumnIndex("QuestionAnalysis")));
						// 讲解视频的路径
						bean
								.setVideoPath(cursor.getString(cursor
										.getColumnIndex("VideoPath")));

						// 属于复合题时，取复合题的题面
						if ((!bean.getPID().equals(
								"0"))) {
							// Recursion loads the parent only to copy its content. For nested
							// parents the recursion continues up until it reaches a PID of "0". A
							// null `PID` throws and is caught below, leaving the bean partly
							// filled.
							PaperNodeQuestionBean parentBean = getQuestionDetail(bean
									.getPID());
							bean
									.setComposeQuestionParent(parentBean
											.getQuestionContent());
						}
						// 讲解视频的标题
						if (cursor.getColumnIndex("VideoTitle") >= 0) {
							bean
									.setVideoTitle(cursor.getString(cursor
											.getColumnIndex("VideoTitle")));
						}
						// 讲解视频的图片地址
						if (cursor.getColumnIndex("VideoImagePath") >= 0) {
							bean
									.setVideoImagePath(cursor.getString(cursor
											.getColumnIndex("VideoImagePath")));
						}
						// ======================增加知识点字段====================================
						if (cursor
								.getColumnIndex("A_KnowledgeClassName") >= 0) {
							bean
									.setRelativeKnowledge(cursor.getString(cursor
											.getColumnIndex("A_KnowledgeClassName")));
							// The URL keeps its `{0}` and `{1}` placeholders; nothing in this
							// method fills them.
							bean
									.setKNOWLEDGE_URL(URL.BaseInterface_Center
											+ "/Topper/ProductAbout/KnowledgePointDetail.aspx?action=knowledge_list&display=text&ver=3&back=no&name={0}&excludeID={1}");
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return bean;
	}

	/**
	 * 根据关键词查询题库中的题目信息,并且过滤复合题
	 * 
	 * @param tikuId
	 *            题库ID
	 * @param keyword
	 *            关键词
	 * @return
	 */
	public ArrayList<PaperNodeQuestionBean> queryQuestionByKey(String tikuId,
			String keyword) {
		// Searches content, analysis and both answer fields of every menu-reachable question, and
		// of its children, for the keyword. It returns plain questions as single beans and
		// compound questions expanded into all their children. `tempListOrder` numbers the entries
		// across the whole result, with one position per compound question.
		ArrayList<PaperNodeQuestionBean> result = new ArrayList<PaperNodeQuestionBean>();
		if (database != null) {
			Cursor cursor = null;
			try {
				// 需要把所有的题干，题目详解，以及所有的子题都查来
				String str = "%" + keyword + "%";
				// The left join to child questions gives a compound question one row per child,
				// and a plain question one row with null child columns. A match in any single
				// child brings in its parent's rows.
				cursor = database
						.rawQuery(
								"select b.ExamPaperID as PaperID,b.PaperName as PaperName,n.PaperNodeName as PaperNodeName,n.ListOrder as PaperNodeListOrder,n.PaperNodeDesc as PaperNodeDesc,e.*  from (((((tb_l_QueMenu as t inner join tb_l_DownPaperQuePlan as p on t.Flag=p.Flag)inner join tb_E_ExamPaper as b on b.ExamPaperID = p.PaperID) inner join tb_E_ExamPaperNode as n on n.PaperID=p.PaperID)inner join tb_E_ExamPaperNodeQuestion as q on q.paperNodeID = n.paperNodeID)inner join tb_E_Question as e on e.QuestionID = q.QuestionID) left join (select * from tb_E_Question where PID !='0' order by PID,ListOrder)as ee on e.QuestionID =ee.PID  where e.QuestionContent like ? or e.QuestionAnalysis like ? or e.SelectAnswer like ? or e.StandardAnswer like ? or ee.QuestionContent like ? or ee.QuestionAnalysis like ? or ee.SelectAnswer like ? or ee.StandardAnswer like ? order by t.'Order' ,p.'Order',n.'ListOrder',q.'ListOrder',ee.'ListOrder'",
								new String[] { str, str, str, str, str, str,
										str, str });
				if (cursor != null) {
					int tempListOrder = 0;
					String composeId = null;
					while (cursor.moveToNext()) {
						PaperNodeQuestionBean bean = new PaperNodeQuestionBean();
						String questionId = cursor.getString(cursor
								.getColumnIndex("QuestionID"));
						String pid = cursor.getString(cursor
								.getColumnIndex("PID"));
						String quesionBaseTypeCode = cursor
								.getString(cursor
										.getColumnIndex("QuestionBaseTypeCode"));
						String paperID = cursor.getString(cursor
								.getColumnIndex("PaperID"));
						String paperName = cursor.getString(cursor
								.getColumnIndex("PaperName"));
						String paperNodeName = cursor.getString(cursor
								.getColumnIndex("PaperNodeName"));
						int paperNodeListOrder = cursor.getInt(cursor
								.getColumnIndex("PaperNodeListOrder"));
						String paperNodeDesc = cursor.getString(cursor
								.getColumnIndex("PaperNodeDesc"));
						// `isPart` is true for a top-level question (PID "0"), despite its name.
						boolean isPart = pid.equals("0");
						if (isPart && quesionBaseTypeCode.equals("compose")) {
							// 防止多个小题，查询多个相同的复合题
							if (!(composeId != null && composeId
									.equals(questionId))) {
								String questionContent = cursor.getString(cursor
										.getColumnIndex("QuestionContent"));
								// All children are fetched, not only those that matched. Example:
								// a compound question whose second child matches still contributes
								// both children.
								ArrayList<PaperNodeQuestionBean> childQuestion = getChildQuestion(
										tikuId, paperID, paperName,
										paperNodeName, paperNodeDesc,
										paperNodeListOrder, questionId,
										questionContent, tempListOrder);
								if (childQuestion != null
										&& childQuestion.size() > 0) {
									// The last child is flagged so callers can tell where one
									// compound group ends.
									childQuestion
											.get(childQuestion.size() - 1).isComposeLast = true;
								}
								tempListOrder += 1;
								result.addAll(childQuestion);
								composeId = questionId;
							}
						} else {// 不是复合题的普通题目，
							bean
									.setTiKuID(tikuId);
							bean.setPaperID(paperID);
							bean
									.setPaperName(paperName);
							// 套卷节点的名称
							bean
									.setPaperNodeName(paperNodeName);
							// 套卷节点的排序
							bean
									.setPaperNodeListOrder(paperNodeListOrder);

							if (!TextUtils.isEmpty(paperNodeDesc)) {
								// 套卷节点的描述
								bean
										.setPaperNodeDesc(paperNodeDesc);
							}
							// 选择题的答案
							bean
									.setSelectAnswer(cursor.getString(cursor
											.getColumnIndex("SelectAnswer")));
							// 主观题的标准答案
							bean
									.setStandarAnswer(cursor.getString(cursor
											.getColumnIndex("StandardAnswer")));
							// 题目内容
							bean
									.setQuestionContent(cursor
											.getString(cursor
													.getColumnIndex("QuestionContent")));
							// 题目答案解析
							bean
									.setQuestionAnalysis(cursor
											.getString(cursor
													.getColumnIndex("QuestionAnalysis")));
							// 题目ID
							bean
									.setQuestionID(questionId);

							// 哪个大题的子题
							bean.setPID(pid);
							// 题目的类型
							bean
									.setQuestionBaseTypeCode(quesionBaseTypeCode);
							// 不是复合题，复合题排序设置为-1
							bean
									.setComposeListOrder(-1);
							// 该题在试卷中的排序
							bean
									.setListOrder(tempListOrder);
							// 不是复合题的一部分
							bean.setCompose(false);
							tempListOrder += 1;
							result.add(bean);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return result;
	}

	/**
	 * 根据父题的ID获取子题中的内容
	 * 
	 * @param testId
	 * @param paperId
	 * @param paperName
	 * @param paperNodeName
	 * @param paperNodeDesc
	 * @param paperNodeListOrder
	 * @param parentQuestionId
	 * @param composeContent
	 * @param composeListOrder
	 * @return
	 */
	private ArrayList<PaperNodeQuestionBean> getChildQuestion(String testId,
			String paperId, String paperName, String paperNodeName,
			String paperNodeDesc, int paperNodeListOrder,
			String parentQuestionId, String composeContent, int composeListOrder) {
		// Returns every row whose `PID` is the parent's ID, in `ListOrder`, each marked as part of
		// a compound question. Each carries the parent's content and the given `composeListOrder`.
		// Unlike `getComposeQuestion`, no row is skipped.
		ArrayList<PaperNodeQuestionBean> result = new ArrayList<PaperNodeQuestionBean>();
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select * from tb_E_Question where PID=? order by ListOrder",
								new String[] { parentQuestionId });
				if (cursor != null) {
					int tempListOrder = 0;
					while (cursor.moveToNext()) {
						PaperNodeQuestionBean questionBean = new PaperNodeQuestionBean();
						// 设置题库ID
						questionBean.setTiKuID(testId);
						questionBean.setPaperID(paperId);
						questionBean.setPaperName(paperName);
						// 套卷节点的名称
						questionBean.setPaperNodeName(paperNodeName);
						// 套卷节点的排序
						questionBean.setPaperNodeListOrder(paperNodeListOrder);
						if (!TextUtils.isEmpty(paperNodeDesc)) {
							// 套卷节点的描述
							questionBean.setPaperNodeDesc(paperNodeDesc);
						}

						String pid = cursor.getString(cursor
								.getColumnIndex("PID"));
						String questionBaseTypeCode = cursor
								.getString(cursor
										.getColumnIndex("QuestionBaseTypeCode"));

						// 题目ID
						questionBean.setQuestionID(cursor
								.getString(cursor
										.getColumnIndex("QuestionID")));
						// 哪个大题的子题
						questionBean.setPID(pid);
						// 题目的类型
						questionBean.setQuestionBaseTypeCode(questionBaseTypeCode);

						// 大题的题面
						questionBean.setComposeQuestionParent(composeContent);

						// 选择题的答案
						questionBean
								.setSelectAnswer(cursor.getString(cursor
										.getColumnIndex("SelectAnswer")));
						// 主观题的标准答案
						questionBean
								.setStandarAnswer(cursor.getString(cursor
										.getColumnIndex("StandardAnswer")));
						// 题目内容
						questionBean
								.setQuestionContent(cursor.getString(cursor
										.getColumnIndex("QuestionContent")));
						// 题目答案解析
						questionBean
								.setQuestionAnalysis(cursor.getString(cursor
										.getColumnIndex("QuestionAnalysis")));

						// 是复合题的一部分
						questionBean.setCompose(true);
						// 该题在复合题中的排序
						questionBean.setListOrder(tempListOrder);

						tempListOrder += 1;
						// 复合题的ListOrder
						questionBean.setComposeListOrder(composeListOrder);

						result.add(questionBean);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

		}

		return result;
	}

	/**
	 * 按菜单和试卷顺序查询所有试卷及所属章节
	 * 
	 * @return
	 */
	public ArrayList<PaperBean> queryAllChapterByOrder() {
		// Lists every paper reachable from a menu, in menu `Order` and then plan `Order`, with its
		// chapter name and module name. A paper planned under several menus appears once for each.
		ArrayList<PaperBean> result = new ArrayList<PaperBean>();
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database
						.rawQuery(
								"select b.ExamPaperID as PaperID,b.PaperName as PaperName,t.Name as Name,t.ModuleName as ModuleName from (tb_l_QueMenu as t inner join tb_l_DownPaperQuePlan as p on t.Flag=p.Flag)inner join tb_E_ExamPaper as b on b.ExamPaperID = p.PaperID  order by t.'Order' ,p.'Order'",
								new String[] {});
				if (cursor != null) {
					while (cursor.moveToNext()) {

						PaperBean paperBean = new PaperBean();
						// 试卷名称
						paperBean.setPaperName(cursor
								.getString(cursor
										.getColumnIndex("PaperName")));
						// PaperID
						paperBean.setPaperID(cursor
								.getString(cursor
										.getColumnIndex("PaperID")));
						// 章节名称
						paperBean.setChapterName(cursor
								.getString(cursor
										.getColumnIndex("Name")));
						// 模块名称
						paperBean.setPaperType(cursor
								.getString(cursor
										.getColumnIndex("ModuleName")));
						result.add(paperBean);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return result;
	}

	// 答题卡（旧的做题页用）：试卷各大题下的题目
	public ArrayList<ArrayList<OffLineCardBean>> queryAllCard(String paperID,
			ArrayList<String> typeNameTowList) {
		// Builds the answer card as one inner list per paper node, in node order.
		// `typeNameTowList` is an output parameter: `queryDaTi` appends one node name per row. The
		// caller should pass an empty list so that index i of the node IDs and of the names refer
		// to the same node.
		ArrayList<ArrayList<OffLineCardBean>> cBeanList = new ArrayList<ArrayList<OffLineCardBean>>();
		ArrayList<String> oneList = queryDaTi(paperID, typeNameTowList);
		for (int i = 0; i < oneList.size(); i++) {
			String PaperNodeID = oneList.get(i);
			// The pairing by index holds while node IDs are distinct. A repeated node ID adds a
			// name but no ID, which shifts the later names.
			String typeNameTow = typeNameTowList.get(i);
			ArrayList<OffLineCardBean> twoList = querySingleClassDaTi(paperID,
					PaperNodeID, typeNameTow);
			cBeanList.add(twoList);
		}
		return cBeanList;
	}

	public ArrayList<String> queryDaTi(String paperID,
			ArrayList<String> typeNameTowList) {
		ArrayList<String> list = new ArrayList<String>();
		String sql = "select PaperNodeID ,PaperNodeName from tb_E_ExamPaperNode where PaperID=? ORDER BY ListOrder";
		// Unlike the guarded queries, this uses `database` with no null check or catch. An SQL
		// failure therefore propagates to the caller.
		Cursor cursor = database.rawQuery(sql, new String[] { paperID });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap();
				String PaperNodeID = cursor.getString(cursor
						.getColumnIndex("PaperNodeID"));
				String typeNameTow = cursor.getString(cursor
						.getColumnIndex("PaperNodeName"));
				typeNameTowList.add(typeNameTow);
				// Duplicate node IDs are kept out of the returned list, but their names were
				// already appended above.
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
	 * Returns one card bean per plain question and one per child of each compound question, all
	 * labelled with the node name. The cursor is closed in `finally` even if a row throws.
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
					// A null `PID` or type code throws `NullPointerException` here. The `finally`
					// block closes the cursor and the exception reaches the caller.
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
	 * Returns a card bean for each child of the given question, skipping rows that are themselves
	 * top-level compound questions.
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
	 * Fills a card bean for one question. For a child question, the recursion loads its parent to
	 * copy the parent's content and type name, and the child's own base type goes into
	 * `typeNameSon`. An unknown ID returns a bean with no fields set. There is no catch, so errors
	 * propagate.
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
				// A null `PID` throws here, and the cursor is then left unclosed because there is
				// no `finally`.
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
			cursor.close();
		}
		return bean;
	}
	/** 试卷中每道题（含组合题的小题）所在大题的名称：题目ID -> 大题名（旧的做题记录页用） */
	public Map<String, String> getTypeNameTow(String questionId, String paperId) {
		Map<String, String> map = new HashMap<String, String>();
		if (database == null) {
			return map;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(
					"select e.QuestionID as QID, n.PaperNodeName from tb_E_ExamPaperNodeQuestion e inner join tb_E_ExamPaperNode n on e.PaperNodeID = n.PaperNodeID where e.PaperID=? "
							+ "union select q.QuestionID as QID, n.PaperNodeName from (tb_E_ExamPaperNodeQuestion e inner join tb_E_ExamPaperNode n on e.PaperNodeID = n.PaperNodeID) inner join tb_E_Question q on q.PID = e.QuestionID where e.PaperID=?",
					new String[] { paperId, paperId });
			while (cursor.moveToNext()) {
				// If one question ID occurs under several nodes, the row read last decides its
				// name.
				map.put(cursor.getString(cursor.getColumnIndex("QID")), cursor.getString(cursor.getColumnIndex("PaperNodeName")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/** 试卷所属章节的名称，没有时为"" */
	public String queryChapterName2(String paperId) {
		// Reuses the menu-joined lookup, so a paper not reachable from any menu gives "".
		PaperBean chapter = checkExistChapter(paperId);
		return chapter == null || chapter.getChapterName() == null ? "" : chapter.getChapterName();
	}

	/** 试卷的名称，没有时为"" */
	public String queryPaperName(String paperId) {
		// An unknown paper leaves the map empty, and the null from `get` becomes "".
		String name = getPaperNameAndDesc(paperId).get("PaperName");
		return name == null ? "" : name;
	}
	/** 章节下的试卷（编号、名称），按下载计划的顺序（旧的离线练习页用） */
	public ArrayList<PopupWindownListBean> queryAllPaper(String classTypeId) {
		// Lists the papers of one chapter as type "2" beans in plan `Order`. Unlike
		// `queryTreePaperNew`, it does not join question counts, so papers with no questions are
		// included.
		ArrayList<PopupWindownListBean> result = new ArrayList<PopupWindownListBean>();
		if (database == null) {
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(
					"select e.ExamPaperID, e.PaperName from tb_l_DownPaperQuePlan as p inner join tb_E_ExamPaper as e on p.PaperID = e.ExamPaperID where p.ClassTypeid =? ORDER BY p.`Order` ASC",
					new String[] { classTypeId });
			while (cursor.moveToNext()) {
				PopupWindownListBean bean = new PopupWindownListBean();
				bean.setTypeID(cursor.getString(cursor.getColumnIndex("ExamPaperID")));
				bean.setTypeName(cursor.getString(cursor.getColumnIndex("PaperName")));
				bean.setType("2");
				result.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
