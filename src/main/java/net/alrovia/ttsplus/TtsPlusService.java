package net.alrovia.ttsplus;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import net.alrovia.ttsplus.aidl.ITtsPlusService;

/**
 * The app's own text-to-speech service, which the reader binds with the action
 * "net.alrovia.ttsplus.openTtsPlusService" within this app's package. It reads text with the
 * platform's speech engine and tells the reader how a text ended by the broadcast
 * "com.alrovia.hashmisc" (extra "hashmisc"): "action_code_tts_finished" when it was read to its
 * end, "action_code_tts_again" when the engine failed on it (the reader tries again), and
 * "action_code_tts_boot_error" (with "hashmisc_data2" the engine's status and "hashmisc_data" a
 * message) when the engine cannot start. Volume runs from 0 to 9; gender "0" is a female voice,
 * "1" a male one (a lower pitch).
 */
public class TtsPlusService extends Service {

	private static final String ACTION = "com.alrovia.hashmisc";
	private static final String UTTERANCE = "ttsplus";
	private static final int MAX_VOLUME = 9;

	private TextToSpeech tts;
	private boolean ready;
	private volatile boolean speaking;
	private boolean paused;
	private String text;
	private int volume = 5;
	private String gender = "0";

	private final ITtsPlusService.Stub binder = new ITtsPlusService.Stub() {
		@Override
		public void startSpeaking(String t) {
			text = t;
			paused = false;
			speak();
		}

		@Override
		public void pauseSpeaking() {
			if (speaking) {
				paused = true;
				speaking = false;
				tts.stop();
			}
		}

		@Override
		public void resumeSpeaking() {
			if (paused) {
				paused = false;
				speak();
			}
		}

		@Override
		public void cancelSpeaking() {
			paused = false;
			speaking = false;
			text = null;
			tts.stop();
		}

		@Override
		public boolean isSpeaking() {
			return speaking;
		}

		@Override
		public boolean isPause() {
			return paused;
		}

		@Override
		public void setVolume(int v) {
			volume = Math.max(0, Math.min(MAX_VOLUME, v));
		}

		@Override
		public String getVolume() {
			return String.valueOf(volume);
		}

		@Override
		public void setGender(String g) {
			gender = "1".equals(g) ? "1" : "0";
			tts.setPitch("1".equals(gender) ? 0.8f : 1.2f);
		}

		@Override
		public String getGender() {
			return gender;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				ready = status == TextToSpeech.SUCCESS;
				if (!ready) {
					Intent i = new Intent(ACTION);
					i.putExtra("hashmisc", "action_code_tts_boot_error");
					i.putExtra("hashmisc_data2", status);
					i.putExtra("hashmisc_data", "speech engine not available");
					sendBroadcast(i);
				} else if (text != null && speaking) {
					speak();
				}
			}
		});
		tts.setPitch(1.2f);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				speaking = false;
				tell("action_code_tts_finished");
			}

			@Override
			public void onError(String utteranceId) {
				speaking = false;
				tell("action_code_tts_again");
			}
		});
	}

	private void speak() {
		speaking = true;
		if (!ready || text == null) {
			return;
		}
		Bundle params = new Bundle();
		params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume / (float) MAX_VOLUME);
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, UTTERANCE);
	}

	private void tell(String code) {
		Intent i = new Intent(ACTION);
		i.putExtra("hashmisc", code);
		sendBroadcast(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		tts.shutdown();
		super.onDestroy();
	}
}
