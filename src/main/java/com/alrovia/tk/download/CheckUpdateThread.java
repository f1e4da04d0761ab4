/*
 * On its own thread, checks each offline question bank whose downloadState is "3" for a newer
 * update list, but only when the downloadtiku.db file exists. For each bank it downloads a zipped
 * update list from a URL built from the bank id into a temporary file in the bank's folder. It
 * extracts the list as updatetemp.xml and parses it together with the local update.xml. It sets
 * isUpdate to "1" on the bank's row when the two lists differ in length or in any entry's version
 * at the same position. A failure in one bank is printed and the loop moves on to the next bank.
 * The temporary zip is deleted in every case.
 */
package com.alrovia.tk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.bean.XMLBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.AntZipUtil;
import com.alrovia.tk.util.FilePathUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*****
 * 
 * 离线题库检查更新的线程
 *
 */
public class CheckUpdateThread extends Thread{
	Context mContext;
	AntZipUtil zipUtil ;
	DownloadTikuHelper helper ;
	/**
	 * Creates the zip helper and fetches the shared database helper once, so every bank checked in
	 * run uses the same instances.
	 */
	public CheckUpdateThread(Context mContext){
		this.mContext = mContext ;
		zipUtil = new AntZipUtil();
		helper = DownloadTikuHelper.getInstance(mContext) ;
	}
	
