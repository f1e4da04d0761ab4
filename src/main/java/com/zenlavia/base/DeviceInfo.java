/*
 * Snapshot of the device taken at construction: Build fields, screen size, telephony device ID,
 * CPU info, total memory and Wi-Fi MAC address. getZenlaviaDeviceID reduces a snapshot to one
 * identifier. It prefers the device ID, then the MAC address, then the concatenated Build fields,
 * and passes whichever it picks through aj.e. The memory and display helpers are static and work
 * without a snapshot.
 */
package com.zenlavia.base;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

import org.synebex.sv.C;
import org.synebex.sv.aj;
import org.synebex.sv.am;

public class DeviceInfo implements Serializable {
	private String model;// 手机型号
	private String version_sdk;// 手机sdk版本
	private String version_release;
	private String board;
	private String brand;
	private String CPU_ABI;
	private String CPU_ABI2;
	private String display;
	private String device;
	private String fingerprint;
	private String product;
	private String radio;
	private String raditagso;
	private long time;
	private String type;
	private String user;
	private String hardware;
	private String host;
	private String hid;
	private String displaywh = null;
	private String deviceid = null;
	private String cpuinfo = null;
	private String totalmemory = null;
	private String wifimacaddress = null;

	/**
	 * Requires a non-null context, because getDisplayWH dereferences it before the null check on
	 * the device-ID path.
	 */
	public DeviceInfo(Context context) {
		model = android.os.Build.MODEL;
		version_sdk = android.os.Build.VERSION.SDK;
		version_release = android.os.Build.VERSION.RELEASE;
		board = android.os.Build.BOARD;
		brand = android.os.Build.BRAND;
		CPU_ABI = android.os.Build.CPU_ABI;
		CPU_ABI2 = android.os.Build.CPU_ABI2;
		display = android.os.Build.DISPLAY;
		device = android.os.Build.DEVICE;
		fingerprint = android.os.Build.FINGERPRINT;
		product = android.os.Build.PRODUCT;
		radio = android.os.Build.RADIO;
		raditagso = android.os.Build.TAGS;
		time = android.os.Build.TIME;
		type = android.os.Build.TYPE;
		user = android.os.Build.USER;
		hardware = android.os.Build.HARDWARE;
		host = android.os.Build.HOST;
		hid = android.os.Build.ID;
		displaywh = getDisplayWH(context);
		String deviceId = null;
		/** 手机IMEI唯一表示Android手机 **/
		if (context != null) {
			// Without READ_PHONE_STATE, deviceid stays null, and getZenlaviaDeviceID falls back to
			// the MAC address.
			if (C.a(context, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager telephonemanage = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = telephonemanage.getDeviceId();
			} else {
				if (am.aP) {
					Log.e("lost permissioin",
							"lost----->android.permission.READ_PHONE_STATE");
				}
			}
		}
		deviceid = deviceId;
		cpuinfo = C.f();
		totalmemory = getTotalMemory(context);
		String macadd = null;
		/** 手机WiFi网卡的MAC地址 **/
		if (C.a(context, "android.permission.ACCESS_WIFI_STATE")) {
			WifiManager wifimanage = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifimanage.getConnectionInfo();
			macadd = wifiinfo.getMacAddress();
			Log.i("text", "手机macAdd:" + macadd);
		}
		wifimacaddress = macadd;
	}

	/**
	 * get the device unique code: IMEI, else WiFi MAC, else a hash of the
	 * build properties
	 */
	public static String getZenlaviaDeviceID(DeviceInfo info) {
		if (info.deviceid != null) {
			return aj.e(info.deviceid);
		} else if (info.wifimacaddress != null) {
			return aj.e(info.wifimacaddress);
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(info.model);
			sb.append(info.version_sdk);
			sb.append(info.version_release);
			sb.append(info.board);
			sb.append(info.brand);
			sb.append(info.CPU_ABI);
			sb.append(info.CPU_ABI2);
			sb.append(info.display);
			sb.append(info.device);
			sb.append(info.fingerprint);
			sb.append(info.product);
			sb.append(info.radio);
			sb.append(info.raditagso);
			sb.append(info.time);
			sb.append(info.type);
			sb.append(info.user);
			sb.append(info.hardware);
			sb.append(info.host);
			sb.append(info.hid);
			return aj.e(sb.toString());
		}
	}

	// 获取系统总内存
	public static String getTotalMemory(Context context) {
		// The first line of /proc/meminfo normally reads like "MemTotal: 2048000 kB". Splitting on
		// whitespace gives 2048000 kilobytes at index 1, which is multiplied as a long by 1024 to
		// 2097152000 bytes before formatting. An IOException leaves the value at 0, so 0 bytes are
		// formatted.
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;

		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			arrayOfString = str2.split("\\s+");
			if (arrayOfString.length > 0) {
				initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
				localBufferedReader.close();
			}

		} catch (IOException e) {
		}
		return Formatter.formatFileSize(context, initial_memory);// Byte转换为KB或者MB，内存大小规格化
	}

	// 获取当前可用内存大小
	public static String getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
	}

	/**
	 * Reads the default display's width and height on each call and joins them with an asterisk,
	 * width first.
	 */
	public static String getDisplayWH(Context context) {
		int main_screenWidth;// 手机屏幕的宽度
		int main_screenHeigh;// 手机屏幕的高度
		WindowManager main_wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		main_screenWidth = main_wm.getDefaultDisplay().getWidth();
		main_screenHeigh = main_wm.getDefaultDisplay().getHeight();
		// 返回手机的分辨率如"800*600"
		return main_screenWidth + "*" + main_screenHeigh;
	}

}
