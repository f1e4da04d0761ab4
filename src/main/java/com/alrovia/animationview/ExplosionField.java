package com.alrovia.animationview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 爆炸效果: 盖在整个窗口上的透明层。explode(view)把view的画面碎成小方块向四周飞散淡出,
 * 同时view本身缩小、变透明(之后由调用者复原)。
 */
public class ExplosionField extends View {
    private static final long DURATION = ExplosionAnimator.DEFAULT_DURATION;
    private static final int PARTICLE_GRID = 15;

    private final List<Explosion> mExplosions = new ArrayList<Explosion>();
    private final int[] mLocation = new int[2];
    private final Paint mPaint = new Paint();
    private final Random mRandom = new Random();

    public ExplosionField(Context context) {
        super(context);
    }

    public ExplosionField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 创建一个爆炸层, 铺满activity的窗口
     */
    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(final View view) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        getLocationOnScreen(mLocation);
        r.offset(-mLocation[0], -mLocation[1]);
        Bitmap bitmap = snapshot(view);
        if (bitmap != null) {
            explode(bitmap, r);
        }
        view.animate().setDuration(150).setStartDelay(100).scaleX(0f).scaleY(0f).alpha(0f).start();
    }

    private static Bitmap snapshot(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void explode(Bitmap bitmap, Rect bound) {
        final Explosion explosion = new Explosion();
        float cx = bound.exactCenterX();
        float cy = bound.exactCenterY();
        float size = Math.max(1f, Math.min(bound.width(), bound.height()) / (float) PARTICLE_GRID);
        for (int i = 0; i < PARTICLE_GRID; i++) {
            for (int j = 0; j < PARTICLE_GRID; j++) {
                int px = bitmap.getWidth() * i / PARTICLE_GRID;
                int py = bitmap.getHeight() * j / PARTICLE_GRID;
                Particle p = new Particle();
                p.color = bitmap.getPixel(Math.min(px, bitmap.getWidth() - 1), Math.min(py, bitmap.getHeight() - 1));
                p.x0 = bound.left + bound.width() * i / (float) PARTICLE_GRID;
                p.y0 = bound.top + bound.height() * j / (float) PARTICLE_GRID;
                double angle = Math.atan2(p.y0 - cy, p.x0 - cx) + (mRandom.nextFloat() - 0.5f);
                float distance = (0.5f + mRandom.nextFloat()) * Math.max(bound.width(), bound.height());
                p.dx = (float) Math.cos(angle) * distance;
                p.dy = (float) Math.sin(angle) * distance;
                p.size = size;
                explosion.particles.add(p);
            }
        }
        mExplosions.add(explosion);
        explosion.animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        explosion.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                explosion.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        explosion.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mExplosions.remove(explosion);
                invalidate();
            }
        });
        explosion.animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Explosion e : mExplosions) {
            float t = e.progress;
            int alpha = (int) (255 * (1f - t));
            for (Particle p : e.particles) {
                mPaint.setColor(p.color);
                mPaint.setAlpha(Math.min(alpha, android.graphics.Color.alpha(p.color)));
                float x = p.x0 + p.dx * t;
                float y = p.y0 + p.dy * t;
                float s = p.size * (1f - t * 0.5f);
                canvas.drawRect(x, y, x + s, y + s, mPaint);
            }
        }
    }

    private static class Explosion {
        final List<Particle> particles = new ArrayList<Particle>();
        ValueAnimator animator;
        float progress;
    }

    private static class Particle {
        int color;
        float x0, y0, dx, dy, size;
    }
}
