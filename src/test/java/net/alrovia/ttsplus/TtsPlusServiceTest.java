package net.alrovia.ttsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import net.alrovia.ttsplus.aidl.ITtsPlusService;

/**
 * The reader's text-to-speech service, bound the way the reader binds it: it reads a text with
 * the speech engine and tells the reader when the text is done, so the reader goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsPlusServiceTest {

	@Test
	public void readsTextAndTellsWhenDone() throws Exception {
		Intent intent = new Intent("net.alrovia.ttsplus.openTtsPlusService");
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		TtsPlusService service = Robolectric.buildService(TtsPlusService.class, intent).create().get();
		ITtsPlusService tts = ITtsPlusService.Stub.asInterface(service.onBind(intent));
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);

		tts.setVolume(7);
		tts.startSpeaking("第一段");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("第一段", engine.getLastSpokenText());
		assertEquals(7 / 9f, ShadowTextToSpeech.getLastParams().getFloat("volume"), 0.001f);
		// the engine reads the text to its end
		assertFalse(tts.isSpeaking());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.alrovia.hashmisc", last.getAction());
		assertEquals("action_code_tts_finished", last.getStringExtra("hashmisc"));
	}
}
