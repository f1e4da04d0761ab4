package com.alrovia.animationview;

/**
 * 爆炸效果(ExplosionField)的动画: 碎片飞散淡出所用的时长, 调用者据此等爆炸结束
 */
public class ExplosionAnimator {
    /** 一次爆炸的时长(毫秒) */
    public static final long DEFAULT_DURATION = 1024;
}
