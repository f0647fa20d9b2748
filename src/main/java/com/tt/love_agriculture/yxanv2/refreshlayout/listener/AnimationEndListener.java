/*
 * Callback contract that is invoked once an animation has finished.
 */
package com.tt.love_agriculture.yxanv2.refreshlayout.listener;

public interface AnimationEndListener {
    /**
     * 动画结束
     */
     void onAnimationEnd();
}
