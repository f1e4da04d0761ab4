package com.alrovia.tk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store of downloaded offline question banks: the helper's reads and writes go through the
 * manifest's DownloadProvider, per user, with the unregistered user ("0") as the fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {

	private static OffLineTikuBean bank(String id, String user) {
		OffLineTikuBean bean = new OffLineTikuBean();
		bean.setQuestionID(id);
		bean.setQuestionName("题库" + id);
		bean.setUserID(user);
		return bean;
	}

	@Test
	public void downloadedBankIsFoundForItsUserUntilRemoved() {
		DownloadTikuHelper helper = DownloadTikuHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.insertTiku(bank("31", "u7"));
		assertTrue(helper.isOfflineTikuExit(bank("31", null), "u7"));
		assertFalse(helper.isOfflineTikuExit(bank("31", null), "u8"));
		assertEquals("题库31", helper.checkTikuDown("31", "u7").getQuestionName());
		assertNull(helper.checkTikuDown("31", "u8"));

		helper.remove(bank("31", "u7"));
		assertFalse(helper.isOfflineTikuExit(bank("31", null), "u7"));
	}

	@Test
	public void aRowsUriDeletesThatRowOnly() {
		DownloadTikuHelper helper = DownloadTikuHelper.getInstance(RuntimeEnvironment.getApplication());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		helper.insertTiku(bank("33", "u7"));
		ContentValues values = new ContentValues();
		values.put("questionID", "34");
		values.put("userID", "u7");
		Uri row = resolver.insert(Uri.parse("content://com.alrovia.tk.download.DownloadProvider/offLine_tiku"), values);
		assertEquals(1, resolver.delete(row, null, null));
		assertTrue(helper.isOfflineTikuExit(bank("33", null), "u7"));
		assertFalse(helper.isOfflineTikuExit(bank("34", null), "u7"));
	}

	@Test
	public void unregisteredUsersBankIsTheFallback() {
		DownloadTikuHelper helper = DownloadTikuHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.insertTiku(bank("32", "0"));
		assertEquals("32", helper.checkTikuDown("32", "u9").getQuestionID());
	}
}
