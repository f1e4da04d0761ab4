package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the Baidu Frontia SDK's application base class, which no registry serves: a plain
 * Application, so that the subclasses run; it starts no Baidu service.
 */
public class FrontiaApplication extends Application {
}
