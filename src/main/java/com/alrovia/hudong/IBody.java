/*
 * Contract for a movable body: step it, test for collision, and draw it.
 */
package com.alrovia.hudong;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface IBody {
	interface BodyCollisionListener {
		void onCollision(IBody body);
	}

	void go();

	boolean isCollision();

	void draw(Canvas canvas, Paint paint);

}
