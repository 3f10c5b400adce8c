/*
 * Scrolls single-line text sideways by moving its scroll offset in small steps. run is one step
 * and reposts itself every STEP milliseconds while mIsScrolling is true. startScrollShow cancels
 * any pending step, resets the offset and circle count, and reports the start to the listener.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动公告文字
 */
public class MarqueeTextView extends TextView implements Runnable {
    /** 每步间隔(毫秒) */
    private static final int STEP = 50;
    /** 滚动圈数 */
    private int mCircleTimes = 1;
    /** 速度(像素/秒) */
    private int mSpeed = 80;
    private int mCurrentCircle;
    private float mOffsetX;
    private boolean mIsScrolling;
    private MarqueeScrollListener mListener;

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 单行,不省略
        setSingleLine(true);
        setEllipsize(null);
    }

    public void setMarqueeScrollListener(MarqueeScrollListener listener) {
        this.mListener = listener;
    }

    public void setCircleTimes(int circleTimes) {
        this.mCircleTimes = circleTimes;
    }

    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    /** 开始滚动 */
    public void startScrollShow() {
        removeCallbacks(this);
        mCurrentCircle = 0;
        mOffsetX = 0;
        scrollTo(0, 0);
        mIsScrolling = true;
        if (mListener != null) {
            mListener.onScrollStatus(true);
        }
    }

    /** 滚动一步 */
    @Override
    public void run() {
        if (!mIsScrolling) {
            return;
        }
        // Pixels moved per step: the default 80 px/s times 50 ms gives 4 px.
        mOffsetX += mSpeed * STEP / 1000f;
        // Measured on every step, so a text change moves where the current circle ends.
        float textWidth = getPaint().measureText(getText().toString());
        if (mOffsetX >= textWidth) {
            // 一圈结束
            mCurrentCircle++;
            if (mCurrentCircle >= mCircleTimes) {
                mIsScrolling = false;
                if (mListener != null) {
                    mListener.onScrollStatus(false);
                }
                return;
            }
            // 下一圈从右边开始
            mOffsetX = -getWidth();
        }
        scrollTo((int) mOffsetX, 0);
        postDelayed(this, STEP);
    }

    /** 滚动状态回调 */
    public interface MarqueeScrollListener {
        void onScrollStatus(boolean isStart);
    }
}
