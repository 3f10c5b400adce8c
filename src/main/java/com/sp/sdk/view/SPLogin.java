/*
 * Runs a login dialog that offers username and password login, phone number plus verification code
 * login, quick registration, full registration, password recovery and a switch to another login
 * method. Username login posts the credentials over HTTP. A successful reply either finishes at
 * once or first passes through an ID verification web page, routed through mHandler, when
 * verification is required and the saved account is not yet marked verified. Phone login, code
 * requests and quick registration go through LoginModel. Their outcomes come back as
 * "com.sp.loginpage" broadcasts to LoginPageReceiver, which is registered only between onStart and
 * onStop. mHandler is assigned only in processLogic, so every path that posts to it depends on
 * processLogic having run first.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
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
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.ss.android.common.applog.TeaAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SPLogin extends BaseDialog {
    /**
     * When true, showing the dialog immediately tries to log in with the prefilled account, or
     * falls back to quick registration if no usable credentials are present.
     */
    private boolean mIsAutoLogin;

    private TextView mBtSendVerificationCode;
    private EditText mEtVerificationCode;

    /**
     * 手机登录
     */
    private TextView mBtnLoginPhone;

    private TextView mMobileLogin;

    private EditText mEtLoginPhone;
    /**
     * Holds the password actually sent, kept apart from the password field's text because that
     * field may show the "*******" mask while this holds the saved password. It is updated from
     * the password field's afterTextChanged, so any code that writes the mask must assign this
     * field afterwards.
     */
    private String password;
    private TextView mCnLogoName;
    private TextView mEnLogoName;
    private TextView mTvOhterLogin;
    /**
     * 账号登陆模块
     */
    private LinearLayout mUsernameLoginModule;

    /**
     * 手机号登陆模块
     */
    private LinearLayout mPhoneLoginModule;

    private TextView mBtnQuickLogin;
    private TextView mBtnLogin;
    private TextView mTxtForgetPwd;
    private TextView mTxtRegister;
    private ImageView mImgLoginMore;
    private RelativeLayout mRlayoutUserName;
    private EditText mEtUserName;
    private EditText mEtPassword;
    private ImageView mIVCleanText;
    private ImageView mBackMain;

    private LoginPageReceiver loginPageReceiver;


    private String url;
    private String title;
    private String bulletinext;
    private String bulletinurl;
    private String bulletintitle;
    /**
     * Message code for failures; mHandler shows msg.obj as text.
     */
    private final int error = 404;
    private Handler mHandler;
    /**
     * Message code for a successful login that still needs identity verification; msg.obj carries
     * the pending LoginResponse.
     */
    private final int ID_VERIFY = 101;
    /**
     * Set to 1 only when the verification page reports code 1; loginComplete then marks the saved
     * account as type "1".
     */
    private int mVerifyStatus = 0;

    private LoginModel mLoginModel;
    private SPCallback<LoginResponse> mCallback;
    public void setIsAutoLogin(boolean mIsAutoLogin) {
        this.mIsAutoLogin = mIsAutoLogin;
    }
    /**
     * The context is cast to Activity, so the dialog must be created from an Activity. The login
     * callback is read once here and reused for every success and failure report.
     */
    public SPLogin(Context context) {
        super(context, 1.0F);
        this.mLoginModel = new LoginModel((Activity) context);
        this.mCallback = MasterAPI.getInstance().getLoginCallback();
    }

    @Override
    protected void loadLayout() {
        setContentView(XResourceUtil.getLayoutId(getContext(),
                "sp_dialog_login"));
    }

    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_login_username"));
        mEtPassword = (EditText) findViewById(XResourceUtil.getId(getContext(),
                "et_login_password"));
        mBtnLogin = (TextView) findViewById(XResourceUtil.getId(getContext(),
                "btn_login_login"));
        mBtnQuickLogin = (TextView) findViewById(XResourceUtil.getId(getContext(),
                "quick_register"));
        mTxtForgetPwd = (TextView) findViewById(XResourceUtil.getId(getContext(),
                "txt_login_forget_password"));
        mTxtRegister = (TextView) findViewById(XResourceUtil.getId(getContext(),
                "txt_register"));
        mImgLoginMore = (ImageView) findViewById(XResourceUtil.getId(getContext(),
                "img_login_more"));
        mBackMain = (ImageView) findViewById(XResourceUtil.getId(getContext(),
                "back_main"));


        this.mMobileLogin = (TextView) this.findViewById(XResourceUtil.getId(this.getContext(), "txt_login_phone"));
        this.mCnLogoName = (TextView) this.findViewById(XResourceUtil.getId(this.getContext(), "cn_logo_name"));
        this.mEnLogoName = (TextView) this.findViewById(XResourceUtil.getId(this.getContext(), "en_logo_name"));
        this.mRlayoutUserName = (RelativeLayout) this.findViewById(XResourceUtil.getId(this.getContext(), "login_rlayout_username"));
        this.mIVCleanText = (ImageView) this.findViewById(XResourceUtil.getId(this.getContext(), "clean_text"));
        mPhoneLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(getContext(), "phone_login_module"));
        mUsernameLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(getContext(), "username_login_module"));
        mBtSendVerificationCode = (TextView) findViewById(XResourceUtil.getId(getContext(), "bt_send_verification_code"));
        mBtnLoginPhone = (TextView) findViewById(XResourceUtil.getId(getContext(), "btn_login_phone"));
        mEtVerificationCode = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_verification_code"));
        mEtLoginPhone = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_login_phone"));
        mTvOhterLogin = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_ohter_login"));
        // The tag stores the current mode as a Boolean (false means username mode). mobileLogin
        // unboxes it, so it must be set before the first click.
        this.mMobileLogin.setTag(false);


    }

    @Override
    protected void setListener() {
        this.mBtnLogin.setOnClickListener(this);
        this.mBtnQuickLogin.setOnClickListener(this);
        this.mTxtRegister.setOnClickListener(this);
        this.mImgLoginMore.setOnClickListener(this);
        this.mBackMain.setOnClickListener(this);
        this.mTxtForgetPwd.setOnClickListener(this);
        this.mMobileLogin.setOnClickListener(this);
        this.mEtPassword.setOnClickListener(this);
        this.mIVCleanText.setOnClickListener(this);
        mBtSendVerificationCode.setOnClickListener(this);
        mBtnLoginPhone.setOnClickListener(this);
        mTvOhterLogin.setOnClickListener(this);

        mEtUserName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Predicts visibility from the number of characters about to be inserted;
                // onTextChanged then settles it from the real length.
                if (after > 0) {
                    mIVCleanText.setVisibility(View.VISIBLE);
                } else {
                    mIVCleanText.setVisibility(View.GONE);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String pwd = mEtPassword.getText().toString();
                if (s.length() > 0) {
                    mIVCleanText.setVisibility(View.VISIBLE);
                } else {
                    mIVCleanText.setVisibility(View.GONE);
                }

                // Editing the username wipes the password field, so a remembered password is never
                // sent with a different name. The wipe fires the password watcher, which resets
                // password to "".
                if (!TextUtils.isEmpty(pwd)) {
                    mEtPassword.setText("");
                }
            }
        });
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the field, including programmatic setText calls, lands here.
                password = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });
        // Auto-login runs on show, after processLogic has prefilled the last account.
        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (mIsAutoLogin) {
                    String userName = mEtUserName.getText().toString().trim();
                    // Logs in only with a non-empty username, a non-empty password and a password
                    // that is not the mask text; otherwise it quick-registers.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) && !"*******".equals(password)) {
                        login();
                    } else {
                        quickRegister();
                    }
                }
            }
        });
        // Treats Send, Done or an Enter key-down as a submit, using the same login-or-register
        // rule as auto-login.
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String userName = mEtUserName.getText().toString().trim();
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) && !"*******".equals(password)) {
                        login();
                    } else {
                        quickRegister();
                    }

                }
                // Returns true for every action, so the editor never handles one itself.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by resolving their resource names at click time, because the ids come
        // from XResourceUtil rather than generated constants.
        if (v.getId() == XResourceUtil.getId(getContext(),
                "btn_login_login")) {
            login();
        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "txt_register")) {
            accessRegister();
        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "img_login_more")) {
            multiAccountShow();
        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "txt_login_forget_password")) {
            // Opens the password recovery page in a web activity; accessForgetPassword is not
            // involved.
            XCommUtil.startWebViewActivity(getContext(),
                    "",
                    Constant.GET_PASSWORD_PAGE,
                    "spsdk", false,
                    SPWebviewActivity.class);

        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "txt_login_phone")) {
            mobileLogin();
        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "quick_register")) {
            // Quick registration is blocked once any account has logged in before.
            Account lastLoginAccount = CommonUtil.getLastLoginAccount();
            if (lastLoginAccount == null) {
                quickRegister();
            } else {
                ToastUtils.toastShort(getContext(), "您已经拥有账号,无需再进行快速注册");
            }
        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "clean_text")) {
            mEtUserName.setText("");
        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "back_main")) {
            onBackPressed();
        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "btn_login_phone")) {
            // Both fields are checked before anything is sent. The result arrives as a
            // "phone_login" broadcast, which dismisses the dialog.
            String phone = mEtLoginPhone.getText().toString().trim();
            String verificationCode = mEtVerificationCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(getContext(), "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtils.toastShort(getContext(), "请输入验证码");
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("method_name", "Native");
                params.put("username", phone);
                params.put("captcha", verificationCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mLoginModel.phoneLogin(params, new ParamsGenerate(getContext()));

        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "bt_send_verification_code")) {
            // Only the phone number is needed. A "verification_code" broadcast in reply starts the
            // 60 second resend countdown.
            String phone = mEtLoginPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(getContext(), "请输入手机号");
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("method_name", "Native");
                params.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mLoginModel.getCode(params, new ParamsGenerate(getContext()));

        } else if (v.getId() == XResourceUtil.getId(getContext(),
                "tv_ohter_login")) {
            // Writes the login-switch state and reports the failure before the dialog closes.
            changeLogin();
            dismiss();
        }
    }

    /**
     * Rewrites the per-game cache file with status 0 and reports failure code 8 to the callback.
     * For game id "42" the path is BASE_FILE_PATH + "/sp_42_login_sys.json". An existing file
     * keeps its other fields; a new one gets only status and game_id.
     */
    private void changeLogin() {
        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        String path = FileManagerUtils.BASE_FILE_PATH + "/sp_" + gameId + "_login_sys.json";
        try {

            JSONObject jsonObject;
                if (FileManagerUtils.exists(path)) {
                    String logincache = FileManagerUtils.readFile(path);
                    // The old file is removed before being written again; writeFile runs only if
                    // the JSON parsing and puts succeed.
                    FileManagerUtils.deleteFile(path);
                    jsonObject = new JSONObject(logincache);
                    jsonObject.put("status", 0);

                } else {
                    jsonObject = new JSONObject();
                    jsonObject.put("status", 0);
                    jsonObject.put("game_id", gameId);
                }
            FileManagerUtils.writeFile(path, jsonObject.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        if (mCallback != null) {
            mCallback.onFailure(8);
        }

    }
    /**
     * 手机号登陆与账号登陆切换
     */
    private void mobileLogin() {
        // The tag flips each click: true shows the username module, false shows the phone module,
        // and the label names the mode the next click switches to.
        boolean isPhoneLogin = (boolean) mMobileLogin.getTag();
        if (isPhoneLogin) {
            mMobileLogin.setText("手机号登陆");
            mUsernameLoginModule.setVisibility(View.VISIBLE);
            mPhoneLoginModule.setVisibility(View.GONE);
            mMobileLogin.setTag(false);
        } else {
            mMobileLogin.setText("账号登陆");
            mUsernameLoginModule.setVisibility(View.GONE);
            mPhoneLoginModule.setVisibility(View.VISIBLE);
            mMobileLogin.setTag(true);
        }
    }

    /**
     * The arrow icon switches to the collapsed style while the popup is open and is restored on
     * dismiss; the popup width matches the username row.
     */
    private void multiAccountShow() {
        mImgLoginMore.setImageResource(XResourceUtil.getDrawableId(getContext(),
                "sp_more_less"));
        MultiAccountPopupWindow multiAcctPop = new MultiAccountPopupWindow(getContext(),
                mRlayoutUserName.getWidth());
        multiAcctPop
                .setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {

                    @Override
                    public void onItemClick(Account acct) {
                        if (null != acct) {
                            // An account with status 0 clears both fields. Otherwise the username
                            // is filled, which empties the password through the username watcher,
                            // then the mask is shown, which sets password to the mask. The
                            // following assignment then replaces it with the stored password, so
                            // this order is required.
                            if (acct.getStatus() == 0) {
                                mEtUserName.setText("");
                                mEtPassword.setText("");
                            } else {
                                mEtUserName.setText(acct.getUserName());
                                String userName = acct.getUserName();
                                if (!TextUtils.isEmpty(userName)) {
                                    mEtUserName.setSelection(userName.length());
                                }
                                mEtPassword.setText("*******");
                                password = acct.getPassword();
                            }
                        }
                    }
                });
        multiAcctPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImgLoginMore.setImageResource(XResourceUtil.getDrawableId(getContext(), "sp_more_unfold"));
            }
        });
        multiAcctPop.showAsDropDown(mRlayoutUserName);// 以下拉方式显示popupwindow

    }

    /**
     * hide rather than dismiss keeps this dialog alive; a "register" broadcast later reloads the
     * newest account into it.
     */
    private void accessRegister() {
        hide();
        new SPRegister(getContext()).show();
    }

    private void accessForgetPassword() {

    }

    /**
     * Sends only the method name; a "quick_register" broadcast then reports success and refills
     * the fields.
     */
    private void quickRegister() {
        JSONObject params = new JSONObject();
        try {
            params.put("method_name", "Native");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLoginModel.quickRegister(params, new ParamsGenerate(getContext()));
    }

    /**
     * Validates the inputs and sends the encoded credentials. The reply is handled on success in
     * three ways: finish now, detour to ID verification, or show the server message. Network
     * failures are also reported through mHandler.
     */
    private void login() {
        final Context context = getContext();
        String userName = mEtUserName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.toastShort(context, "请输入您的账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShort(context, "您还没输入密码");
            return;
        }
        ParamsGenerate paramsGenerate = new ParamsGenerate(getContext());
        paramsGenerate.put("username", userName);
        paramsGenerate.put("password", password);

        // Username and password are packed into one encoded "data" parameter for the
        // Constant.LOGIN action.
        String data = paramsGenerate.getHttpParams(Constant.LOGIN, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data",data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(getContext()).post(url, okHttpParams,true, new OKHttpCallback<LoginUserInfo>("登陆中...") {
            @Override
            public void onSuccess(String s, LoginUserInfo loginUserInfo) {
                // Status 0 means the credentials were accepted; any other status shows the
                // server's message.
                if (loginUserInfo.getStatus() == 0) {
                    Account lastLoginAccount =
                            CommonUtil.getLoginAccount(loginUserInfo.getUser().getUsername());
                    LoginResponse response = new LoginResponse();
                    response.setStatus(String.valueOf(loginUserInfo.getStatus()));
                    response.setUsername(loginUserInfo.getUser().getUsername());
                    response.setSession_id(loginUserInfo.getSession_id());
                    response.setToken(loginUserInfo.getUser().getToken());
                    response.setMsg(loginUserInfo.getMsg());
                    response.setTimestamp(loginUserInfo.getTimestamp());
                    // When verification is enabled, an account already saved with type "1" skips
                    // the verification page; any other account goes through it via ID_VERIFY.
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        if (lastLoginAccount != null && "1".equals(lastLoginAccount.getType())) {
                            loginComplete(response);
                        } else {
                            Message msg = new Message();
                            msg.what = ID_VERIFY;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        loginComplete(response);
                    }
                } else {
                    Message message = new Message();
                    message.what = error;
                    message.obj = loginUserInfo.getMsg();
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = error;
                message.obj = e.getMessage();
                mHandler.sendMessage(message);
                // Called with an empty name, so nothing is uploaded here.
                eventUpload("");
            }
        });
    }

    /**
     * Finalizes a successful login. It saves session id, token, timestamp and the whole response
     * as JSON in preferences, reports code 1 to the callback, saves the account with the current
     * password and marks it type "1", then closes the dialog.
     */
    private void loginComplete(LoginResponse response) {
        final Context context = getContext();
        String userName;
        if (mCallback != null) {
            String session_id = response.getSession_id();
            String token = response.getToken();
            long timestamp = response.getTimestamp();
            MasterAPI.getInstance().setUsername(response.getUsername());
            XPreferenceUtil.savePreference(context, "sessionId", session_id);
            XPreferenceUtil.savePreference(context, "token", token);
            XPreferenceUtil.savePreference(context, "timestamp", timestamp + "");
            XPreferenceUtil.savePreference(context, "loginInfo", new Gson().toJson(response));
            // The preferences are written before the callback fires, so callback code can already
            // read them.
            mCallback.onSuccess(1, response);

        }
        userName = response.getUsername();
        // Saves the password held in the field, which may be the stored one from prefill rather
        // than typed text.
        CommonUtil.saveLoginAccount(context, userName, password, "cslogin");
        Account acct = CommonUtil.getLoginAccount(userName);
        // After a verification pass, an account missing from storage is created from
        // response.getData() so the verified flag persists.
        if (mVerifyStatus == 1) {
            if (acct != null) {
                acct.setType("1");
                CommonUtil.saveLoginAccount(acct);
            } else {
                acct = new Account();
                acct.setUserName(response.getData().getUsername());
                acct.setType("1");
                CommonUtil.saveLoginAccount(acct);
            }
        }
        // Any saved account is marked type "1" again and saved under "cslogin".
        if (null != acct) {
            acct.setType("1");
            CommonUtil.saveLoginAccount(acct, "cslogin");
        }
        dismiss();
        eventUpload(userName);
    }

    /**
     * Sets the analytics user id only when getJrttType returns 1 and the name is non-empty.
     */
    private void eventUpload(String userName) {
        if (MainSDK.getJrttType() == 1) {
            if (!TextUtils.isEmpty(userName)) {
                TeaAgent.setUserUniqueID(userName);
            }
        }
    }

    @Override
    protected void processLogic() {
        // The alternate-login label is blank when the config is "NONE" or the obtained status is
        // 1; otherwise, for example, "ABC" becomes "ABC登陆".
        String type = MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN");
        int status = MasterAPI.getInstance().getObtainedStatus();
        if ("NONE".equals(type) || status == 1) {
            mTvOhterLogin.setText("");
        } else {
            mTvOhterLogin.setText(type + "登陆");
        }

        initAccount();

        // The constant selector always takes case 3, which blanks both logo labels.
        switch (3) {
            case 1:
                mCnLogoName.setText(XResourceUtil.getStringId(getContext(), "qr_game"));
                mEnLogoName.setText("Qr1024 Games");
                break;
            case 2:
                mCnLogoName.setText("");
                mEnLogoName.setText("");
                break;
            case 3:
                mCnLogoName.setText("");
                mEnLogoName.setText("");
                break;
            default:
                break;
        }

        // Handles three message codes: 1 fills the password from a broadcast bundle, ID_VERIFY
        // opens the verification page, and error shows a message.
        mHandler = new Handler() {
            // Keeps the pending response so the asynchronous verification callback can complete
            // the login with it.
            LoginResponse obj;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final Bundle bundle;
                switch (msg.what) {
                    case 1:
                        bundle = (Bundle) msg.obj;
                        String uname = bundle.getString("userName");
                        String pwd = bundle.getString("password");
                        // The broadcast password is applied only if its username matches the one
                        // currently entered.
                        if (mEtUserName.getText().toString().trim().equals(uname)) {
                            mEtPassword.setText(pwd);
                        }
                        break;
                    case ID_VERIFY:
                        obj = (LoginResponse) msg.obj;
                        // Verification code 1 completes the login with the held response; any
                        // other code only shows the returned message and leaves the dialog open.
                        XCommUtil.startWebViewActivity(getContext(), "实名认证", Constant.ID_CARD_VERIFY, "idcard",SPWebviewActivity.class,new WebViewActivity.WebViewListener() {
                            @Override
                            public void onFinish(int code, String msg) {
                                if (code == 1) {
                                    mVerifyStatus = code;
                                    loginComplete(obj);
                                } else {
                                    Toast.makeText(getContext(),msg, Toast.LENGTH_SHORT).show();
                                }
                            }

                        });
                        break;
                    case error:
                        CommonUtil.showMessage(getContext(),(String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Prefills the last effective account. Setting the mask makes the password watcher store
     * "*******", so the stored password is assigned last.
     */
    private void initAccount() {
        Account lastAccount = CommonUtil.getLastEffectiveAccount();
        if (lastAccount != null) {
            String lastUserName = lastAccount.getUserName();
            mEtUserName.setText(lastUserName);
            if (!TextUtils.isEmpty(lastUserName)) {
                mEtUserName.setSelection(lastUserName.length());
            }
            mEtPassword.setText("*******");
            password = lastAccount.getPassword();
        }
    }

    /**
     * The receiver is registered only while the dialog is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerBindPhoneReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBindPhoneReceiver();
    }

    private void registerBindPhoneReceiver() {
        // The null check keeps a second onStart from registering the receiver twice.
        if (loginPageReceiver == null) {
            loginPageReceiver = new LoginPageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sp.loginpage");
            getContext().registerReceiver(loginPageReceiver, intentFilter);
        }
    }

    private void unRegisterBindPhoneReceiver() {
        // Clearing the field makes a later call a no-op. This matters because onBackPressed and
        // onStop both unregister, and unregistering an unknown receiver throws.
        if (loginPageReceiver != null) {
            getContext().unregisterReceiver(loginPageReceiver);
            loginPageReceiver = null;
        }

    }

    /**
     * Back reports failure code 202 to the callback before the dialog closes.
     */
    @Override
    public void onBackPressed() {
        if (mCallback != null) {
            mCallback.onFailure(202);
        }
        unRegisterBindPhoneReceiver();
        super.onBackPressed();
    }

    /**
     * Reacts to results posted by the login flows, using the "Native" extra as the key.
     */
    public class LoginPageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.sp.loginpage")) {
                    // 接收传递的数据
                    String key = intent.getStringExtra("Native");
                    if ("register".equals(key)) {
                        initAccount();
                    } else if ("quick_register".equals(key)) {
                        ToastUtils.toastLong(getContext(), "注册成功,请点击"+"'"+getContext().getString(XResourceUtil.getStringId(getContext(),
                                "sign"))+"'"+" "+"按钮进入游戏");
                        initAccount();
                    } else if ("phone_login".equals(key)) {
                        dismiss();
                    } else if ("verification_code".equals(key)) {
                        //启动倒计时
                        if (mBtSendVerificationCode.isEnabled()) {
                            mBtSendVerificationCode.setEnabled(false);
                        }
                        // Counts 60 seconds in 1 second ticks; the label is the remaining
                        // milliseconds divided by 1000, so 45300 ms shows "45s".
                        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                            @Override
                            public void onTick(long l) {
                                mBtSendVerificationCode.setText((l / 1000) + "s");
                            }

                            @Override
                            public void onFinish() {
                                mBtSendVerificationCode.setEnabled(true);
                                mBtSendVerificationCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(),
                                        "btn_validatecode")));
                            }
                        };
                        countDownTimer.start();
                    } else if ("error_tip".equals(key)) {
                        ToastUtils.toastLong(getContext(), intent.getStringExtra("msg"));
                        initAccount();
                    } else {
                        // Unrecognized keys forward all extras to handler case 1, which reads
                        // "userName" and "password".
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            Message msg = new Message();
                            msg.obj = bundle;
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }
}
