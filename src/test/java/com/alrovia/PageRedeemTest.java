package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A page's sign-in and what a signed-in user redeems there: the page hands the user to the app
 * (loginSuccess); the code printed in a paper book (getOldBook) gives its e-book and opens the
 * user's books; a package's page, once claimed, says so (getPackageSuccess).
 */
@RunWith(RobolectricTestRunner.class)
public class PageRedeemTest {

	@Test
	public void thePageSignsTheUserIn() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(page).loginSuccess("50002", "考研人", "1002", "c0a8e1f4-0002-4b7e-9d10-5e2a1c3b0002", "70002", "", "");
		assertEquals("50002", SharedUtil.getFriendId(page));
		assertEquals("c0a8e1f4-0002-4b7e-9d10-5e2a1c3b0002", SharedUtil.getUserKey(page));
		assertEquals("70002", SharedUtil.getTkUserId(page));
		assertFalse(SharedUtil.getTourist(page));
	}

	@Test
	public void aBooksCodeGivesItsEbook() throws Exception {
		StubServer.start();
		StorePath.read("/__stub__/reset");
		StorePath.signIn("50002", "1002", "70002", "c0a8e1f4-0002-4b7e-9d10-5e2a1c3b0002");
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(page).getOldBook("", "2003", "1", "KJ2003B", "0");
		StorePath.waitFor(() -> page.isFinishing());
		assertEquals("兑换成功，《会计基础一本通》已放入书架", ShadowToast.getTextOfLatestToast());
		Intent books = shadowOf(page).getNextStartedActivity();
		assertEquals(DownloadActivity_V2.class.getName(), books.getComponent().getClassName());
		assertTrue(books.getBooleanExtra("reflesh", false));
		JSONArray orders = new JSONArray(StorePath.read("/__stub__/core/orders?userId=50002"));
		boolean given = false;
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			given |= o.getInt("productId") == 2003 && "paid".equals(o.getString("state")) && "KJ2003B".equals(o.optString("code"));
		}
		assertTrue(given);
	}

	@Test
	public void aClaimedPackageOpensTheBooks() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(page).getPackageSuccess();
		assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadActivity_V2.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}
}
