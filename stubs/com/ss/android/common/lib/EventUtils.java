/*
 * Stand-in for the ad-analytics SDK's event reporter, which no registry serves.
 * Not that SDK: it keeps and logs the last events so that a run can see them.
 */
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
    /** the last purchase: "success amount" */
    public static volatile String lastPurchase;
    /** the last register: "method success" */
    public static volatile String lastRegister;

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        lastPurchase = isSuccess + " " + currencyAmount;
        Log.i("EventUtils", "purchase " + lastPurchase);
    }

    public static void setRegister(String method, boolean isSuccess) {
        lastRegister = method + " " + isSuccess;
        Log.i("EventUtils", "register " + lastRegister);
    }
}
