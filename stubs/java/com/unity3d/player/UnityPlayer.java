package com.unity3d.player;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity player SDK, which no registry serves. It is a player with no engine: an
 * empty view, and messages sent to the Unity scene go nowhere.
 */
public class UnityPlayer extends FrameLayout {

	private final Activity activity;

	public UnityPlayer(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
	}

	public View getView() {
		return this;
	}

	/** Ends the player, and with it the activity that shows it. */
	public void quit() {
		activity.finish();
	}
}
