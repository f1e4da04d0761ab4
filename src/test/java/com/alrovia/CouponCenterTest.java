package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The coupon centre as the "我的" page opens it, for a signed-in user: it lists the coupons that
 * can be claimed now, and claiming one turns its button into "use".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class CouponCenterTest {

	@Test
	public void signedInUserClaimsACoupon() throws Exception {
		StubServer.start();
		// the server's data as in its files: user 50003 holds no coupon yet
		new java.net.URL("http://127.0.0.1/__stub__/reset").openStream().close();
		// signed in as the login screen leaves it
		android.content.Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50003");
		SharedUtil.setUserKey(app, "key50003");
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "我的");
		assertTrue(launcher.click("优惠券中心", 15000));
		CouponCenterActivity page = (CouponCenterActivity) launcher.current();

		assertTrue(launcher.texts().contains("满减券[满30元可用]"));
		RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_list);
		TextView first = (TextView) list.getChildAt(0).findViewById(R.id.tv_get);
		assertEquals("立\n即\n领\n取", first.getText().toString());

		first.performClick();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !((TextView) list.getChildAt(0).findViewById(R.id.tv_get))
				.getText().toString().equals("立\n即\n使\n用")) {
			launcher.follow(500);
		}
		assertEquals("立\n即\n使\n用", ((TextView) list.getChildAt(0).findViewById(R.id.tv_get)).getText().toString());
	}
}