	@Override	
	public void run(){
		String path = FilePathUtils.getDefaultDataBasePath(mContext);
		File file = new File(path,"downloadtiku.db");
		// The table is queried only when the database file is present; otherwise run ends without
		// doing anything.
		if (file.exists()) {
			List<OffLineTikuBean> tikuList = getAllTiku(helper) ;
			for(int i=0;i<tikuList.size();i++){
				String id = tikuList.get(i).getQuestionID();
				String userID = tikuList.get(i).getUserID();
				String updateUrl  = "http://mobile.example/"+id+"/update.xml._.zip";
				String savePath=null ;
				// A userID of "0" keeps the bank directly under the download path; any other id
				// adds a folder named after the user.
				if(userID.equals("0")){
					savePath  = StorageUtil.getDownloadPath(mContext)+"/"+id;
				}else{
					savePath =  StorageUtil.getDownloadPath(mContext)+"/"+userID+"/"+id;
				}
				File saveFiel = new File(savePath,"/updatetemp.xml._zip");
				
				// An existing temporary zip makes this bank get skipped in this pass; the finally
				// block deletes the zip so it does not linger.
				if (!saveFiel.exists()) {
					FileOutputStream  fos = null ;
					InputStream is = null ;
					try {
						// createNewFile throws an IOException when the bank folder is missing;
						// that exception is caught below and only this bank is skipped.
						saveFiel.createNewFile();
						
					fos = new FileOutputStream(saveFiel) ;
					HttpClient  client = new DefaultHttpClient();
					HttpGet get = new HttpGet(updateUrl);
					HttpResponse response = client.execute(get) ;
					int responCode = response.getStatusLine().getStatusCode();
					// Integer division accepts every 2xx status, for example 200 / 100 = 2 and 206
					// / 100 = 2; any other status skips the comparison.
					if (responCode/100==2) {
						is = response.getEntity().getContent() ;
						byte[]  by = new  byte[8192] ;
						int count = 0 ;
						while ((count = is.read(by))!=-1) {
							fos.write(by, 0, count) ;
						}
						// Extracts updatetemp.xml into the bank folder; on success the zip is
						// deleted at once, and the finally block deletes it in any case.
						boolean upzipSucc = zipUtil.unZip(saveFiel.toString(), savePath,"updatetemp.xml") ;
						if (upzipSucc) {
							saveFiel.delete();
						}
						fos.flush();
						is.close();
						fos.close();
						
						File upfile = new File(savePath,"updatetemp.xml");
						List<XMLBean>	upList= Utils.parseXML(new FileInputStream(upfile));
						File bdFile = new File(savePath,"update.xml");
						List<XMLBean> bdList = Utils.parseXML(new FileInputStream(bdFile)) ;
						// A different entry count is enough to flag the bank, with no comparison
						// of versions.
						if (bdList.size()!=upList.size()) {
							//在mysqllite中填入需要更新的问题
							ContentValues values = new ContentValues();
							values.put("isUpdate", "1");
							// The filter uses both questionID and userID, so only this user's copy
							// of the bank is flagged.
							helper.getWritableDatabase().update("offLine_tiku", values, "questionID=? and userID=?", new String[]{id,userID});
						} else {
							// Entries are compared by position: with equal lengths, a version of
							// "2" against "1" at index 3 flags the bank, and the loop stops at
							// that first mismatch.
							for(int j=0;j<upList.size();j++){
								if (!upList.get(j).getVer().equals(bdList.get(j).getVer())) {
									ContentValues values = new ContentValues();
									values.put("isUpdate", "1");
									helper.getWritableDatabase().update("offLine_tiku", values, "questionID=? and userID=?", new String[]{id,userID});
									break;
								}
							}
						}
					}
					} catch (IOException e) {
						// Network, file and unzip errors are only printed; the for loop goes on
						// with the next bank.
						e.printStackTrace();
					} finally {
						// Either stream may still be null if the failure happened before it was
						// opened, which closeQuietly allows.
						closeQuietly(is);
						closeQuietly(fos);
						saveFiel.delete();
					}

				}
			}

		}
	}
	/****
	 * 
	 * 查询已下载完成的离线题库
	 * 
	 */
	private  List<OffLineTikuBean> getAllTiku(DownloadTikuHelper helper){
		// Reads every row whose downloadState is "3" into beans, one per row, in cursor order.
		List<OffLineTikuBean> tikubean = new  ArrayList<OffLineTikuBean>(); 
		String selection = "select * from offLine_tiku where downloadState=?";
		 Cursor cursor = helper.getWritableDatabase().rawQuery(selection, new String[]{"3"}) ;
		 if (cursor!=null) {
				while (cursor.moveToNext()) {
					OffLineTikuBean tikuInfo = new OffLineTikuBean();
					tikuInfo.setQuestionName(cursor.getString(cursor.getColumnIndex("questionName")));
					tikuInfo.setQuestionID(cursor.getString(cursor.getColumnIndex("questionID")));
					tikuInfo.setQuestionCount(cursor.getString(cursor.getColumnIndex("questionCount")));
					tikuInfo.setIsBuy(cursor.getString(cursor.getColumnIndex("isBuy")));
					tikuInfo.setDownloadState(cursor.getString(cursor.getColumnIndex("downloadState")));
					tikuInfo.setQuestionSize(cursor.getString(cursor.getColumnIndex("questionSize")));
					// The empty-string prefix turns a null column into the text "null" instead of
					// a null value.
					tikuInfo.setSaveName(""+cursor.getString(cursor.getColumnIndex("saveName")));
					tikuInfo.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
					tikuInfo.setAllProgress(cursor.getString(cursor.getColumnIndex("allProgress")));
					tikuInfo.setProgress(cursor.getString(cursor.getColumnIndex("progress")));
					tikuInfo.setDownloadSize(cursor.getString(cursor.getColumnIndex("downloadSize")));
					tikuInfo.setZipSize(cursor.getString(cursor.getColumnIndex("zipSize")));
					tikuInfo.setIsUpdate(cursor.getString(cursor.getColumnIndex("isUpdate")));
					tikuInfo.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
					tikubean.add(tikuInfo);
				}
				// The cursor is closed only after every row has been copied out.
				cursor.close();
		 }
		return tikubean;
	}

	/**
	 * Ignores null and prints close errors instead of throwing, so the finally block in run still
	 * reaches the delete of the temporary file.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
		
}
