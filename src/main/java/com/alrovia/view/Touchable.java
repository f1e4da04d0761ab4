package com.alrovia.view;

/** 提供可以设置View是否接受触摸消息的接口 */
public interface Touchable {

    /** Set if the view can receive the touch events. */
    public void setTouchable(boolean touchable);

}
