/*
 * Service contract taking an UpdateAppBean to check together with a VersionCallBack.
 */
package com.zenlavia.CloudService.Update;

import com.zenlavia.CloudService.Bean.UpdateAppBean;

public interface CheckVersion {
	public void checkupdate(UpdateAppBean updatebean,
			VersionCallBack mscallback);
}
