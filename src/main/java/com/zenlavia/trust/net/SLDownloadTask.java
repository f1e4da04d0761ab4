/*
 * Runs on mHandler and chooses how to fetch a short-link package: a diff download and merge, or
 * the full package.
 */
package com.zenlavia.trust.net;

import com.zenlavia.trust.PlugManager;
import com.zenlavia.trust.data.ShortLinksDownloadInfo;

import org.synebex.plugin.PatchMerger;

class SLDownloadTask implements Runnable {

    final ShortLinksDownloadInfo shortLinksDownloadInfo;

    final DownloadSLCallback outer;

    SLDownloadTask(DownloadSLCallback _outer, ShortLinksDownloadInfo info) {
        this.outer = _outer;
        this.shortLinksDownloadInfo = info;
    }
    
    @Override
    public void run() {
        PatchMerger patchMerger = new PatchMerger(PlugManager.getInstance().getContext());
        // Uses the full package when there is no diff or diff URI, PatchMerger.libLoaded is false,
        // or no installed bundle exists to patch.
        if (shortLinksDownloadInfo.getDiff() == null || shortLinksDownloadInfo.getDiff().getUri() == null || !PatchMerger.libLoaded || outer.bundle == null) {
            outer.downloadComplete(shortLinksDownloadInfo);
        } else {
            outer.downloadDiff(outer.bundle, shortLinksDownloadInfo, patchMerger);
        }
    }
}
