/*
 * Keeps one shared FloatManager holding the floating view and the latest non-null context passed
 * to getInstance, and removes that view from the window manager.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * 浮标管理
 */
public class FloatManager {
    private static FloatManager sInstance;
    private Context mContext;
    /** 浮标视图 */
    private View mFloatView;

    private FloatManager(Context context) {
        this.mContext = context;
    }

    public static synchronized FloatManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FloatManager(context);
        } else if (context != null) {
            sInstance.mContext = context;
        }
        return sInstance;
    }

    /** 移除浮标 */
    public void removeView() {
        // Removal is skipped when there is no view or the view is not attached. The reference is
        // cleared either way.
        if (mFloatView != null && mFloatView.getParent() != null && mContext != null) {
            WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            manager.removeView(mFloatView);
        }
        mFloatView = null;
    }
}
