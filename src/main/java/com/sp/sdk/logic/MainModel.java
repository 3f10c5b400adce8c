/*
 * Sends the SDK's server requests for device activation, remote config, login verification, pay
 * switches, channel and web payments, role reporting and purchase reporting, and drives an update
 * download-and-install flow. Each request method builds a ParamsGenerate and encodes it with
 * getHttpParams for one Constant action. It then posts the encoded string as the single "data"
 * form field to getPrefixURL(Constant.BASE_URL) through the shared OkHttp instance. Responses
 * arrive asynchronously and are written into the MasterAPI singleton, preferences or caller
 * callbacks. requestConfig can lead on to requestVersionInfo, then downApk, then downSuccess, and
 * each step casts the Context to Activity, so an Activity must be passed there.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.ss.android.common.lib.EventUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so any instance behaves the same and calls can be made on separate instances;
 * all shared results go through MasterAPI.getInstance() or preferences.
 */
public class MainModel {


    /**
     * 激活请求
     * @param mActivity
     */
    public void active(Context mActivity){
        // The "data_active" preference defaults to false. It is set only after a successful
        // response, so a failed or unanswered request is retried on the next call, and once it
        // succeeds the method returns here without any network call.
        boolean isActive = XPreferenceUtil.getPreference(mActivity,"data_active",false);
        if (isActive) return;
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        String  data = generate.getHttpParams(Constant.DEVICE_ACTIVE,1);
        OkHttpParams params = new OkHttpParams();
        params.put("data",data);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object result) {
                try {
                    // Writing the flag inside onSuccess ties "activated" to a server reply, not to
                    // the request being sent.
                    XPreferenceUtil.savePreference(mActivity,"data_active",true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * 请求配置
     * @param mActivity
     */
    public void requestConfig(Context mActivity){
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        // An empty "ver" is always sent, so the server cannot tell which config version the client
        // already has.
        generate.put("ver","");
        String  data = generate.getHttpParams(Constant.SDK_CONFIG,0);
        OkHttpParams params = new OkHttpParams();
        params.put("data",data);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object result) {
                try {
                    JSONObject object = new JSONObject(resultStr);
                    JSONObject config = object.getJSONObject("config");
                    // A missing "login_swift" gives an empty string from optString, and the parse
                    // below throws and is swallowed. Missing or non-numeric values therefore leave
                    // loginTime at 0; for example "3" gives 3 and "abc" gives 0.
                    String loginSysTime = config.optString("login_swift");
                    int loginTime = 0;
                    try {
                        loginTime = Integer.parseInt(loginSysTime);
                    } catch (NumberFormatException e) {
                    }
                    // buoy is overwritten only when the server sends a non-empty value, so an
                    // absent key keeps whatever MasterAPI already holds.
                    if (!TextUtils.isEmpty(config.optString("buoy"))) {
                        MasterAPI.getInstance().buoy = Integer.parseInt(config.optString("buoy"));
                    }
                    // The server's "native" value is honoured only when H5 is supported; otherwise
                    // nativeStatus is forced to 1 whatever the server says.
                    if (MasterAPI.getInstance().isSupportH5()) {
                        if (!TextUtils.isEmpty(config.optString("native"))) {
                            MasterAPI.getInstance().nativeStatus = Integer.parseInt(config.optString("native"));

                        }
                    } else {
                        MasterAPI.getInstance().nativeStatus = 0x01;
                    }
                    // Builds one file per game id; for example game id 100 gives BASE_FILE_PATH +
                    // "/sp_100_login_sys.json".
                    String paths = FileManagerUtils.BASE_FILE_PATH + "/" +
                            "sp" + "_"
                            + MasterAPI.getInstance().getGameParams().getGameId() + "_"
                            + "login_sys" + ".json";
                    boolean isExist = FileManagerUtils.exists(paths);
                    // The file is written only when it does not exist yet, so the first config
                    // response's login value sticks across later launches. mLoginSys is assigned
                    // only in this branch, so later responses do not update it.
                    if (!isExist) {
                        JSONObject localObject = new JSONObject();
                        localObject.put("status", loginTime);
                        localObject.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        MasterAPI.getInstance().mLoginSys = loginTime;
                        FileManagerUtils.writeFile(paths, localObject.toString());
                    }
                    // The download check shows dialogs, so it is posted to the UI thread. The
                    // Context must be an Activity here or the cast fails.
                    String downUrl = config.optString("download_url");
                    if (!TextUtils.isEmpty(downUrl)) {
                        ((Activity) mActivity).runOnUiThread(() -> requestVersionInfo(mActivity,downUrl));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * 三方支付处理
     * @param mActivity
     * @param gameData
     * @param uid
     * @param price
     * @param extra
     */
    public void thirdPay(Context mActivity, GameData gameData, String uid, String price, String extra) {
        // Uses the two-argument ParamsGenerate constructor with false, unlike the other request
        // methods.
        ParamsGenerate generate = new ParamsGenerate(mActivity,false);
        generate.put("username",uid);
        generate.put("_sid",gameData.getServerid());
        generate.put("amount", price);
        generate.put("extra", extra);
        generate.put("sdk", MasterAPI.SDK_VERSION);
        generate.put("plf", 3);
        // Sends the device identifier returned by XDevicesUtil.getIMEI as device_info.
        generate.put("device_info", XDevicesUtil.getIMEI(mActivity));
        generate.put("mch_app_name", CommonUtil.getAppName(mActivity));
        generate.put("mch_app_id", mActivity.getPackageName());
        // No HTTP call is made here. The encoded parameters are wrapped as {"data": ...} and
        // handed with the URL to the web view activity.
        String data = generate.getHttpParams(Constant.PAY_SUBMIT,0);
        try {
            JSONObject object = new JSONObject();
            object.put("data",data);
            String url = generate.getPrefixURL(Constant.BASE_URL);
            XCommUtil.startWebViewActivity(mActivity,
                    url,
                    object.toString(),
                    "spsdk",1, SPWebviewActivity.class);
        } catch (Exception e) {
            // Any failure while building or launching is only printed, so the caller gets no
            // signal that the payment page did not open.
            e.printStackTrace();
        }
    }


    /**
     * 查询是否支付
     * @param mActivity
     */
    public void queryPayStatus(Context mActivity) {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        String  data = generate.getHttpParams(Constant.PAY_STATUS_QUERY,1);
        OkHttpParams params = new OkHttpParams();
        params.put("data",data);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object result) {
                // The raw response is logged before parsing so the reported result can be seen
                // even when parsing fails.
                LogUtil.e(Constant.TAG,"支付回调开始上报: " + resultStr);
                try {
                    JSONObject object = new JSONObject(resultStr);
                    int status = object.optInt("status");
                    // Only status 0 is acted on; any other status produces no purchase event.
                    if (status == 0) {
                        String amountStr = object.optString("amount");
                        // The amount is parsed as a double and then truncated: "6.50" becomes 6.5
                        // and then price 6. Anything below 1, such as "0.99", sends no event at
                        // all.
                        double amount = Double.parseDouble(amountStr);
                        if (amount >= 1) {
                            int price = (int) amount;
                            int payStatus = Integer.parseInt(object.optString("result"));
                            // A "result" of "1" reports a successful purchase of price; any other
                            // number reports a failed purchase with the same price.
                            if (payStatus == 1) {
                                LogUtil.e(Constant.TAG,"支付回调已上报: " + resultStr);
                                EventUtils.setPurchase("", "", "",
                                        0, "", "",
                                        true, price);
                            } else {
                                EventUtils.setPurchase("", "", "",
                                        0, "", "",
                                        false, price);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception error) {
                LogUtil.e(Constant.TAG,"支付回调上报失败: " + error.getMessage());
            }
        });
    }


    /**
     * 角色
     * @param mActivity
     * @param gameData
     * @param uid
     */
    public void enterdata(Context mActivity, GameData gameData,String uid) {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("username",uid);
        generate.put("_sid",gameData.getServerid());
        generate.put("role",gameData.getRoleName());
        // Data type 1 always reports role level "0" whatever getLevel returns; every other type
        // sends the real level.
        if (gameData.getDataType() == 1) {
            generate.put("role_level","0");
        } else {
            generate.put("role_level",gameData.getLevel());
        }
        String  httpParams = generate.getHttpParams(Constant.ENTER_GAME,1);
        OkHttpParams params = new OkHttpParams();
        params.put("data",httpParams);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object result) {
                // Both outcomes are only logged; the caller gets no callback from this report.
                LogUtil.e(Constant.TAG,"进入游戏发送成功: " + resultStr);
            }

            @Override
            public void onFailure(Exception error) {
                LogUtil.e(Constant.TAG,"进入游戏发送失败: " + error.getMessage());
            }
        });
    }


    /**
     * 获取应用下架状态
     * @param context
     * @param title
     */
    public void requestObtainedStatus(Context context,String title) {
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("page","game");
        generate.put("postfix","sdk_android_channel_obtained");
        generate.put("name","sdk_安卓渠道下架切换");
        // The title is nested inside a JSON object under "map" rather than sent as a flat
        // parameter.
        JSONObject map = new JSONObject();
        try {
            map.put("title",title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        generate.put("map",map);
        String data = generate.getHttpParams(Constant.SDK_FILTER_SWITCH,0);
        OkHttpParams params = new OkHttpParams();
        params.put("data",data);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object result) {
                try {
                    JSONObject object = new JSONObject(resultStr);
                    // Only the first item's "ext1" is read. Parse errors, a non-numeric ext1 or an
                    // absent items array are all caught by the broad catch below and leave
                    // obtainedStatus unchanged.
                    JSONArray array = object.optJSONArray("items");
                    if (array.length() > 0) {
                        JSONObject payInfo = array.getJSONObject(0);
                        MasterAPI.getInstance().obtainedStatus = Integer.parseInt(payInfo.optString("ext1"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
            }
        });
    }


    /**
     * 校验登录
     * @param mActivity
     * @param cpParams
     * @param refer
     */
    public void verificationLogin(Context mActivity, CPParams cpParams, String refer, LoginCallback callBack) {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("cp",cpParams.getCpName());
        generate.put("data",cpParams.getCPData());
        String  data = generate.getHttpParams(Constant.COMBINE_SDK_LOGIN,1);
        OkHttpParams params = new OkHttpParams();
        params.put("data",data);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(String resultStr, LoginResult extendInfo) {
                // Success requires both a parsed LoginResult and status 0; anything else takes the
                // error branch.
                if ((extendInfo != null) && (extendInfo.getStatus() == 0)) {
                    // MasterAPI's username is set before the callback runs, so code reacting to
                    // the callback can already read it.
                    MasterAPI.getInstance().setUsername(extendInfo.getUsername());
                    // The raw response is stored on the result before it is serialised, so the
                    // saved "loginInfo" JSON includes the full server reply.
                    extendInfo.setResultStr(resultStr);
                    String token = extendInfo.getToken();
                    long timestamp = extendInfo.getTimestamp();
                    XPreferenceUtil.savePreference(mActivity,"token",token);
                    // The timestamp is stored as a string, for example 1700000000 becomes
                    // "1700000000", so readers must parse it back.
                    XPreferenceUtil.savePreference(mActivity,"timestamp",""+timestamp);
                    XPreferenceUtil.savePreference(mActivity,"loginInfo",new Gson().toJson(extendInfo));
                    // Status is changed to 1 only after the Gson copy was saved. The stored
                    // loginInfo therefore keeps status 0, while the callback receives status 1.
                    extendInfo.setStatus(1);
                    try {
                        JSONObject data = new JSONObject(resultStr);
                        boolean isRegister = data.optBoolean("is_register");
                        if (isRegister && refer.contains("gdt")) {
                            JSONObject object = new JSONObject();
                            object.put("timestamp",timestamp);
                            object.put("username",extendInfo.getUsername());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null parse result is replaced so the callback always gets an object.
                    if (extendInfo == null) {
                        extendInfo = new LoginResult();
                    }
                    // The server message gets the status code appended; for example msg "sign
                    // error" with status 3 becomes "sign error[错误码: 3]". The status is then forced
                    // to 404.
                    String msg = extendInfo.getMsg() + "[错误码: " + extendInfo.getStatus() + "]";
                    Log.e(Constant.TAG + "_ERROR",msg);
                    extendInfo.setMsg(msg);
                    extendInfo.setStatus(404);
                    XCommUtil.sendBroadcast(mActivity,msg);
                }
                // Runs for both branches, so the callback fires exactly once per server reply,
                // whether it succeeded or failed.
                callBack.onResult(extendInfo);
            }

            @Override
            public void onFailure(Exception error) {
                // A transport failure is reported through the same callback with status 404 and
                // the exception message, so callers handle one failure shape.
                LoginResult result = new LoginResult();
                Log.e(Constant.TAG + "_ERROR",error.getMessage());
                result.setStatus(404);
                result.setMsg(error.getMessage());
                callBack.onResult(result);
                XCommUtil.sendBroadcast(mActivity,error.getMessage());
            }
        });

    }


    /**
     * 支付开关
     * @param mActivity
     * @param callback
     */
    public void paySys(Activity mActivity, MasterAPI.PaySysResult callback){

        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("page","game");
        generate.put("postfix","sdk_android_pay");
        generate.put("name","sdk_安卓支付");
        String  data = generate.getHttpParams(Constant.SDK_PAY_SWITCH,0);
        OkHttpParams params = new OkHttpParams();
        params.put("data",data);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback() {

            // The field starts at 0 and becomes 1 only when the reply has status 0 and bool true.
            // Any parse error leaves it at 0, so the callback only ever receives 0 or 1.
            private int status = 0;

            @Override
            public void onSuccess(String resultStr, Object result) {
                try {
                    JSONObject object = new JSONObject(resultStr);
                    int code = object.optInt("status");
                    boolean isOpen = object.optBoolean("bool");
                    if (code == 0 && isOpen) {
                        status = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Constant.TAG + "_ERROR","错误提示,支付选项解析异常");
                }
                // On success the result is delivered on the UI thread. The failure path below
                // calls the callback directly with 0, without this hop.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status);
                    }
                });
            }

            @Override
            public void onFailure(Exception error) {
                Log.e(Constant.TAG + "_ERROR","支付选项请求失败" + error.getMessage());
                callback.onResult(status);
            }
        });

    }

    /**
     * 渠道支付
     * @param mActivity
     * @param total
     * @param extra
     * @param productid
     * @param productname
     * @param cpParams
     * @param cpName
     * @param data
     * @param uid
     * @param _sid
     * @param payCallback
     */
    public void channelPay(Activity mActivity,
                           String total,
                           String extra,
                           String productid,
                           String productname,
                           CPParams cpParams,
                           String cpName,
                           JSONObject data,
                           String uid,
                           String _sid,
                           PayCallback payCallback) {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        // Every key of the CP data is copied in as a string parameter before the fixed payment
        // fields are added. A JSONException stops the copy partway but the request still goes out.
        if (cpParams != null) {
            try {
                JSONObject cpData = cpParams.getCPData();
                Iterator<String> iterator = cpData.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    generate.put(key,cpData.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OkHttpParams params = new OkHttpParams();
        generate.put("cp",cpName);
        generate.put("data",data);
        generate.put("username",uid);
        generate.put("amount",total);
        generate.put("extra",extra);
        generate.put("_sid",_sid);
        // The encoded parameters are computed after all puts, so every field above is included.
        params.put("data",generate.getHttpParams(Constant.COMBINE_SDK_PAY,1));
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object extendInfo) {
                // The whole response is handled on the UI thread, so payCallback and the
                // broadcasts run there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayOrder order = new PayOrder();
                        try {
                            JSONObject object = new JSONObject(resultStr);
                            int status = object.optInt("status");
                            String msg = object.optString("msg");
                            if (status == 0) {
                                // order_id is required. If it is missing, getString throws and the
                                // JSONException branch reports status 404 instead.
                                String orderid = object.getString("order_id");
                                // optDouble gives NaN when amount is missing, and String.valueOf
                                // turns the double into text such as 6 becoming "6.0".
                                double amount = object.optDouble("amount");
                                order.setMoney(String.valueOf(amount));
                                order.setOrderid(orderid);
                                // The order id doubles as the extend info passed on to the channel
                                // payment.
                                order.setExtendInfo(orderid);
                                order.setProductid(productid);
                                order.setProductname(productname);
                                order.setProductdesc("用于购买" + productname);
                                order.setStatus(7);
                                order.setMsg("获取支付信息成功,启动渠道支付");
                                order.setResult(resultStr);
                                if (payCallback != null) {
                                    payCallback.onResult(order);
                                }
                            } else {
                                // The order keeps the server message as sent, even if it is empty.
                                // The fallback text below is used only for the log and the
                                // broadcast.
                                order.setStatus(404);
                                order.setMsg(msg);
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "数据解析错误,服务器返回的信息有误";
                                }
                                Log.e(Constant.TAG + "_ERROR",msg);
                                XCommUtil.sendBroadcast(mActivity,"支付请求失败: " + msg);
                                if (payCallback != null) {
                                    payCallback.onResult(order);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(Constant.TAG + "_ERROR","错误提示,支付信息数据解析异常");
                            order.setStatus(404);
                            order.setMsg("支付信息数据解析异常");
                            if (payCallback != null) {
                                payCallback.onResult(order);
                            }
                            XCommUtil.sendBroadcast(mActivity,"错误提示,支付信息数据解析异常");
                        }
                        // The order is stored in MasterAPI on every path through this runnable,
                        // including parse failures, so it always holds the latest attempt.
                        MasterAPI.getInstance().setPayOrder(order);
                    }
                });
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
                Log.e(Constant.TAG + "_ERROR","错误提示,支付信息请求失败" + error.getMessage());
                // Only the toast is posted to the UI thread; the 404 order callback and the
                // broadcast run directly in this callback.
                mActivity.runOnUiThread(() -> Toast.makeText(mActivity, "支付请求失败: " + error.getMessage(), Toast.LENGTH_LONG).show());
                PayOrder order = new PayOrder();
                order.setStatus(404);
                order.setMsg("无法连接服务器,检查网络是否连接");
                if (payCallback != null) {
                    payCallback.onResult(order);
                }
                XCommUtil.sendBroadcast(mActivity,error.getMessage());
            }
        });

    }




    //--------------- 功能函数 ----------------//


    /**
     * 请求版本信息接口
     * @param mActivity
     * @param downUrl
     */
    private void requestVersionInfo(Context mActivity,String downUrl){
        // The update prompt appears only when the installed version code is below this fixed
        // value.
        int SDKVersion = 2 ;
        int version = SDKManagerUtils.getVersionCode(mActivity);
        if (SDKVersion > version){
            // APN type 1 and types 2 or 3 show the same dialog with different wording; any other
            // value shows nothing.
            switch (XNetworkUtil.getAPNType(mActivity)){
                case 1: {
                    //当前网络为Wifi环境  //-----> 提示弹窗
                    final MainDialog dialog = new MainDialog(mActivity);
                    // The cancel button is hidden, so the usable choices are the other button
                    // (toast and close) and confirm (start download and close).
                    dialog.setCancelIsGone(true);
                    dialog.setTipText("发现新版本,是否下载?");
                    dialog.setCancelText("继续游玩");
                    dialog.setOtherText("下次再说");
                    dialog.setConfimText("立即下载");
                    dialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnOhterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.toastLong(mActivity,"下次再说...");
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.toastLong(mActivity,"正在下载...");
                            // The download starts before the dialog is dismissed, and downApk
                            // returns at once because OkHttp runs it asynchronously.
                            downApk(mActivity,downUrl);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                    break;
                }
                case 2:
                case 3: {
                    //当前网络为数据流量环境 //------> 提示弹窗
                    final MainDialog dialog = new MainDialog(mActivity);
                    dialog.setCancelIsGone(true);
                    dialog.setTipText("发现新版本,是否使用数据流量下载?");
                    dialog.setCancelText("继续游玩");
                    dialog.setOtherText("下次再说");
                    dialog.setConfimText("立即下载");
                    dialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnOhterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.toastLong(mActivity,"下次再说...");
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.toastLong(mActivity,"正在下载...");
                            downApk(mActivity,downUrl);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                    break;
                }
            }
        }
    }


    /**
     * 下载安装包
     * @param mActivity
     * @param url
     */
    private void downApk(Context mActivity,String url){
        // The APK is fetched with a plain GET. A failure only shows a toast, posted to the UI
        // thread because OkHttp callbacks run off it.
        OkHttp.getInstance(mActivity).get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) mActivity).runOnUiThread(() -> ToastUtils.toastLong(mActivity, "下载失败"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    if (is != null) {
                        Log.d("SPSDK","onResponse: 不为空");
                        // The file name is fixed and the same one downSuccess reads. Each download
                        // overwrites the previous file in the app's private files directory.
                        File file = new File(mActivity.getFilesDir(), "ceshi.apk");
                        fos = new FileOutputStream(file);
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    }
                    fos.flush();
                    FileManagerUtils.convertFileSize(total);
                    // Closing before downSuccess makes sure all bytes are on disk before the
                    // install prompt can open the file.
                    if (fos != null) {
                        fos.close();
                        //下载完成
                        downSuccess((Activity) mActivity);
                    }
                } catch (IOException e) {
                    ((Activity) mActivity).runOnUiThread(() -> ToastUtils.toastLong(mActivity, "下载失败"));
                } finally {
                    // Both streams are closed again here with errors ignored. Closing an already
                    // closed FileOutputStream does nothing, so the earlier close is harmless.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }

                }

            }
        });
    }

    /**
     * 下载成功
     * @param mActivity
     */
    private void downSuccess(Activity mActivity){
        // Switches to the UI thread itself, because downApk calls it from the OkHttp callback
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MainDialog dialog = new MainDialog(mActivity);
                dialog.setCancelIsGone(true);
                dialog.setTipText("下载完成,是否现在安装");
                dialog.setCancelText("继续游玩");
                dialog.setOtherText("下次再说");
                dialog.setConfimText("立即安装");
                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnOhterListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the installer launches so it does not
                        // stay over the game.
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//当版本大于7.0 ,Android 对执行安装程序此行进行了约束，这里单独处理下
                            Log.d("SPSDK","版本 :" + Build.VERSION.SDK_INT);
                            // setFlags replaces all flags, so on this path the intent carries only
                            // the read grant and no NEW_TASK flag.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            File file = new File(mActivity.getFilesDir(), "ceshi.apk");
                            Uri contentUri = FileProvider.getUriForFile(mActivity, "com.sp.sdkmake.fileprovider", file);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            File file = new File(mActivity.getFilesDir(), "ceshi.apk");
                            // Before N the installer reads the file directly, so the private file
                            // is made readable by all apps.
                            file.setReadable(true, false);//安装程序需读取应用私有目录下的安装包
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Started from the Activity, so the N-and-later path works without
                        // NEW_TASK.
                        mActivity.startActivity(intent);
                    }
                });
                dialog.setCancelable(true);
                dialog.show();

            }
        });
    }

}
