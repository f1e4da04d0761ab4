package org.zenlavia.app;

import android.app.Activity;

/**
 * The activity that hosts plug-in activities unless the application names another one in its
 * "Proxy_Activity" property. The framework checks that the application's manifest declares it.
 */
public class zenlaviaActivity extends Activity {
}
