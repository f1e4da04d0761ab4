/*
 * Opens LoadingActivity at once with no transition animation and finishes itself, so back
 * navigation does not return here.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(SplashActivity.this,LoadingActivity.class));
        overridePendingTransition(0,0);
        finish();
    }
}
