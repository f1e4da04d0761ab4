/*
 * Base for IMSI readers that share one lazily created singleton and an ordered, duplicate-free
 * result set. Subclasses fill that set through addResult in readSubscriberIds and answer
 * isMultiSimEnabled. getImsiList records the main IMSI first, then the subclass IDs, then pads
 * multi-SIM devices to two entries. queryImsiList records only the subclass IDs and falls back to
 * the main IMSI when there are none. Both methods clear the set first, so results never carry over
 * between calls.
 */
package com.unicom.wounipaysms.dualsimutils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashSet;

/**
 * 单卡读取IMSI，双卡读取IMSI,多模读取IMSI 实例化双卡读取实例  注意：不一定是双卡，若是双卡，则IMSI缓存列表有两条记录
 */
public abstract class SimInfoProvider {
	/**
	 * Created on the first getInstance call. Every later call returns this same object, whatever
	 * model it passes.
	 */
	private static SimInfoProvider instance;
	public static final String tag = "b";
	public static String secondImsiPlaceholder = "NO_SECOND_IMSI";
	public static String mainImsiPlaceholder = "NO_MAIN_IMSI";
	public static String imsiPlaceholder = "NO_IMSI";

	/**
	 * Insertion order is kept. For example, if the main IMSI "A" is recorded and a slot also
	 * returns "A", getImsiList yields "A" once, at index 0.
	 */
	protected LinkedHashSet<String> results = new LinkedHashSet<String>();

	protected SimInfoProvider() {
	}

	public static SimInfoProvider getInstance(String model) {
		if (instance == null) {
			instance = SimManagerFectory.createSimManager(model);
		}
		return instance;
	}

	/**
	 * 记录一个IMSI，空值不收录
	 * 
	 * @param imsiId
	 */
	protected final void addResult(String imsiId) {
		if (imsiId != null) {
			results.add(imsiId);
		}
	}

	public final String[] getImsiList(Context context) {
		// 清空结果，先记录主卡IMSI
		results.clear();
		String main = getMainImsi(context);
		// The main IMSI is added before the subclass read so that it is always the first element
		// of the returned array.
		results.add(main);
		applyFallback(context);
		String[] result = new String[results.size()];
		Object[] objects = results.toArray();
		for (int i = 0; i < objects.length; i++) {
			result[i] = objects[i].toString();
		}
		return result;
	}

	public final String[] queryImsiList(Context context) {
		results.clear();
		try {
			// The return code is ignored here. Only whether any ID was recorded decides the
			// fallback below.
			readSubscriberIds(context);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// 按卡槽读取失败时，退回记录主卡IMSI
		if (results.isEmpty()) {
			try {
				results.add(getMainImsi(context));
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		String[] result = new String[results.size()];
		Object[] objects = results.toArray();
		for (int i = 0; i < objects.length; i++) {
			result[i] = objects[i].toString();
		}
		return result;
	}

	private final void applyFallback(Context context) {
		// Codes used: 0 means the read succeeded, -2 means no suitable method was found, and -4
		// means the reflective call failed. The value stays -1 on ClassNotFoundException or
		// NullPointerException.
		int ret = -1;
		try {
			ret = readSubscriberIds(context);
		} catch (InvocationTargetException e) {
			ret = -4;
		} catch (IllegalAccessException e) {
			ret = -4;
		} catch (ClassNotFoundException e) {

		} catch (NoSuchMethodException e) {
			ret = -2;
		} catch (NullPointerException e) {

		}

		/*
		 * 读取成功但IMSI少于两个，而设备是多卡时，用占位符补齐另一张卡的IMSI
		 */
		if (ret == 0 && checkMultiSim(context)) {
			if (results.size() < 2) {
				addResult(imsiPlaceholder);
			}
		}
	}

	public final boolean checkMultiSim(Context context) {
		boolean isMulti = false;
		try {
			// Any reflection failure, or a NullPointerException such as one from unboxing a null
			// Boolean, yields false.
			isMulti = isMultiSimEnabled(context);
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchMethodException e) {
		} catch (NullPointerException e) {
		}
		return isMulti;
	}

	public final String getMainImsi(Context context) {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String id = mgr.getSubscriberId();
		// mainImsiPlaceholder is used here rather than imsiPlaceholder, so a missing main IMSI can
		// be told apart from an empty secondary slot.
		if (id == null) {
			id = mainImsiPlaceholder;
		}
		return id;
	}

	/**
	 * Returns the _id of the siminfo row whose sim_id equals simId. It returns -1 when no row
	 * matches or the cursor is null, and the finally block closes the cursor on every path.
	 */
	public int getSimRowId(Context context, int simId) {
		Uri uri = Uri.parse("content://telephony/siminfo");
		Cursor cursor = null;
		ContentResolver resolver = context.getApplicationContext().getContentResolver();
		int rowId = -1;
		try {
			cursor = resolver.query(uri, new String[] { "_id", "sim_id" }, "sim_id = ?", new String[] { String.valueOf(simId) }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					rowId = cursor.getInt(cursor.getColumnIndex("_id"));
					return rowId;
				}
				return rowId;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rowId;
	}

	protected abstract int readSubscriberIds(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

	protected abstract boolean isMultiSimEnabled(Context context) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
