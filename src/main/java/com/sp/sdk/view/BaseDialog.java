/*
 * Base for SDK dialogs. onCreate calls four subclass hooks in a fixed order (layout, view lookup,
 * listeners, logic), then sizes the window to a share of the screen width.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * SDK 对话框基类
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    /** 对话框宽度占屏幕宽度的比例 */
    private final float mWidthRatio;

    public BaseDialog(Context context, float widthRatio) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.mWidthRatio = widthRatio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, which is why it comes before loadLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadLayout();
        findViewById();
        setListener();
        processLogic();
        // 按比例设置窗口宽度,高度自适应
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Example: a screen 1080 pixels wide with ratio 0.8 gives a width of 864 pixels, with
            // the height following the content.
            window.setLayout((int) (dm.widthPixels * mWidthRatio),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /** 加载布局 */
    protected abstract void loadLayout();

    /** 查找控件 */
    protected abstract void findViewById();

    /** 设置监听 */
    protected abstract void setListener();

    /** 处理业务逻辑 */
    protected abstract void processLogic();
}
