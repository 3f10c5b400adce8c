/*
 * Carries account requests from a web page layer to the server and reports each outcome back
 * through broadcasts that only receivers in this app's package get. Each request method reads
 * fields from the incoming JSONObject and fills a ParamsGenerate. It posts the result of
 * getHttpParams as the "data" field to the URL from getPrefixURL. In the OkHttp callback it
 * broadcasts "action_js_callback_result" with the method name and the response string. When the
 * method name is "Native", a second broadcast with action "com.sp.loginpage" tells the native
 * login page which step finished. Account-name and phone login may pass through idCardVerify
 * before loginComplete, which stores the session and calls the MasterAPI login callback. Several
 * methods set the shared fields mCallbackMethodName and mResponseStr before posting, and the later
 * async callbacks read whatever values those fields hold at that moment.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录模块
 */
public class LoginModel {

    /**
     * The Activity is used for the OkHttp instance, the package name that targets every broadcast,
     * the UI thread, and toasts. All methods depend on it.
     */
    private Activity mActivity;
    //返回参数字符串
    private String mResponseStr;
    //方法名称回调标识，Native时另外通知原生登录页
    private String mCallbackMethodName;

    /**
     * The activity must be non-null, because every request and broadcast path dereferences it.
     */
    public LoginModel(Activity activity) {
        mActivity = activity;
    }

    /**
     * 统一提示
     *
     * @param msg
     */
    private void errorTip(String msg) {
        // Uses mCallbackMethodName as it stands when the error arrives. Inside an async callback,
        // that is the name set by the latest method that wrote the field, not necessarily the one
        // that started the request.
        errorTip(mCallbackMethodName, msg);
    }

    /**
     * 统一提示，回调给指定方法
     *
     * @param methodName 本次请求的回调方法名
     * @param msg
     */
    private void errorTip(String methodName, String msg) {
        // A null message, for example from an exception with no message, becomes the default
        // failure text before any parsing.
        if (msg == null) {
            msg = "操作失败";
        }
        try {
            // A message that starts with "{" is taken to be a server JSON reply and is forwarded
            // as is. Any other text is wrapped, so "timeout" becomes
            // {"status":-1,"msg":"timeout"}.
            if (msg.startsWith("{")) {//返回的就是jsonObj
                mResponseStr = msg;
            } else {
                JSONObject tipObj = new JSONObject();
                tipObj.put("status", -1);
                tipObj.put("msg", msg);
                mResponseStr = tipObj.toString();
            }
        } catch (Exception e) {
            // If building the wrapper fails, mResponseStr keeps its earlier value, and the
            // broadcast below carries that value.
            e.printStackTrace();
        }

        // This result goes to the web side under the given method name, whether or not the native
        // page is notified as well.
        Intent tipIntent = new Intent();
        tipIntent.setAction("action_js_callback_result");
        tipIntent.putExtra("type", "h5_result");
        tipIntent.putExtra("methodName", methodName);
        tipIntent.putExtra("resultStr", mResponseStr);
        // Limiting the intent to this package means only receivers inside the app get the result.
        tipIntent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(tipIntent);

        // The native login page also needs readable text with a code. It gets this through a
        // separate action, so it never has to parse the JSON.
        if ("Native".equals(methodName)) {
            //{"msg":"phone is exist","status":6}返回内容解析
            int errorCode = -1;
            // A JSON reply such as {"msg":"phone is exist","status":6} gives the text "phone is
            // exist" with code 6 appended. Plain text keeps code -1, so "timeout" ends up with
            // "[错误码: -1]".
            if (msg.startsWith("{")) {//返回的就是jsonObj
                try {
                    JSONObject errorObj = new JSONObject(msg);
                    msg = errorObj.optString("msg");
                    errorCode = errorObj.optInt("status");
                } catch (JSONException e) {
                    // If the text starts with "{" but is not valid JSON, it is replaced by the
                    // default failure text and the code stays -1.
                    msg = "操作失败";
                }
            }
            // The code suffix is appended in every case, including a JSON reply whose "status" is
            // missing, in which case optInt yields 0.
            msg += "[错误码: " + errorCode + "]";
            Intent pageIntent = new Intent();
            pageIntent.setAction("com.sp.loginpage");
            pageIntent.putExtra("Native", "error_tip");
            pageIntent.putExtra("msg", msg);
            pageIntent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(pageIntent);
        }

    }

