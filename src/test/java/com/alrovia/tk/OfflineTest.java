package com.alrovia.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.view.OffLinePaperActivity;
import com.alrovia.tk.view.OffSearchPaperActivity;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * On Wi-Fi, opening a bank to do it downloads it (the stand-in builds its question database);
 * with the network gone, the bank opens from my downloads, 试题搜索 finds a question in the
 * downloaded questions and opens it, and a paper is done from them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class OfflineTest {

	@Test
	public void downloadedBankIsDoneOffline() throws Exception {
		StubServer.start();
		Banks.device();
		Application context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Launcher app = new Launcher();
		Banks.signIn(app, "tkoffline24", "tkoffline24");
		Banks.openFromHome(app, "考研政治题库");
		app.click("立即做题", 10000); // DownloadReceiver starts DownLoadService, which the device runs
		Banks.waitFor(app, () -> "3".equals(bank(context).getDownloadState()));

		shadowOf(cm).setActiveNetworkInfo(null);
		OpenActivityUtils.openDoTk(app.current(), bank(context)); // as my downloads opens a finished bank
		app.follow(5000);
		assertEquals(OffDoTiKu1Activity.class, app.current().getClass());
		Banks.waitFor(app, () -> app.click("试题搜索", 3000));
		final QuestionSearchActivity search = (QuestionSearchActivity) app.current();
		((EditText) search.findViewById(R.id.searchText)).setText("毛泽东");
		app.tap(app.seek(R.id.search), 3000);
		Banks.waitFor(app, () -> app.texts().contains("共搜索到1道试题"));
		Banks.tap(app, "毛泽东思想活的灵魂之一是");
		Banks.waitFor(app, () -> app.current() instanceof OffSearchPaperActivity);
		app.current().finish();
		search.finish();
		app.follow(2000);
		Banks.waitFor(app, () -> Banks.tap(app, "2023年考研政治真题"));
		Banks.waitFor(app, () -> app.texts().contains("练习模式  0/3"));
		Banks.tap(app, "练习模式");
		Banks.waitFor(app, () -> app.current() instanceof OffLinePaperActivity && app.texts().contains("1/3"));
		assertTrue(Banks.page(app).contains(">B． 理论和实践的关系问题</li>"));
		assertEquals("A", Banks.answer(app, "A"));
	}

	private static OffLineTikuBean bank(Context context) {
		return DownloadTikuHelper.getInstance(context).querryBean("901", SharedUtil.getTkUserId(context));
	}
}
