/*
 * Mutable holder pairing an OSGi Bundle with an AppModel, an app id string and an integer status
 * that starts at zero.
 */
package com.alrovia.bean;

import com.zenlavia.CloudService.Model.AppModel;

import org.osgi.framework.Bundle;

public class BundleStutes {
	public Bundle b=null;
	public AppModel ab=null;
	public String appid=null;//传入的APPID
	public int updatastutes=0;
}