    /**
     * 获取验证码
     * <p>
     * {"method_name":"Native","phone":"xxxxxxx"}
     */
    public void getCode(JSONObject object, final ParamsGenerate generate) {
        // optString returns an empty string for a missing key, so an absent phone is sent as "".
        String phone = object.optString("phone");
        // Stored in the shared field, so the success and error paths below report under this name.
        mCallbackMethodName = object.optString("method_name");
        generate.put("username", phone);
        // This request goes to the same PHONE_LOGIN endpoint as phoneLogin. The send_captcha flag
        // is what turns it into a request for a code rather than a login.
        generate.put("send_captcha", 1);//表示要发验证码
        String data = generate.getHttpParams(Constant.PHONE_LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        // The callback's generic type is left raw, so entity is not used and the reply is parsed
        // by hand from resultStr.
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {

            /**
             * 成功回调
             * @param resultStr 返回参数字符串
             * @param entity    解析实体
             */
            @Override
            public void onSuccess(String resultStr, Object entity) {
                Log.i("SPH5", "resultStr : " + resultStr);
                try {
                    JSONObject resObj = new JSONObject(resultStr);
                    int status = resObj.optInt("status");
                    // Only status 0 counts as sent. Any other status forwards the whole reply
                    // through errorTip, which passes it on unchanged because it starts with "{".
                    if (status == 0) { //请求成功回调
                        Intent callbackIntent = new Intent();
                        callbackIntent.setAction("action_js_callback_result");
                        callbackIntent.putExtra("type", "h5_result");
                        callbackIntent.putExtra("methodName", mCallbackMethodName);
                        callbackIntent.putExtra("resultStr", resultStr);
                        callbackIntent.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(callbackIntent);

                        // Tells the native page that the code was sent, so it can move to the code
                        // entry step.
                        if ("Native".equals(mCallbackMethodName)) {
                            Intent pageIntent = new Intent();
                            pageIntent.setAction("com.sp.loginpage");
                            pageIntent.putExtra("Native", "verification_code");
                            pageIntent.setPackage(mActivity.getPackageName());
                            mActivity.sendBroadcast(pageIntent);
                        }
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    // If the reply is not JSON, an empty body reports the parser's message.
                    // Otherwise the raw text is wrapped as a status -1 message.
                    if (TextUtils.isEmpty(resultStr)) {
                        errorTip(e.getMessage());
                    } else {
                        errorTip(resultStr);
                    }
                }

            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures report the exception text under the shared method name.
                errorTip(e.getMessage());
            }

        });
    }

    /**
     * 获取验证码2
     * @param object    请求体jsonObj
     */
    public void getCode2(JSONObject object) {
        // Written to the shared field that both callbacks below read.
        mCallbackMethodName = object.optString("method_name");
        // Builds its own ParamsGenerate instead of taking one from the caller, unlike getCode and
        // getPassword.
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("type", "phone");
        // Step "1" pairs with step "2" in getPassword on the same GET_PASSWORD endpoint.
        generate.put("step", "1");//1发送令牌，2修改密码
        generate.put("captcha", object.optString("captcha"));
        generate.put("username", object.optString("username"));

        String data = generate.getHttpParams(Constant.GET_PASSWORD, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        Log.i("SPH5", "send_url : " + send_url);
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object entity) {
                Log.i("SPH5", "resultStr : " + resultStr);
                // The reply is forwarded whatever its status, with no Native page notice. The web
                // side must read the status itself, and errorTip runs only on transport failure.
                Intent callbackIntent = new Intent();
                callbackIntent.setAction("action_js_callback_result");
                callbackIntent.putExtra("type", "h5_result");
                callbackIntent.putExtra("methodName", mCallbackMethodName);
                callbackIntent.putExtra("resultStr", resultStr);
                callbackIntent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(callbackIntent);
            }

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }

        });
    }

    /**
     * 修改密码
     * <p>
     * {"method_name":"Native","username":"xxxxxxx","code":"xxxxxx","password":"xxxxxxx"}
     */
    public void getPassword(JSONObject object, final ParamsGenerate generate) {
        String code = object.optString("code");
        String password = object.optString("password");
        String username = object.optString("username");
        // Kept as a final local rather than in the shared field, so this request's callbacks
        // report under its own name even if another method runs in the meantime.
        final String methodName = object.optString("method_name");

        generate.put("type", "phone");
        // Step "2" finishes the reset begun by getCode2's step "1". It sends the code with the new
        // password.
        generate.put("step", "2");
        generate.put("code", code);
        generate.put("password", password);
        generate.put("username", username);

        String data = generate.getHttpParams(Constant.GET_PASSWORD, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object entity) {
                Log.i("SPH5", "resultStr : " + resultStr);
                Log.i("SPH5", "data : " + entity);

                // The reply is forwarded unchanged whatever its status. Interpreting the status is
                // left to the receiver.
                Intent callbackIntent = new Intent();
                callbackIntent.setAction("action_js_callback_result");
                callbackIntent.putExtra("type", "h5_result");
                callbackIntent.putExtra("methodName", methodName);
                callbackIntent.putExtra("resultStr", resultStr);
                callbackIntent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(callbackIntent);

            }

            @Override
            public void onFailure(Exception e) {
                // Uses the overload with an explicit name so the error pairs with this request's
                // local methodName.
                errorTip(methodName, e.getMessage());
            }

        });
    }

    /**
     * 手机登录
     * <p>
     * {"method_name":"Native","username":"xxxxxxx","captcha":"xxxxxx"}
     */
    public void phoneLogin(JSONObject object, ParamsGenerate generate) {
        // The username is sent as the phone number, with the captcha obtained earlier through
        // getCode.
        String username = object.optString("username");
        String captcha = object.optString("captcha");//验证码
        mCallbackMethodName = object.optString("method_name");

        generate.put("username", username);
        generate.put("captcha", captcha);

        String data = generate.getHttpParams(Constant.PHONE_LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        // The typed callback gives a parsed LoginUserInfo. Its status, user, session and timestamp
        // feed the LoginResponse built below.
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback<LoginUserInfo>() {

            @Override
            public void onSuccess(String resultStr, LoginUserInfo entity) {

                // Saved so loginComplete, which may run later after verification, can forward this
                // exact reply to the web side.
                mResponseStr = resultStr;
                if (entity.getStatus() == 0) { //请求成功回调

                    // Looked up before loginComplete saves the account, so the type reflects
                    // whether this account was already verified on this device.
                    Account localAccount = CommonUtil.getLoginAccount(entity.getUser().getUsername());
                    LoginResponse loginResponse = new LoginResponse();
                    loginResponse.setStatus(String.valueOf(entity.getStatus()));
                    loginResponse.setUsername(entity.getUser().getUsername());
                    loginResponse.setSession_id(entity.getSession_id());
                    loginResponse.setToken(entity.getUser().getToken());
                    loginResponse.setMsg(entity.getMsg());
                    loginResponse.setTimestamp(entity.getTimestamp());
                    //获取IMEI号作为密码
                    String password = XDeviceManager.getInstance().getImei(mActivity);
                    // When verification is on (value 1), an account with no local record, or whose
                    // type is not "1", is sent to idCardVerify. loginComplete and registerComplete
                    // set type "1", so the next login of that account goes straight to
                    // loginComplete. In this branch the stored password is the device identifier
                    // from XDeviceManager, not a user-entered value.
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {//是否开启实名认证
                        if (localAccount == null || !"1".equals(localAccount.getType())) {//需要实名认证
                            idCardVerify(loginResponse, password);
                        } else {//不需要进行实名认证
                            loginComplete(loginResponse, password);
                        }
                    } else {//直接登录回调
                        loginComplete(loginResponse, password);
                    }
                } else {
                    // A non-zero status forwards the raw reply, which errorTip passes on
                    // unchanged.
                    errorTip(resultStr);
                }
            }

            // teaLoginUpload returns without broadcasting when the username is empty, so the call
            // below sends nothing.
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
                //头条广告统计上用户登录行为
                teaLoginUpload("");
            }

        });
    }

    /**
     * 改密
     * <p>
     * {"method_name":"Native", "old_password":"xxxxxxx",  "password":"xxxxxxx"}
     */
    public void modifyPassword(JSONObject object) {
        // Missing keys become empty strings, which are sent as they are.
        String oldPassword = object.optString("old_password");
        String password = object.optString("password");
        final String methodName = object.optString("method_name");
        // Builds its own ParamsGenerate, so the caller needs to supply only the JSON body.
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("password", password);
        generate.put("old_password", oldPassword);

        String data = generate.getHttpParams(Constant.CHANGE_PASSWORD, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object entity) {
                Log.i("SPH5", "resultStr : " + resultStr);
                Log.i("SPH5", "data : " + entity);

                try {
                    JSONObject resObj = new JSONObject(resultStr);
                    int status = resObj.optInt("status");
                    // On success the stored password of the last effective account is blanked and
                    // saved before logout. The native login form then cannot auto-fill the
                    // outdated password.
                    if (status == 0) { //请求成功后，退出登录，用户需要重新登录，密码已经被修改
                        //将存储账号密码清空，防止用户在登录界面选择账号，自动填入密码，点登录的情况
                        Account account = CommonUtil.getLastEffectiveAccount();
                        // The account returned by getLastEffectiveAccount is used without a null
                        // check.
                        account.setPassword("");
                        //将存储账号密码最新的数据存入本地
                        CommonUtil.saveLoginAccount(account);
                        //退出登录
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Logout is posted to the UI thread, whichever thread runs this
                                // callback.
                                MainController.getInstance().logout();
                            }
                        });
                    }

                } catch (JSONException e) {
                    // A non-JSON reply skips the password clearing and logout, but the reply is
                    // still forwarded below.
                    e.printStackTrace();
                }

                // Sent on every successful HTTP reply, whether the status was 0, non-zero, or
                // unparseable, and after the logout has been queued.
                Intent callbackIntent = new Intent();
                callbackIntent.setAction("action_js_callback_result");
                callbackIntent.putExtra("type", "h5_result");
                callbackIntent.putExtra("methodName", methodName);
                callbackIntent.putExtra("resultStr", resultStr);
                callbackIntent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(callbackIntent);

            }

            @Override
            public void onFailure(Exception e) {
                errorTip(methodName, e.getMessage());
            }

        });
    }

    /**
     * 绑定手机号
     * <p>
     * {"method_name":"JS_CPS_Submit", "binding_phone":"xxxxxxx",  "binding_code":"xxxxxx"}
     */
    public void bindingPhone(JSONObject object) {
        // Field names are taken as they are from the request: binding_phone and binding_code.
        String phone = object.optString("binding_phone");
        String code = object.optString("binding_code");
        // Kept final and local so both callbacks report under this request's name.
        final String methodName = object.optString("method_name");

        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("binding_phone", phone);
        generate.put("binding_code", code);
        String data = generate.getHttpParams(Constant.BINDING_PHONE, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object entity) {
                Log.i("SPH5", "resultStr : " + resultStr);
                Log.i("SPH5", "data : " + entity);
                // Forwards the reply whatever its status, with no Native page notice.
                Intent callbackIntent = new Intent();
                callbackIntent.setAction("action_js_callback_result");
                callbackIntent.putExtra("type", "h5_result");
                callbackIntent.putExtra("methodName", methodName);
                callbackIntent.putExtra("resultStr", resultStr);
                callbackIntent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(callbackIntent);
            }

            @Override
            public void onFailure(Exception e) {
                errorTip(methodName, e.getMessage());
            }

        });
    }


    /**
     * H5 BD提交身份证姓名回调
     * <p>
     * {"method_name":"Native", "bd_name":"xxx",  "bd_idcard":"xxxxxxxxxxxxxxxxxx"}
     */
    public void bdIDCard(JSONObject object) {
        String name = object.optString("bd_name");
        String idCard = object.optString("bd_idcard");
        // Uses the shared field, so a later request on this instance changes the name this result
        // is reported under.
        mCallbackMethodName = object.optString("method_name");

        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("name", name);
        generate.put("id_card", idCard);
        // Sends the name and ID number to REAL_NAME_AUTHENTICATION. This is separate from the
        // WebView verification that idCardVerify opens.
        String data = generate.getHttpParams(Constant.REAL_NAME_AUTHENTICATION, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object entity) {

                // Forwards the server reply unchanged. Reading the status is left to the receiver.
                Intent callbackIntent = new Intent();
                callbackIntent.setAction("action_js_callback_result");
                callbackIntent.putExtra("type", "h5_result");
                callbackIntent.putExtra("methodName", mCallbackMethodName);
                callbackIntent.putExtra("resultStr", resultStr);
                callbackIntent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(callbackIntent);
            }

            @Override
            public void onFailure(Exception e) {
                // Reports under the shared method name, as the success path does.
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * 获取账号列表
     * <p>
     * {"method_name":"take_account"}
     */
    public void getAccount(JSONObject object) {
        // Works entirely offline: it answers from locally stored accounts without any network
        // request.
        final String methodName = object.optString("method_name");
        //本地存储未被删除的账号列表
        List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        JSONArray jsonArray = new JSONArray();
        try {
            // An empty list skips the loop, and "[]" is sent.
            if (accounts.size() > 0) {
                for (Account account : accounts) {
                    // Each Account goes through Gson to JSON text and is then parsed back into a
                    // JSONObject, so it nests in the array as an object rather than as a quoted
                    // string.
                    Gson gson = new Gson();
                    String accStr = gson.toJson(account);
                    JSONObject accObj = new JSONObject(accStr);
                    jsonArray.put(accObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent callbackIntent = new Intent();
        callbackIntent.setAction("action_js_callback_result");
        callbackIntent.putExtra("type", "h5_result");
        callbackIntent.putExtra("methodName", methodName);
        // Unlike most other results, resultStr here is a JSON array, not an object with a status.
        callbackIntent.putExtra("resultStr", jsonArray.toString());
        callbackIntent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(callbackIntent);
    }

    /**
     * 删除账号
     * <p>
     * {"method_name":"del_account", "username": "xxxxxxx"}
     */
    public void deleteAccount(JSONObject object) {
        // Answers with the account list after the deletion, so the caller can redraw its list from
        // this one broadcast.
        final String methodName = object.optString("method_name");
        String username = object.optString("username");
        //将username账号数据删除
        CommonUtil.deleteLoginAccount(username);
        //本地存储未被删除的账号列表
        List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        // Serializes the list the same way getAccount does, each account nested as an object.
        JSONArray jsonArray = new JSONArray();
        try {
            if (accounts.size() > 0) {
                for (Account account : accounts) {
                    Gson gson = new Gson();
                    String accStr = gson.toJson(account);
                    JSONObject accObj = new JSONObject(accStr);
                    jsonArray.put(accObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent callbackIntent = new Intent();
        callbackIntent.setAction("action_js_callback_result");
        callbackIntent.putExtra("type", "h5_result");
        callbackIntent.putExtra("methodName", methodName);
        // With no accounts left, the result is "[]".
        callbackIntent.putExtra("resultStr", jsonArray.toString());
        callbackIntent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(callbackIntent);
    }


    /**
     * 登录
     * <p>
     * {"method_name":"Native","username":"xxxxxxx","password":"xxxxxxx"}
     */
    public void login(JSONObject object, final ParamsGenerate generate) {
        // Final so the anonymous callback can capture it. loginComplete stores this user-entered
        // password, even after the verification detour.
        final String username = object.optString("username");
        final String password = object.optString("password");
        // Written to the shared field that errorTip and loginComplete read later.
        mCallbackMethodName = object.optString("method_name");
        generate.put("username", username);
        generate.put("password", password);
        String data = generate.getHttpParams(Constant.LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        // Same typed callback and branching as phoneLogin. The difference is that the stored
        // password is the one the user entered.
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback<LoginUserInfo>() {

            @Override
            public void onSuccess(String resultStr, LoginUserInfo entity) {

                // Kept for loginComplete, which forwards it once the login, with or without
                // verification, finishes.
                mResponseStr = resultStr;
                if (entity.getStatus() == 0) { //请求成功回调
                    Account localAccount = CommonUtil.getLoginAccount(entity.getUser().getUsername());
                    LoginResponse loginResponse = new LoginResponse();
                    loginResponse.setStatus(String.valueOf(entity.getStatus()));
                    loginResponse.setUsername(entity.getUser().getUsername());
                    loginResponse.setSession_id(entity.getSession_id());
                    loginResponse.setToken(entity.getUser().getToken());
                    loginResponse.setMsg(entity.getMsg());
                    loginResponse.setTimestamp(entity.getTimestamp());
                    // The same rule as phoneLogin: with verification on, an account that is
                    // unknown or not yet type "1" goes through idCardVerify first.
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {//是否开启实名认证
                        if (localAccount == null || !"1".equals(localAccount.getType())) {//需要实名认证
                            idCardVerify(loginResponse, password);
                        } else {//不需要进行实名认证
                            loginComplete(loginResponse, password);
                        }
                    } else {//直接登录回调
                        loginComplete(loginResponse, password);
                    }
                } else {
                    // A non-zero status forwards the raw reply, which errorTip passes on
                    // unchanged.
                    errorTip(resultStr);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The empty username makes teaLoginUpload a no-op on failure.
                e.printStackTrace();
                errorTip(e.getMessage());
                //头条广告统计上用户登录行为
                teaLoginUpload("");
            }

        });

    }

    /**
     * 快速注册
     * <p>
     * {"method_name":"Native"}
     */
    public void quickRegister(JSONObject object, final ParamsGenerate generate) {
        //获取IMEI号为账号，密码随机生成
        String username = XDeviceManager.getInstance().getImei(mActivity, "");
        // Declared without a value because each branch below assigns it.
        String password;
        // With no device identifier, the username is a random integer below 1,000,000,000. For
        // example, a draw of 0.123456789 gives "123456789".
        if (TextUtils.isEmpty(username)) {//获取不到IMEI号，随机生成账号密码
            // The cast truncates toward zero, so the username can have fewer than nine digits, for
            // example "4821".
            username = (int) (Math.random() * 1000000000) + "";
            //6位随机密码
            password = (100000 + new SecureRandom().nextInt(900000)) + "";
        } else {//获取到IMEI号，账号为IMEI号，6位随机密码
            // 100000 + nextInt(900000) lies in 100000 to 999999, so the password always has
            // exactly six digits.
            password = (100000 + new SecureRandom().nextInt(900000)) + "";
        }
        // Set before posting, so registerComplete and errorTip report under this name.
        mCallbackMethodName = object.optString("method_name");
        generate.put("username", username);
        generate.put("password", password);
        // username may be reassigned above, so it is not effectively final and cannot be captured
        // by the anonymous callback. This copy can.
        String username_ = username;
        String data = generate.getHttpParams(Constant.REGISTER, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {

            /**
             * 成功回调
             * @param resultStr 返回参数字符串
             * @param entity    解析实体
             */
            @Override
            public void onSuccess(String resultStr, Object entity) {
                // Starts true and is cleared on a non-zero status or a parse failure. It is sent
                // to the statistics broadcast below.
                boolean isSuccess = true;
                try {
                    mResponseStr = resultStr;
                    JSONObject resObj = new JSONObject(resultStr);
                    int status = resObj.optInt("status");
                    if (status == 0) {
                        // true selects the "h5_result" broadcast type in registerComplete.
                        registerComplete(true, username_, password);
                    } else {
                        isSuccess = false;
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    isSuccess = false;
                    e.printStackTrace();
                    errorTip(e.getMessage());
                }

                // Reported on every HTTP reply, including failures. Transport failures below are
                // not reported.
                teaRegistUpload("quickRegister", isSuccess);
            }

            @Override
            public void onFailure(Exception e) {
                // No registration statistics are sent on this path.
                e.printStackTrace();
                errorTip(e.getMessage());
            }

        });
    }

    /**
     * 游戏主页面退出账号
     * <p>
     * {"method_name":"logout"}
     */
    public void logout(JSONObject object) {
        // Set on the shared field and read back below when the result is broadcast.
        mCallbackMethodName = object.optString("method_name");
        // Logs out before the reply is built, so the web side hears about it only after logout has
        // returned.
        MainController.getInstance().logout();
        try {
            JSONObject resObj = new JSONObject();
            resObj.put("status", 0);
            resObj.put("msg", "登出成功");
            mResponseStr = resObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If building the reply fails, an empty JSON object is sent so the receiver still gets
            // parseable text.
            mResponseStr = "{}";
        }

        Intent callbackIntent = new Intent();
        callbackIntent.setAction("action_js_callback_result");
        callbackIntent.putExtra("type", "h5_result");
        callbackIntent.putExtra("methodName", mCallbackMethodName);
        callbackIntent.putExtra("resultStr", mResponseStr);
        callbackIntent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(callbackIntent);
    }

    /**
     * 注册
     * <p>
     * {"method_name":"Native","username":"xxxxxxx","password":"xxxxxxx"}
     */
    public void register(JSONObject object, final ParamsGenerate generate) {
        // Final so the callback can pass the user-entered values to registerComplete.
        final String username = object.optString("username");
        final String password = object.optString("password");
        mCallbackMethodName = object.optString("method_name");
        generate.put("username", username);
        generate.put("password", password);
        // Posts to the same REGISTER endpoint as quickRegister, with caller-chosen credentials.
        String data = generate.getHttpParams(Constant.REGISTER, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String send_url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {

            /**
             * 成功回调
             * @param resultStr 返回参数字符串
             * @param entity    解析实体
             */
            @Override
            public void onSuccess(String resultStr, Object entity) {
                // Starts false and becomes true only on status 0. This is the reverse of
                // quickRegister's default, with the same result for every reply.
                boolean isSuccess = false;
                try {
                    mResponseStr = resultStr;
                    JSONObject resObj = new JSONObject(resultStr);
                    int status = resObj.optInt("status");
                    if (status == 0) {
                        isSuccess = true;
                        // false selects the "h5_result_register" broadcast type, so receivers can
                        // tell this from a quick registration.
                        registerComplete(false, username, password);
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTip(e.getMessage());
                }

                // Sent for every HTTP reply, with the type "mobile".
                teaRegistUpload("mobile", isSuccess);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // Transport failures report the error but send no registration statistics.
                errorTip(e.getMessage());
            }

        });
    }


    /**
     * 登录完成后执行操作
     *
     * @param loginResponse 返回的对象实体，供登录回调使用
     * @param password      存储当前账户的密码
     */
    private void loginComplete(LoginResponse loginResponse, String password) {

        // If no login callback is registered, the session, token, timestamp and login info are not
        // saved and onSuccess is not called. The account saving and broadcasts below still run.
        SPCallback<LoginResponse> callback = MasterAPI.getInstance().getLoginCallback();
        if (callback != null) {
            String sessionId = loginResponse.getSession_id();
            String token = loginResponse.getToken();
            long timestamp = loginResponse.getTimestamp();
            // The username is recorded on MasterAPI before the host callback runs, so it can be
            // read from there inside onSuccess.
            MasterAPI.getInstance().setUsername(loginResponse.getUsername());
            //保存session到本地
            XPreferenceUtil.savePreference(mActivity, "sessionId", sessionId);
            //保存token到本地
            XPreferenceUtil.savePreference(mActivity, "token", token);
            //保存时间戳到本地
            XPreferenceUtil.savePreference(mActivity, "timestamp", timestamp + "");
            //保存登录信息到本地
            XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(loginResponse));
            // The host app is notified with code 1 only after all four preference values are
            // written.
            callback.onSuccess(1, loginResponse);
        }

        // Saving first ensures the account exists. The lookup that follows then finds it and marks
        // it with type "1".
        CommonUtil.saveLoginAccount(mActivity, loginResponse.getUsername(), password, "cslogin");
        // Type "1" is what login and phoneLogin check to skip idCardVerify on the next login.
        Account localAccount = CommonUtil.getLoginAccount(loginResponse.getUsername());
        if (localAccount != null) {
            localAccount.setType("1");
            //更新存储账号列表数据
            CommonUtil.saveLoginAccount(localAccount, "cslogin");
        }

        // A successful login always has a non-empty username here, so the statistics broadcast is
        // sent when getJrttType() is 1.
        teaLoginUpload(loginResponse.getUsername());

        Intent callbackIntent = new Intent();
        callbackIntent.setAction("action_js_callback_result");
        callbackIntent.putExtra("type", "h5_result");
        callbackIntent.putExtra("methodName", mCallbackMethodName);
        // mResponseStr is read now, not when the login reply arrived. After the verification
        // WebView it holds whatever was last stored.
        callbackIntent.putExtra("resultStr", mResponseStr);
        callbackIntent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(callbackIntent);

        // Both login and phoneLogin use the "phone_login" notice, so the native page sees the same
        // signal for either.
        if ("Native".equals(mCallbackMethodName)) {
            Intent pageIntent = new Intent();
            pageIntent.setAction("com.sp.loginpage");
            pageIntent.putExtra("Native", "phone_login");
            pageIntent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(pageIntent);
        }
    }

    /**
     * 注册完成后操作
     */
    private void registerComplete(boolean isQuickRegister, String username, String password) {
        //存储登录账号信息
        CommonUtil.saveLoginAccount(mActivity, username, password, "csregister");
        // After saving with the "csregister" tag, the account is reloaded and saved again with
        // type "1" and the "cslogin" tag. A new account therefore skips verification at its next
        // login.
        Account acc = CommonUtil.getLoginAccount(username);
        if (acc != null) {
            acc.setType("1");
            //更新存储账号列表数据
            CommonUtil.saveLoginAccount(acc, "cslogin");
        }

        Intent callbackIntent = new Intent();
        callbackIntent.setAction("action_js_callback_result");
        // quickRegister passes true and gets "h5_result". register passes false and gets
        // "h5_result_register", which is a separate type for receivers.
        callbackIntent.putExtra("type", isQuickRegister ? "h5_result" : "h5_result_register");
        callbackIntent.putExtra("methodName", mCallbackMethodName);
        callbackIntent.putExtra("resultStr", mResponseStr);
        // The username is attached because quickRegister generates it locally, so the web side has
        // no other way to learn it.
        callbackIntent.putExtra("username", username);
        callbackIntent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(callbackIntent);

        // Both registration paths send the same "quick_register" notice to the native page.
        if ("Native".equals(mCallbackMethodName)) {
            Intent pageIntent = new Intent();
            pageIntent.setAction("com.sp.loginpage");
            pageIntent.putExtra("Native", "quick_register");
            pageIntent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(pageIntent);
        }
    }

    /**
     * 头条广告统计上传注册行为
     *
     * @param registType 用户注册类型
     * @param success    注册操作是否成功
     */
    private void teaRegistUpload(String registType, boolean success) {
        // Nothing is sent unless MainSDK.getJrttType() returns 1.
        if (MainSDK.getJrttType() == 1) {
            Intent teaIntent = new Intent();
            teaIntent.setAction("action_js_callback_result");
            teaIntent.putExtra("type", "tea_agent_register");
            teaIntent.putExtra("regist_type", registType);
            // Carries the success flag, so failed registration replies are also counted.
            teaIntent.putExtra("is_success", success);
            teaIntent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(teaIntent);
        }
    }

    /**
     * 头条广告统计上传登录（包括注册）行为
     *
     * @param username 用户登录(注册)成功后的账号
     */
    private void teaLoginUpload(String username) {
        // Both conditions are needed: getJrttType() must be 1 and the username non-empty. That is
        // why the failure paths, which pass "", send nothing.
        if (MainSDK.getJrttType() == 1 && !TextUtils.isEmpty(username)) {
            Intent teaIntent = new Intent();
            teaIntent.setAction("action_js_callback_result");
            teaIntent.putExtra("type", "tea_agent");
            teaIntent.putExtra("username", username);
            teaIntent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(teaIntent);
        }
    }

    /**
     * 进行实名认证弹窗操作
     *
     * @param loginResponse 实体
     * @param password      密码
     */
    private void idCardVerify(final LoginResponse loginResponse, final String password) {
        // The WebView activity is started on the UI thread, whichever thread the network callback
        // ran on.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens SPWebviewActivity at ID_CARD_VERIFY. The login stays pending until the
                // listener reports back.
                XCommUtil.startWebViewActivity(mActivity, "实名认证", Constant.ID_CARD_VERIFY, "idcard", SPWebviewActivity.class, new WebViewActivity.WebViewListener() {
                    @Override
                    public void onFinish(int errorCode, String errorMsg) {
                        // Only error code 1 finishes the login through loginComplete, with the
                        // response and password captured earlier.
                        if (errorCode == 1) {
                            loginComplete(loginResponse, password);
                        } else {
                            // Any other code shows the message and stops. No result broadcast goes
                            // to the web side, and the account stays unverified for the next
                            // attempt.
                            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

}
