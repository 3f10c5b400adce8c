/*
 * Registration dialog: it takes a username and password, masks listed substrings in the name,
 * posts an encrypted register request and decrypts the JSON reply. On success it may route through
 * an ID-card verification web page, then stores the account locally, may save a screenshot of the
 * form, and returns to the login dialog. Replies from the network callback and the verification
 * page reach the UI through mHandler. findViewById must bind the views and processLogic must
 * create mHandler before register or showToast runs. Passing inType 1 fills random credentials and
 * registers at once.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every click target is resolved by resource name through XResourceUtil at runtime, so the layout
 * named sp_register must define each id looked up here, or the casts and listener setup fail.
 */
public class SPRegister extends BaseDialog {
    private EditText mEtUserName;
    private EditText mEtPassword;
    private TextView mBtnRegister;
    private TextView mTxtBackLogin;
    private ImageView mBack;
    private TextView mAgreement;
    private CheckBox check_box, mCbxJQProtocol;
    private TextView mCnLogoName, mEnLogoName;
    private Handler mHandler;
    /**
     * 1 means the automatic-registration mode: credentials are generated, register() runs from
     * processLogic, the locally saved password is a placeholder and no screenshot is taken.
     */
    private int mIntoType = 0;
    /**
     * Re-read from local storage after registration so its type can be set to "1" and saved again
     * under the "cslogin" key.
     */
    private Account mLastRegisterAccount;

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it false and
     * mIntoType at 0.
     */
    private boolean autoGenerateAcc;//是否在注册的时候自动生成用户名和密码

    public SPRegister(Context context) {
        super(context, 1.0f);
    }

    public SPRegister(Context context, int inType) {
        super(context, 1.0f);
        this.mIntoType = inType;
        autoGenerateAcc = (inType == 1);
    }

