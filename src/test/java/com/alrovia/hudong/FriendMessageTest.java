package com.alrovia.hudong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The friend messages page lists the requests sent to the signed-in user; agreeing to an open one
 * marks it agreed.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendMessageTest {

	private static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void openRequestIsAgreed() throws Exception {
		StubServer.start();
		new java.net.URL("http://127.0.0.1/__stub__/reset").openStream().close();
		SharedUtil.setFriendId(RuntimeEnvironment.getApplication(), "50001");
		Activity page = Robolectric.buildActivity(FriendMessageActivity.class).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.messagelist_view);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		MessageAdapter adapter = (MessageAdapter) list.getAdapter();
		View row = adapter.getView(0, null, list);
		assertEquals("考研人", ((TextView) row.findViewById(R.id.tv_msg_name)).getText().toString());
		row.findViewById(R.id.btn_msg_agree).performClick();
		waitFor(() -> adapter.getItem(0).getMessageState() == 1);

		View after = adapter.getView(0, null, list);
		assertEquals(View.GONE, after.findViewById(R.id.ll_msg_handle).getVisibility());
		assertEquals("已同意", ((TextView) after.findViewById(R.id.tv_msg_state)).getText().toString());
	}
}
