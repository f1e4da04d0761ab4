/*
 * Handles requests inside the merge service: a what-1 message carries three paths under
 * "OldApkPath", "NewApkPath" and "PatchApkPath", MergeServeice.runMerge merges them, and the int
 * result goes back to msg.replyTo as a what-2 message under "MergeResult", the key ClientHandler
 * reads.
 */
package org.synebex.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zenlavia.libmerge.common.MergeServeice;

public class ServiceHandler extends Handler {

    final MergeServeice service;

    private  ServiceHandler( MergeServeice service ) {
        super();
        this.service = service;
    }

    /**
     * The AccessMarker argument is unused; requiring it keeps the private constructor the only way
     * to build the handler.
     */
    public ServiceHandler( MergeServeice service, AccessMarker marker ) {
        this( service );
    }

    @Override
    public void handleMessage( Message msg ) {

        switch( msg.what ) {
            // merge request message
            case 1:
                Log.e("service:", "domerge");
                Log.e("id","id:"+ android.os.Process.myPid() );
                Bundle argData = msg.getData();

                String oldApkPath = argData.getString( "OldApkPath");
                String newApkPath = argData.getString( "NewApkPath");
                String patchApkPath = argData.getString( "PatchApkPath");
                int mergeResult = MergeServeice.runMerge(service, oldApkPath, newApkPath, patchApkPath);

                Log.e("mergeR","mergeResult:"+mergeResult );
                // The reply goes to whatever Messenger the request set as replyTo.
                Messenger clientMessenger = msg.replyTo;
                Message resultMsg = Message.obtain( null, 2 );
                Bundle resultData = new Bundle();
                resultData.putInt("MergeResult", mergeResult);
                resultMsg.setData(resultData);

                try {
                    Log.e("send","sendstart");
                    clientMessenger.send( resultMsg );
                    Log.e("send","sendend");
                } catch (RemoteException e) {
                    // A failed send is only printed; the result is not resent.
                    e.printStackTrace();
                }
                break;

            default:
                super.handleMessage(msg);
        }
    }
}