    /**
     * Dispatches on view id. The ImageView bound as mBack carries the id txt_register_back_login
     * and is the control that returns to login, while the text bound as mTxtBackLogin (id
     * txt_login_phone) is wired but ignored.
     */
    public void onClick(View view) {
        if(view.getId() == XResourceUtil.getId(getContext(), "btn_register_register")) {
            //注册账号
            register();
        }else if(view.getId() == XResourceUtil.getId(getContext(), "txt_login_phone")){
            //不做处理
        }else if(view.getId() == XResourceUtil.getId(getContext(), "txt_register_back_login")){
            //返回前一页
           backLogin(false);

        }else if(view.getId() == XResourceUtil.getId(getContext(), "txt_user_agreement")){
            // Opens the user agreement address in SPWebviewActivity with an empty title.
            XCommUtil.startWebViewActivity(getContext(), "", Constant.CUSTOMER_AGREEMENT, "spsdk", false, SPWebviewActivity.class);
        }else if(view.getId() == XResourceUtil.getId(getContext(), "check_box")){
            // By the time this runs the CheckBox has already toggled itself. Turning it on simply
            // shows the password in plain text. Turning it off asks for confirmation first, and
            // both the cancel and other buttons re-check the box so its state matches isChecked,
            // which stays true.
            if(!isChecked) {
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isChecked = true;
            }else{
                if(isChecked) {
                    final MainDialog dialog = new MainDialog(getContext());
                    dialog.setCancelIsGone(true);
                    dialog.setConfimText("确定");
                    dialog.setCancelText("取消");
                    dialog.setOtherText("取消");
                    dialog.setTipText("隐藏密码将会无法保存您的账户信息到图片中,是否继续?");
                    dialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            check_box.setChecked(true);
                        }
                    });
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Only the confirm path masks the password and records the hidden
                            // state.
                            mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            isChecked = false;
                        }
                    });
                    dialog.setOnOhterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            check_box.setChecked(true);
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * 返回登录页面
     */
    private void backLogin(boolean isBackOfficial) {
        // Dismisses this dialog and re-shows the login dialog kept by MasterAPI, if one exists.
        // The boolean argument is not read.
        this.dismiss();
        SPLogin login = MasterAPI.getInstance().getLoginDialog();
        if (login != null) {
            login.show();
        }
    }

    /**
     * Mirrors whether the password is shown in plain text; it starts true because processLogic
     * switches the field to plain text and checks the box.
     */
    private boolean isChecked = true;

    /**
     * 注册账号
     */
    private void register() {
        // The name is trimmed, then passed through a long chain of literal, case-sensitive
        // String.replace calls. Each call works on the previous result, so order matters:
        // "urban-rivals" first loses "urban" and becomes "*****-rivals", and the later "rivals"
        // rule then gives "*****-****". Short patterns hit inside ordinary words, so "your"
        // becomes "yo**".
        String userName = mEtUserName.getText().toString().trim();
        String fuckJudgeName = userName.replace("fuck", "****")
                .replace("AIDS", "****")
                .replace("aids", "****")
                .replace("Aids", "****")
                .replace("DICK", "****")
                .replace("dick", "****")
                .replace("Dick", "****")
                .replace("penis", "****")
                .replace("sex", "***")
                .replace("SM", "**")
                .replace("urban", "*****")
                .replace("cao", "***")
                .replace("TMD", "***")
                .replace("urban-rivals", "****")
                .replace("rivals", "****")
                .replace("UR", "**")
                .replace("ur", "**")
                .replace("bt", "**")
                .replace("butthead", "****")
                .replace("butthole", "****")
                .replace("cctv", "****")
                .replace("CCTV", "****")
                .replace("@sshole", "****")
                .replace("a$$hole", "****")
                .replace("a$shole", "****")
                .replace("Admin", "****")
                .replace("as$hole", "****")
                .replace("ASS", "**")
                .replace("asshole", "****")
                .replace("bastard", "****")
                .replace("bbscity", "****")
                .replace("beijingspring", "****")
                .replace("bignews", "****")
                .replace("bitch", "****")
                .replace("Bitch", "****")
                .replace("bjzc", "****")
                .replace("boxun", "****")
                .replace("chengmingmag", "****")
                .replace("chinesenewsweek", "****")
                .replace("cunt", "****")
                .replace("dajiyuan", "****")
                .replace("damm", "****")
                .replace("damn", "****")
                .replace("dick", "****")
                .replace("Dick", "****")
                .replace("DICK", "****")
                .replace("epochtimes", "****")
                .replace("F.L.G", "***")
                .replace("falun", "****")
                .replace("fawanghuihui", "****")
                .replace("fgmtv", "****")
                .replace("flg", "***")
                .replace("FLG", "***")
                .replace("fofg", "****")
                .replace("fosaon", "****")
                .replace("fu(", "***")
                .replace("fuc", "***")
                .replace("Fuck", "****")
                .replace("FUCK", "****")
                .replace("FUCKYOU", "****")
                .replace("fuckyou", "****")
                .replace("fuk", "***")
                .replace(",fv(", "**")
                .replace("fvc", "***")
                .replace("gamemaster", "****")
                .replace("GAMEMASTER", "****")
                .replace("gameMASTER", "****")
                .replace("GAMEmaster", "****")
                .replace("ＧＡＭＥ　ｍａｓｔｅｒ", "****")
                .replace("ｇａｍｅ　ＭＡＳＴＥＲ", "****")
                .replace("ＧＡＭＥ　ＭＡＳＴＥＲ", "****")
                .replace("ｇａｍｅ　ｍａｓｔｅｒ", "****")
                .replace("GameMaste", "****")
                .replace("GameMaster", "****")
                .replace("GAMEMASTER", "****")
                .replace("gc365", "****")
                .replace("globalrescue", "****")
                .replace("Gm", "**")
                .replace("gM", "**")
                .replace("gm", "**")
                .replace("minghui", "****")
                .replace("mingpaonews", "****")
                .replace("minhui", "****")
                .replace("NMD", "**")
                .replace("NND", "***")
                .replace("nnd", "***")
                .replace("on9", "***")
                .replace("ON9", "***")
                .replace("orgasmus", "****")
                .replace("T.M.D", "****")
                .replace("JB", "**")
                .replace("jb", "**")
                .replace("peacehall", "****")
                .replace("penis", "****")
                .replace("phuc", "****")
                .replace("piss", "****")
                .replace("PUSSY", "****")
                .replace("pussy", "****")
                .replace("renminbao", "****")
                .replace("ri", "**")
                .replace("SB", "**")
                .replace("sb", "**")
                .replace("screw", "****")
                .replace("secretchina", "****")
                .replace("sega", "****")
                .replace("sex", "****")
                .replace("sf", "****")
                .replace("sh!t", "****")
                .replace("shengda", "****")
                .replace("SHIT", "****")
                .replace("shit", "****")
                .replace("shyt", "****")
                .replace("SM", "**")
                .replace("snatch", "****")
                .replace("soundofhope", "****")
                .replace("SUCK", "****")
                .replace("suck", "****")
                .replace("Suck", "****")
                .replace("TMD", "****")
                .replace("tmd", "***")
                .replace("TNND", "****")
                .replace("tnnd", "****")
                .replace("WG", "**")
                .replace("wg", "**")
                .replace("WG", "**")
                .replace("Wg", "**")
                .replace("wG", "**")
                .replace("wg", "**")
                .replace("xinguangming", "****")
                .replace("xinsheng", "****")
                .replace("yuanming", "****")
                .replace("zhengjian", "****")
                .replace("zhengqing", "****")
                .replace("zhengwunet", "****")
                .replace("zhongguohun", "****")
                .replace("j8", "**")
                .replace("NPC", "***")
                ;
        System.out.println(fuckJudgeName);
        // The masked name is written back into the field so the user sees it. It is also the value
        // checked by checkFormat, while the request parameters carry the trimmed original
        // userName.
        mEtUserName.setText(fuckJudgeName);
        final String passWord = mEtPassword.getText().toString().trim();

        String imei = XDeviceManager.getInstance().getImei(getContext());
        String modelType = Build.MODEL;
        String diffSys = "Android " + Build.VERSION.RELEASE;
        String netWorkType = XNetworkUtil.getNetworkType(getContext());
        String referer = MasterAPI.getInstance().getGameParams().getReferer();
        String adParam = MasterAPI.getInstance().getGameParams().getAd_param();
        String appId = SDKManagerUtils.getMetaValues(getContext(), "app_id");


        // checkFormat decides, with the Context available for its own feedback, whether the
        // filtered name and the password are acceptable. Nothing is sent when it returns false.
        if(CommonUtil.checkFormat(getContext(),fuckJudgeName,passWord)) {
            ParamsGenerate pg = new ParamsGenerate(getContext());
            pg.put("username", userName);
            pg.put("password", passWord);
            // The username and password are packed by ParamsGenerate into one encoded string,
            // which becomes the single "data" form field of the POST.
            String data = pg.getHttpParams(Constant.REGISTER, 1);

            OkHttpParams okparams = new OkHttpParams();
            okparams.put("data", data);

            OkHttp okHttp = OkHttp.getInstance(getContext());
            //提交注册请求到服务器

            String url = pg.getPrefixURL(Constant.BASE_URL);
            // The callback may run off the UI thread, so its UI work goes through showToast,
            // registerComplete or mHandler messages rather than touching views directly.
            okHttp.post(url, okparams, new OKHttpCallback() {

                @Override
                public void onSuccess(String result, Object obj) {
                    try {
                        // The reply is a JSON array whose element 0 is the IV and element 1 the
                        // AES ciphertext. Decrypting with the shared key from ParamsGenerate
                        // yields a JSON object with "status" and "msg". Any parse or decrypt error
                        // is only printed, so no toast appears and eventUpload is skipped.
                        JSONArray jsonArray = new JSONArray(result);
                        String iv = jsonArray.optString(0);
                        String encryptData = jsonArray.optString(1);
                        String decrypt = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), encryptData, iv);
                        JSONObject responseObj = new JSONObject(decrypt);
                        String msg = responseObj.optString("msg");
                        boolean isSuc = false;
                        int status = responseObj.optInt("status");
                        // Status 0 is the only success code. Any other status shows the server's
                        // msg text.
                        if (status == 0) {
                            isSuc = true;
                            Account account = CommonUtil.getLoginAccount(userName);
                            //开启实名认证时，未认证的账号先进入实名认证页面
                            if(1 == MasterAPI.getInstance().mIsIdcardVerify) {
                                if (account != null && "1".equals(account.getType())) {
                                    registerComplete(null, userName, passWord);
                                } else {
                                    Message message = new Message();
                                    message.what = ID_VERIFY;
                                    // The ID_VERIFY handler casts this object to LoginResponse.
                                    message.obj = obj;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("username", userName);
                                    bundle.putString("password", passWord);
                                    message.setData(bundle);
                                    mHandler.sendMessage(message);
                                }
                            }else{
                                registerComplete(null, userName, passWord);
                            }
                        } else {
                            showToast(msg);
                        }
                        // Reported for both server outcomes, always with the type "mobile".
                        eventUpload(userName,"mobile", isSuc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    // Network failures only toast a connection message; the form keeps its
                    // contents for another try.
                    showToast("无法连接服务器,检查网络是否连接");
                }
            });
        }
    }

    /**
     * lr is not read here. The account is saved under "csregister", then reloaded, marked type "1"
     * and saved again under "cslogin". Message 1 then asks the handler to return to the login
     * page.
     */
    private void registerComplete(LoginResponse lr, String username, String passWord) {
        if(mIntoType == 1) {
            // Auto mode stores a fixed placeholder instead of the generated password and skips the
            // screenshot.
            CommonUtil.saveLoginAccount(getContext(), username, "*******", "csregister");
        }else {
            CommonUtil.saveLoginAccount(getContext(), username, passWord, "csregister");
            saveAccountPic(username);
        }
        mLastRegisterAccount = CommonUtil.getLoginAccount(username);
        if (mLastRegisterAccount != null) {
            mLastRegisterAccount.setType("1");
            CommonUtil.saveLoginAccount(mLastRegisterAccount, "cslogin");
        }
        mHandler.sendEmptyMessage(1);
    }

    /**
     * 上报注册事件
     */
    private void eventUpload(String username, String type, boolean isSuc) {
        // Events go to the analytics library only when MainSDK reports type 1. A non-empty
        // username is also set as that library's unique user id.
        if(MainSDK.getJrttType() == 1){
            EventUtils.setRegister(type, isSuc);
            if(!TextUtils.isEmpty(username)) {
                TeaAgent.setUserUniqueID(username);
            }
        }
    }

    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_register_username"));
        mEtPassword = (EditText) findViewById(XResourceUtil.getId(getContext(),"et_register_password"));
        mBtnRegister = (TextView) findViewById(XResourceUtil.getId(getContext(), "btn_register_register"));
        mTxtBackLogin = (TextView) findViewById(XResourceUtil.getId(getContext(), "txt_login_phone"));
        mBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "txt_register_back_login"));
        mAgreement = (TextView) findViewById(XResourceUtil.getId(getContext(), "txt_user_agreement"));
        check_box = (CheckBox) findViewById(XResourceUtil.getId(getContext(), "check_box"));//隐藏PWD
        mCnLogoName = (TextView) findViewById(XResourceUtil.getId(getContext(), "cn_logo_name"));
        mEnLogoName = (TextView) findViewById(XResourceUtil.getId(getContext(), "en_logo_name"));
    }

    /**
     * Matches only digits; because of the * quantifier an empty string also returns true.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    @Override
    protected void processLogic() {
        // Created with no Looper argument, so it binds to the thread that runs processLogic, and
        // messages from the network callback are handled there. what 1 returns to login and
        // broadcasts "com.sp.loginpage" with extra Native=register; 404 shows msg.obj as a long
        // toast; ID_VERIFY opens the verification page.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        backLogin(false);
                        Intent intent = new Intent();
                        intent.setAction("com.sp.loginpage");
                        intent.putExtra("Native", "register");
                        getContext().sendBroadcast(intent);
                        break;
                    case 404:
                        ToastUtils.toastLong(getContext(), (String)msg.obj);
                        break;
                    case ID_VERIFY:
                        final LoginResponse obj = (LoginResponse) msg.obj;
                        final String password = msg.getData().getString("password");
                        final String username = msg.getData().getString("username");
                        // The page reports back through onFinish. Status 1 completes registration
                        // normally. Any other status toasts the result and still saves the account
                        // under "csregister" (placeholder password in auto mode). Only the
                        // non-auto mode then saves the screenshot and returns to login, so the
                        // auto-mode dialog stays open.
                        XCommUtil.startWebViewActivity(getContext(), "实名认证", Constant.ID_CARD_VERIFY, "idcard", SPWebviewActivity.class, new WebViewActivity.WebViewListener() {
                            @Override
                            public void onFinish(int status, String result) {
                                if(status == 1) {
                                    registerComplete(obj, username, password);
                                }else{
                                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                                    if(mIntoType == 1) {
                                        CommonUtil.saveLoginAccount(getContext(), username, "*******", "csregister");
                                    }else {
                                        CommonUtil.saveLoginAccount(getContext(), username, password, "csregister");
                                        saveAccountPic(username);
                                        backLogin(false);
                                    }
                                }
                            }
                        });
                        break;
                }
            }
        };

        // Auto mode uses the device IMEI as the username when one is available. Otherwise it uses
        // Math.random() times 1e9 truncated to int, a value from 0 to 999999999 that can have
        // fewer than nine digits (0.000012 gives 12000).
        if(autoGenerateAcc) {
            //需要在这里判断是否是自动注册 如果是自动注册需要生成用户名和密码
            String imei = XDeviceManager.getInstance().getImei(getContext(), "");
            if (TextUtils.isEmpty(imei)) {
                int num = (int) (Math.random() * 1000000000);
                mEtUserName.setText("" + num);
                // nextDouble in [0,1) times 9 plus 1 lies in [1,10); times 100000 it lies in
                // [100000,1000000), so the password always has six digits, e.g. 0.5 gives 5.5 ×
                // 100000 = 550000.
                int pwd = (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);

                mEtPassword.setText("" + pwd);
            } else {
                mEtUserName.setText(imei);
                String imeiPwd = "" + (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);

                mEtPassword.setText(imeiPwd);
            }
        }

        // The password starts in plain text with the box checked, matching isChecked's initial
        // true.
        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//变成明文

        check_box.setChecked(true);
        // Auto mode registers immediately; this must follow the handler setup above because
        // register() may post to mHandler.
        if(mIntoType == 1) {
            //进入自动注册 模式
            register();
        }

        // sjToken is fixed at 3, so the branch that clears both logo texts and sets the agreement
        // text to eula_user is the one that runs.
        int sjToken = 3;
        switch (sjToken){
            case 1:
                mCnLogoName.setText(XResourceUtil.getStringId(getContext(), "qr_game"));
                mEnLogoName.setText(XResourceUtil.getStringId(getContext(), "qr1024_games"));
                mAgreement.setText(XResourceUtil.getStringId(getContext(),"eula_qr"));
                break;
            case 2:
            case 3:
                mCnLogoName.setText("");
                mEnLogoName.setText("");
                mAgreement.setText(XResourceUtil.getStringId(getContext(),"eula_user"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void setListener() {
        mBtnRegister.setOnClickListener(this);
        mTxtBackLogin.setOnClickListener(this);
        check_box.setOnClickListener(this);
        mAgreement.setOnClickListener(this);
        mBack.setOnClickListener(this);

        // Send, Done, or an Enter key-down on the password field also submits. Returning false
        // leaves the keyboard's default action in place.
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() &&
                                event.getAction() == KeyEvent.ACTION_DOWN)) {
                    register();
                }
                return false;
            }
        });
    }

    /**
     * Shared by the Message posted in register() and the handler switch; it must stay distinct
     * from 1 and 404.
     */
    private static final int ID_VERIFY = 101;

    /**
     * 设置 onBackPressed 按钮点击事件
     */
    @Override
    public void onBackPressed() {
        // Shows the login dialog before the dialog's own back handling closes this one.
        backLogin(false);
        super.onBackPressed();
    }

    /**
     * Draws the view with id register_root into an ARGB_8888 bitmap sized to the display. It
     * writes it as PNG to the external storage root as "sp_" + username + "_" + a 14-digit
     * yyyyMMddHHmmss timestamp. The quality value 100 has no effect for PNG.
     */
    private void saveAccountPic(String username) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date= new Date(System.currentTimeMillis());
        String tempFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sp_" + username + "_" + format.format(date) + ".png";
        View view = findViewById(XResourceUtil.getId(getContext(),"register_root"));
        Bitmap bitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        File f = new File(tempFile);
        FileOutputStream fos = null;
        try {
            // Failure to open the file (e.g. storage unavailable or not permitted) toasts and
            // returns without writing.
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("保存失败！无法找到该路径,请确认手机中是否有插入SD卡!");
            return;
        }
        if (null != fos) {
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // compress returns false when the bitmap could not be written; the stream is closed
            // either way before the toast.
            if(result) {
                showToast("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");
            }else{
                showToast("保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
            }
        }
    }

    /**
     * Routes text through mHandler's 404 case so toasts are shown on the handler's thread; it
     * relies on processLogic having created mHandler.
     */
    private void showToast(String msg){
        Message message = new Message();
        message.obj = msg;
        message.what = 404;
        mHandler.sendMessage(message);
    }

    @Override
    protected void loadLayout() {
        // The layout is looked up by name at runtime; it must contain every id used in
        // findViewById and saveAccountPic.
        setContentView(XResourceUtil.getLayoutId(getContext(), "sp_register"));
    }
}
