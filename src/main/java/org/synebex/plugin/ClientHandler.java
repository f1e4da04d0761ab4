/*
 * Receives replies from the merge service; a message with what 2 carries an int under
 * "MergeResult" that is passed to the owning PatchMerger's handleResult.
 */
package org.synebex.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ClientHandler extends Handler {

    final PatchMerger controller;
    ClientHandler( PatchMerger controller ) {
        super();
        this.controller = controller;
    }

    @Override
    public void handleMessage( Message msg ) {

        switch( msg.what ) {
            // merge result message
            case 2:
                Bundle resultBudle = msg.getData();
                int mergeResult = resultBudle.getInt("MergeResult");

                Log.e("client",  "mergefinshed result:"+ mergeResult);
                controller.handleResult( mergeResult );
                break;
            default:
                super.handleMessage(msg);
                break;
        }
        // Runs after every message, whatever its what value, so one reply ends the session: the
        // binder death watch is removed before unbinding.
        controller.serviceMessenger.getBinder().unlinkToDeath( controller.deathRecipient, 0  );
        controller.context.unbindService( controller.serviceConnection );
    }
}
