/*
 * Three-button tip dialog whose views are resolved by resource name in the constructor, so every
 * setter works before show(). Each text setter and click setter targets one of the four cached
 * TextViews. setCancelIsGone hides or restores the cancel button.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 通用提示对话框(取消/其他/确定)
 */
public class MainDialog extends Dialog {
    private TextView mTvTip;
    private TextView mBtnCancel;
    private TextView mBtnOther;
    private TextView mBtnConfirm;

    public MainDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        // 构造时即加载布局,保证 show() 之前的设置生效
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and ids are looked up by name through XResourceUtil, so each name must exist
        // in the app's resources for its view to be found.
        setContentView(XResourceUtil.getLayoutId(context, "sp_main_dialog"));
        mTvTip = (TextView) findViewById(XResourceUtil.getId(context, "tv_main_tip"));
        mBtnCancel = (TextView) findViewById(XResourceUtil.getId(context, "btn_main_cancel"));
        mBtnOther = (TextView) findViewById(XResourceUtil.getId(context, "btn_main_other"));
        mBtnConfirm = (TextView) findViewById(XResourceUtil.getId(context, "btn_main_confirm"));
    }

    /** true: 隐藏取消按钮 */
    public void setCancelIsGone(boolean isGone) {
        // Passing false makes the button visible again, so the call can be reversed.
        mBtnCancel.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }

    public void setTipText(String text) {
        mTvTip.setText(text);
    }

    public void setCancelText(String text) {
        mBtnCancel.setText(text);
    }

    public void setOtherText(String text) {
        mBtnOther.setText(text);
    }

    public void setConfimText(String text) {
        mBtnConfirm.setText(text);
    }

    /**
     * This overload takes a View.OnClickListener, not Dialog's OnCancelListener. It binds only the
     * cancel button's click and does not fire when the dialog is cancelled by back or an outside
     * touch.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        mBtnCancel.setOnClickListener(listener);
    }

    public void setOnOhterListener(View.OnClickListener listener) {
        mBtnOther.setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        mBtnConfirm.setOnClickListener(listener);
    }
}
