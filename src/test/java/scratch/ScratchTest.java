package scratch;

import android.content.Intent;
import android.widget.GridView;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alrovia.testing.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ScratchTest {
	@Test
	public void grid() throws Exception {
		ShadowLog.stream = System.out;
		Launcher.grantPermissions();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) System.out.println("SCR row " + c.getString(c.getColumnIndex("_data")) + " " + new java.io.File(c.getString(c.getColumnIndex("_data"))).exists() + " " + c.getString(c.getColumnIndex("mime_type")));
		Launcher l = new Launcher();
		l.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.alrovia.hudong.MultipleCameraActivity"), 3000);
		GridView g = (GridView) l.current().findViewById(com.alrovia.R.id.tablegrid);
		System.out.println("SCR grid " + g.getAdapter().getCount() + " texts " + l.texts());
	}
}
