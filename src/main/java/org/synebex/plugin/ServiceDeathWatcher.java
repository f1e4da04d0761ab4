/*
 * Reacts to the merge service's binder dying by rebinding through startService up to five times,
 * then running the merge in this process with ZlibUtil.inflateFile and passing its result to
 * handleResult.
 */
package org.synebex.plugin;

import android.os.IBinder;
import android.util.Log;

class ServiceDeathWatcher implements IBinder.DeathRecipient{
    final PatchMerger controller;
    /**
     * Starts at 5 and drops by one per rebind; one watcher lives per PatchMerger and it is never
     * reset, so the count covers all deaths.
     */
    int retryCount;
    ServiceDeathWatcher( PatchMerger controller ) {
        this.controller = controller;
        retryCount = 5;
    }

    @Override
    public void binderDied() {

        if( controller.serviceMessenger.getBinder() == null ) {
            controller.listener.onFail("merge servic broken");
            return;
        }
        controller.serviceMessenger.getBinder().unlinkToDeath( controller.deathRecipient , 0  );
        controller.serviceMessenger = null;
        if( retryCount > 0 ) {
            controller.startService();
            Log.e("count:","count:"+retryCount);
            retryCount--;
        } else  {
            // Out of retries: merge in this process instead
            int mergeResult = ZlibUtil.inflateFile(
                    controller.mergeInfo.getOldFilePath(),
                    controller.mergeInfo.getNewFilePath(),
                    controller.mergeInfo.getPatchFilePath());
            controller.handleResult(mergeResult);
        }
    }
}
