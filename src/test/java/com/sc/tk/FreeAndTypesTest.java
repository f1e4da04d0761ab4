package com.sc.tk;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bank app's lists besides 推荐's own: 明日限免, a type's banks (分类) and 搜索. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class FreeAndTypesTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	private static Launcher start() throws Exception {
		Launcher app = new Launcher();
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.Splash"), 8000);
		app.click("开始使用", 3000);
		app.click("确定", 3000);
		return app;
	}

	private static boolean rows(Launcher app, int id, int count) {
		ListView list = (ListView) app.current().findViewById(id);
		return list != null && list.isShown() && list.getChildCount() == count;
	}

	@Test
	public void tomorrowsFreeBanksAreListed() throws Exception {
		Launcher app = start();
		Screens.waitFor(() -> app.click("明日限免 >", 3000));
		Screens.waitFor(() -> app.texts().contains("明日限免：考研政治题库") && rows(app, R.id.listView, 1));
	}

	@Test
	public void typeListsItsBanks() throws Exception {
		Launcher app = start();
		app.click("分类", 3000);
		Screens.waitFor(() -> app.click("考研(1)", 3000));
		Screens.waitFor(() -> app.seek(R.id.tiku_sec_group_iv) != null);
		app.tap(app.seek(R.id.tiku_sec_group_iv), 2000); // the type's group opens
		app.click("考研政治", 3000);
		Screens.waitFor(() -> app.texts().contains("[3D题库]考研政治题库[免费下载]"));
	}

	@Test
	public void searchTabFindsABankByName() throws Exception {
		Launcher app = start();
		app.click("搜索", 3000);
		EditText word = (EditText) app.find(R.id.edittext1);
		word.setText("会计");
		// the keyboard's action key, as the field hears it
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Screens.waitFor(() -> app.texts().contains("[3D题库]会计从业题库[免费下载]"));
	}
}
