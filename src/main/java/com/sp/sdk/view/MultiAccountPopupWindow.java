/*
 * Shows the stored non-deleted accounts as a dropdown, newest login first, and hands the chosen
 * Account to the listener before closing. The list is read once in the constructor, so accounts
 * saved or deleted later appear only in a new popup.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多账号下拉列表
 */
public class MultiAccountPopupWindow extends PopupWindow {
    private OnItemClickListener mListener;

    public MultiAccountPopupWindow(Context context, int width) {
        super(context);
        View view = LayoutInflater.from(context).inflate(
                XResourceUtil.getLayoutId(context, "sp_account_popup"), null);
        ListView listView = (ListView) view.findViewById(XResourceUtil.getId(context, "lv_accounts"));

        // Reads the local account database, so CommonUtil.initDaoSession must have run before
        // this.
        final List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        // names runs parallel to accounts, so a clicked position indexes the matching Account.
        List<String> names = new ArrayList<String>();
        for (Account account : accounts) {
            names.add(account.getUserName());
        }
        // Each row inflates sp_account_item and puts the name into tv_account_name.
        listView.setAdapter(new ArrayAdapter<String>(context,
                XResourceUtil.getLayoutId(context, "sp_account_item"),
                XResourceUtil.getId(context, "tv_account_name"), names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The popup is dismissed even when no listener is set.
                if (mListener != null) {
                    mListener.onItemClick(accounts.get(position));
                }
                dismiss();
            }
        });

        setContentView(view);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives touches and the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // 设置背景后点击外部才能关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /** 选中账号回调 */
    public interface OnItemClickListener {
        void onItemClick(Account account);
    }
}
