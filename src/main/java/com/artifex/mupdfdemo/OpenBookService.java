package com.artifex.mupdfdemo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

/**
 * A bound service. Clients reach it through the binder returned from onBind.
 */
public class OpenBookService extends  Service
{
	public MuPDFCore  core;
	
	public class SimpleBinder extends Binder
	{
		public OpenBookService getService()
		{
			return OpenBookService.this;
		}
		
		/**
		 * Errors are only printed. The copy of the book opened before is removed first, so a failed
		 * decryption leaves no o.pdf to open in its place: the reader then says it cannot open it.
		 */
		public void loadFile(String inFilePath,String outPath,boolean isbuy,boolean isReaded)
		{
			new File(outPath + "o.pdf").delete();
			try {
				EncryptP.decryptXOR(inFilePath, "o.pdf", outPath,"o.pdf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public SimpleBinder sBinder;
	
	@Override
	public IBinder onBind(Intent intent) {
		return sBinder;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		// Created in onCreate, which runs before onBind, so onBind never returns null.
		sBinder=new SimpleBinder();
	}

	

	/**
	 * If construction throws, core keeps its previous value and that value is returned. Null is
	 * returned only when clearing the outline data fails.
	 */
	private MuPDFCore openFile(String path, String nPath, boolean mIsBuy, boolean isReaded)
	{
		try
		{
			core = new MuPDFCore(this, path,nPath,mIsBuy,isReaded);
			core.getConfigPage();
			
		}
		catch (Exception e)
		{
		}
		
		try {
			OutlineActivityData.set(null);
		} catch (Exception e) {
			 e.printStackTrace();
			 return null;
		}
		
		return core;
	}

}
