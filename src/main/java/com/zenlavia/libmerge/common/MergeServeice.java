/*
 * Runs as a bound Android service that hands clients a Messenger backed by ServiceHandler, and
 * merges files through ZlibUtil.inflateFile via the static runMerge. The native library is loaded
 * once when the class loads. When the last client unbinds and the service is running in the app's
 * ":merge" process, it ends that whole process.
 */
package com.zenlavia.libmerge.common;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import org.synebex.plugin.ZlibUtil;
import org.synebex.plugin.ServiceHandler;

public class MergeServeice  extends Service{
	static{
		try {
			System.loadLibrary("ZenlaViaPatchLibrary");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	private Messenger messenger = null;
	public MergeServeice (){
		 // The Messenger is built in the constructor so onBind can return its binder at any time.
		 messenger = new Messenger(new ServiceHandler(this,null));
		 
	}
	/**
	 * Static entry for the handler side; instance must be non-null or this throws
	 * NullPointerException.
	 */
	public static int runMerge(MergeServeice instance,String odexPath, String apkPath,String newPluginPath) {
		return instance.mergeFiles(odexPath, apkPath, newPluginPath);
	}
	
	private int mergeFiles(String oldpath, String newpath, String targetpath) {
		Log.e("mergefile", "mergefile");
		// -10 is returned when inflateFile throws, so callers can tell a thrown error from its own
		// result codes.
		int mergefile=-10;
		try {
			 mergefile = ZlibUtil.inflateFile(oldpath, newpath, targetpath);
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		return mergefile;
		
	}
	
    
    /**
     * Scans running processes for this pid and returns its name, or null when no entry matches.
     */
    String getCurrentProcessName(Context context) { 
        int pid = android.os.Process.myPid(); 
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService (Context.ACTIVITY_SERVICE); 
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) { 
            if (appProcess.pid == pid) { 
                return appProcess.processName; 
            } 
        } 
        return null; 
    } 
	
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
	
	@Override
    public boolean onUnbind(Intent intent) {
		String pname=getCurrentProcessName(this);
		// Only the separate ":merge" process is ended, so the main app process keeps running when
		// unbinding there.
		if(pname.equals(getPackageName()+":merge")) {
			//只结束当前合并进程
			System.exit(0);
		}
        return super.onUnbind(intent);
    }
	
}
