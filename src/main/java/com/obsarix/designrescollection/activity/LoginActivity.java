/*
 * Login screen that signs a user in by phone number or student number with a password, or through
 * QQ or WeChat, and then routes by the server's answer. Each time the screen resumes it refills
 * both fields from stored values and, if both are present, logs in at once. The QQ and WeChat
 * flows each end by Base64-encoding their user data and calling the same login method with their
 * own type code. login posts the request, stores or clears the saved credentials on success,
 * records the current user, and startNext chooses the next screen from the returned status.
 */
package com.obsarix.designrescollection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.AppUtils;
import com.obsarix.bdcodehelper.utils.MD5Util;
import com.obsarix.bdcodehelper.utils.StringUtils;
import com.obsarix.bdcodehelper.utils.TitleBuilder;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseApplication;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.LoginRsp;
import com.obsarix.designrescollection.entity.UserInfo;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.SharePerenceUitl;
import com.obsarix.designrescollection.utils.UserInfoKeeper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zbsyxks.exam.wxapi.IWXCallback;
import com.zbsyxks.exam.wxapi.WXExam;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_login)
public class LoginActivity extends CommonActivity {

    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;

    @ViewInject(R.id.et_username)
    private EditText et_username;

    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.btn_login)
    private Button btn_login;

    @ViewInject(R.id.btn_qq)
    private TextView btn_login_qq;

    @ViewInject(R.id.btn_wx)
    private TextView btn_login_wx;

    @ViewInject(R.id.forget)
    private TextView forget;

    @ViewInject(R.id.regist)
    private TextView regist;

    /**
     * Set from the "checkLogin" intent extra in initExtras, false when the extra is absent.
     */
    private boolean checkLogin;
    // 保存的登录密码（MD5），自动登录时原样发送
    private String savedPwd;

    // 登录类型
    private static String LOGIN_TYPE_NORMAL = "1";
    /**
     * Type codes passed to the server as loginType; only the normal type checks that the fields
     * are filled and keeps the credentials after success.
     */
    private static String LOGIN_TYPE_QQ = "2";
    private static String LOGIN_TYPE_WX = "3";
    private static String WX_LOGIN_VALUE = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initExtras();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just the first, so the stored username and hashed password are
        // reloaded after returning from any other screen.
        et_username.setText(SharePerenceUitl.getUserValueByKey(this, LOGIN_USERNAME, LOGIN_USERNAME));
        savedPwd = SharePerenceUitl.getUserValueByKey(this, LOGIN_PASSWORD, LOGIN_PASSWORD);
        et_password.setText(savedPwd);

        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString().trim();

        // Both fields must be non-empty, so clearing the stored values (saveUser with empty
        // strings after a QQ or WeChat login) stops this auto login.
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(username)) {
            // 自动登录，默认是正常模式登录
            login(LOGIN_TYPE_NORMAL, "");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initExtras() {
        Intent intent = getIntent();
        checkLogin = intent.getBooleanExtra("checkLogin", false);
    }

    private void initView() {
        initBackTitle("登录", rootTitleView);
        new TitleBuilder(rootTitleView).setLeftImage(0);
    }

    /**
     * userinfo is empty for normal login and holds the Base64 profile or auth result for QQ and
     * WeChat; the result arrives asynchronously in the subscriber below.
     */
    private void login(final String loginType, String userinfo) {
        hideKeySoftInput();

        final String username = et_username.getText().toString().trim();
        final String password = et_password.getText().toString().trim();

        // QQ and WeChat logins skip these checks and send whatever the two fields hold.
        if (LOGIN_TYPE_NORMAL.equals(loginType)) {
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(this, "请输入手机号或学员号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Example: an eleven-digit mobile number accepted by isMobileNO gives "1"; a student
        // number gives "2".
        String codeType = StringUtils.isMobileNO(username) ? "1" : "2";
        String imei = AppUtils.getIMEI(this);
        // The field still holds the stored hash after an auto refill, so it matches savedPwd and
        // is sent unchanged; a newly typed password such as "abc123" differs and is replaced by
        // its MD5 hash, so the server always receives a hash.
        String secretPwd = password.equals(savedPwd) ? password : MD5Util.getMD5Code(password);

        showProgressDialog();

        Observable<LoginRsp> loginRspObs = HttpRequest.getApiService().login(username, codeType, secretPwd,
                imei, "1", loginType, userinfo);
        ObservableDecorator.decorate(loginRspObs).subscribe(new SimpleSubscriber<LoginRsp>(this) {
            @Override
            public void onNext(LoginRsp loginRsp) {
                super.onNext(loginRsp);
                // A result of 0 is sent through this subscriber's own onError, so the dialog is
                // closed and the server's err_msg is shown just as for a network failure.
                if (loginRsp.getResult() == 0) {
                    onError(new Throwable(loginRsp.getErr_msg()));
                    return;
                }

                // 保存登录密码（只存MD5）
                if (LOGIN_TYPE_NORMAL.equals(loginType)) {
                    saveUser(username, secretPwd);
                } else {
                    saveUser("", "");
                }

                showToast("登录成功");

                UserInfo loginUser = loginRsp.getUser_info();
                UserInfoKeeper.setCurrentUser(loginUser);

                String status = loginRsp.getStatus();
                // The dialog is closed before navigation so it does not outlive this screen.
                dismissProgressDialog();
                startNext(loginRsp, status);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
                if (!TextUtils.isEmpty(throwable.getMessage())) {
                    showToast(throwable.getMessage());
                } else {
                    showToast("登录失败");
                }
            }
        });
    }

    /**
     * xUtils binds this method as the click listener for the five listed views.
     */
    @Event(value = {R.id.forget, R.id.regist, R.id.btn_login, R.id.btn_wx, R.id.btn_qq}, type = View.OnClickListener.class)
    private void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.forget:
                // 忘记密码
                intent2Activity(ForgetPwdStep1Activity.class);
                break;
            case R.id.regist:
                // 新用户注册
                intent2Activity(RegisterActivity.class);
                break;
            case R.id.btn_login:
                // 登录
                login(LOGIN_TYPE_NORMAL, "");
                break;
            case R.id.btn_wx:
                // 微信登录
                if (!AppUtils.isWeixinAvilible(this)) {
                    showToast("请安装微信客户端");
                } else {
                    wxLogin();
                }
                break;
            case R.id.btn_qq:
                // QQ登录
                onClickLogin();
                break;
        }
    }

    /**
     * 根据登录返回的状态进行跳转
     */
    private void startNext(LoginRsp loginRsp, String status) {
        // Only status "1" closes this screen; the other statuses open a follow-up screen and leave
        // login on the back stack, and an unknown status opens nothing.
        if ("1".equals(status)) {
            // 正常登录
            UserInfoKeeper.setBranchInfo(loginRsp.getBranch_info());
            intent2Activity(MainActivity.class);
            finish();
        } else if ("2".equals(status)) {
            // 修改银行账号
            intent2Activity(SelectBankActivity.class);
        } else if ("3".equals(status)) {
            // 绑定手机号
            intent2Activity(BindPhoneNumActivity.class);
        } else if ("4".equals(status)) {
            // 修改地区
            intent2Activity(UserAreaActivity.class);
        }
    }

    /**
     * 隐藏输入法
     */
    private void hideKeySoftInput() {
        // peekDecorView does not create the decor view, so there may be no window or token yet; in
        // that case nothing is hidden.
        View v = getWindow().peekDecorView();
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Both values go to the same store that onResume reads, so what is saved here decides whether
     * the next resume logs in automatically.
     */
    private void saveUser(String name, String pwd) {
        SharePerenceUitl.setUserValueByKey(this, LOGIN_USERNAME, LOGIN_USERNAME, name);
        SharePerenceUitl.setUserValueByKey(this, LOGIN_PASSWORD, LOGIN_PASSWORD, pwd);
    }

    // ===========================  qq start ========================================
    private void onClickLogin() {
        showProgressDialog();
        // The listener is tagged "login", so its onComplete stores the token and then asks for the
        // QQ profile.
        BaseApplication.getInstance().mTencent.login(this, "all", new BaseUIListener("login"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //when login qq
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUIListener("login"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * getString throws when a key is missing, and the exception is caught, so a partial response
     * leaves the QQ token and openid unset; they are set only when all three values are non-empty.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                BaseApplication.getInstance().mTencent.setAccessToken(token, expires);
                BaseApplication.getInstance().mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The listener tag is empty, so the profile response is routed to getQQInfo rather than back
     * into the token step.
     */
    private void getQQUserInfo() {
        showProgressDialog();
        com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(this,
                BaseApplication.getInstance().mTencent.getQQToken());
        info.getUserInfo(new BaseUIListener(""));
    }

    /**
     * One listener type serves both QQ steps; index "login" marks the authorization step and any
     * other value marks the profile request.
     */
    private class BaseUIListener implements IUiListener {

        private String index;
        /**
         * Once cancel() sets this, onComplete and onError only close the dialog and ignore the
         * result.
         */
        private boolean mIsCaneled;

        private BaseUIListener(String index) {
            this.index = index;
        }

        @Override
        public void onComplete(Object response) {
            dismissProgressDialog();
            if (mIsCaneled) {
                return;
            }
            if (null == response) {
                showToast("登录失败");
                return;
            }
            // The QQ SDK response is expected to be a JSONObject; any other type would throw
            // ClassCastException here.
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object is treated as a failed login, just like a null response.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                showToast("登录失败");
                return;
            }
            if ("login".equals(index)) {
                initOpenidAndToken(jsonResponse);
                getQQUserInfo();
            } else {
                // get user info
                getQQInfo(jsonResponse);
            }
        }

        @Override
        public void onError(UiError e) {
            dismissProgressDialog();
            if (mIsCaneled) {
                return;
            }
            showToast("登录失败");
        }

        /**
         * Cancelling the QQ screen only closes the dialog, with no failure toast.
         */
        @Override
        public void onCancel() {
            dismissProgressDialog();
        }


        public void cancel() {
            mIsCaneled = true;
        }
    }

    // ===========================  qq end =========================================


    // ===========================  wx start =======================================

    public IWXAPI wxApi;

    // 微信登录结果回调
    public IWXCallback iwxCallback = new IWXCallback() {
        // Called through WXExam when the WeChat authorization result comes back; an empty result
        // ends the attempt with a failure toast.
        @Override
        public void getWXinfo(String result) {
            // Logs only whether a result arrived, never its content.
            Log.e("OkHttp", "result:" + (TextUtils.isEmpty(result) ? "empty" : "received"));
            if (TextUtils.isEmpty(result)) {
                dismissProgressDialog();
                showToast("登录失败");
            } else {
                try {
                    showProgressDialog();
                    // Base64.DEFAULT inserts line breaks into the output; the encoded text is sent
                    // as the userinfo of a WeChat-type login.
                    String s = Base64.encodeToString(result.getBytes("UTF-8"), Base64.DEFAULT);
                    login(LOGIN_TYPE_WX, s);
                } catch (Exception e) {
                }

            }

        }

        @Override
        public void getWXPayinfo(String result) {

        }
    };


    private void wxLogin() {
        // The API is created and registered on each tap, before the auth request asks WeChat for
        // user-info scope.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "hello_wx";
        wxApi.sendReq(req);
        WX_LOGIN_VALUE = LOGIN_TYPE_WX;
        // The callback is registered on the shared WXExam instance so that the WeChat result
        // handler can pass the result back to getWXinfo.
        WXExam.getInstance().setIwxCallback(iwxCallback);
        showProgressDialog();
    }

    // ===========================  wx end =========================================

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Builds the QQ payload from the profile's nickname and figureurl_2 and the openid kept by the
     * Tencent instance, then logs in with the QQ type; if a key is missing the exception is caught
     * and no login request is made.
     */
    public void getQQInfo(JSONObject jsonObject) {

        try {
            String nick = jsonObject.getString("nickname");
            String logo_path = jsonObject.getString("figureurl_2");

            String openid = BaseApplication.getInstance().mTencent.getOpenId();

            JSONObject json = new JSONObject();
            json.put("nick", nick);
            json.put("logo_path", logo_path);
            json.put("openid", openid);
            String jsonInfo = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
            login(LOGIN_TYPE_QQ, jsonInfo);
        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // 直接退出进程
        System.exit(0);
    }
}
