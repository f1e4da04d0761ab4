/*
 * Coordinates a file merge through a separate merge service. merge checks that the old file and
 * patch exist and that the patch's md5 matches, stores the request, and binds the service in
 * startService. handleResult receives the int result and posts a success or fail task to the main
 * thread. ClientHandler and ServiceDeathWatcher read serviceMessenger, deathRecipient,
 * serviceConnection, context, mergeInfo and listener directly.
 */
package org.synebex.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import com.zenlavia.libmerge.common.MergeServeice;
import com.zenlavia.libmerge.data.MergeInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;

public class PatchMerger {
    /**
     * Stays true unless loading the native library in the static block throws any Throwable.
     */
    public static boolean libLoaded=true;
    static {
        try {
            System.loadLibrary("ZenlaViaPatchLibrary");
        } catch (Throwable e ) {
            // Prevent our library errors from causing crashes
            libLoaded=false;
            e.printStackTrace();
        }
    }

    MergeInfo mergeInfo;
    MergeListener listener;
    Messenger serviceMessenger;
    private Handler mHandler = null;
    Messenger clientMessenger = new Messenger(new ClientHandler(this) );
    ServiceConnection serviceConnection = new ServiceConnectionImpl(this );
    Context context;

    IBinder.DeathRecipient deathRecipient = new ServiceDeathWatcher( this );

    public PatchMerger(Context context) {
        // Listener tasks are posted on this main-looper handler, so they run on the main thread
        // whichever thread calls merge or handleResult.
        mHandler = new Handler(Looper.getMainLooper());
        this.context=context;
    }

    final void handleResult(int mergeResult) {
        // 0 means the merge finished
        if (mergeResult == 0) {
            try {
                if (SignUtils.verifyMd5(
                        new File(mergeInfo.getNewFilePath()), mergeInfo.getNewFileVerifyMd5())) {
                    mHandler.post(new MergeSuccessTask(this));
                } else {
                    mHandler.post(new MergeFailTask(this));
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
                final StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                // IOException or NoSuchAlgorithmException from hashing is reported with its stack
                // trace text to onFail on the calling thread, not through mHandler.
                listener.onFail(writer.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                final StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                listener.onFail(writer.toString());
            }
        }
    }

    final void startService() {

        Log.e("startservice","startservice");
        Intent intent = new Intent(context, MergeServeice.class);
        // When bindService returns false, ServiceStarter is started instead.
        if( !context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) ) {
            new ServiceStarter( this ).start();
        }
    }

    public void merge(MergeInfo mergeInfo, MergeListener listener) {
        try {
            final File localFile = new File(mergeInfo.getOldFilePath());
            final File patchFile = new File(mergeInfo.getPatchFilePath());
            // Fail merge if no local file or patch file.
            if (!localFile.exists() || !patchFile.exists()) {

                Log.d("zenlavia_error", "local packagesource is null or patch file is null");
                // Missing files are reported without touching the stored listener or mergeInfo.
                mHandler.post(new PatchMissingTask(this, listener));
                return;
            }

            // Verify that the patch file's md5 matches.
            if (!SignUtils.verifyMd5(patchFile, mergeInfo.getPatchFileVerifyMd5())) {
                mHandler.post(new PatchMd5FailTask(this, listener));
                return;
            }
            // Set only after both checks pass and before binding, because the reply path and death
            // watcher read these fields.
            this.listener=listener;
            this.mergeInfo = mergeInfo;

            startService();
            return;

        } catch (Exception e) {
            e.printStackTrace();
            final StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            // Any exception, including the RuntimeException verifyMd5 throws for an empty expected
            // md5, goes to the listener argument synchronously.
            listener.onFail(writer.toString());
        }

    }



}
