/*
 * Runs a phone verification step for the registration path (businessCode 0) or the password
 * recovery path (businessCode 1). Tapping the code button checks the number locally, asks the
 * server whether it is registered, and requests an SMS code from SMSSDK only when that answer fits
 * the path. Tapping next submits the typed code to SMSSDK. The SDK reports both outcomes to eh,
 * which forwards them as message codes to smsHandler, where navigation and error toasts happen.
 * The lookup result and its phone number are kept in fields and checked again before moving to the
 * password screen.
 */
package com.fensano.zainar.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.VerifyForgetResult;
import com.fensano.zainar.util.NetworkCheck;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 验证码步骤
 *
 */

public class VerifyActivity extends BaseActivity {
    private static String TAG = VerifyActivity.class.getSimpleName();

    /**
     * Message codes sent from eh to smsHandler; each value selects one case in handleMessage.
     */
    private final static int SUBMIT_CODE_ERROR = 0;
    private final static int SUBMIT_CODE_SUCCESS = 1;
    private final static int GET_CODE_ERROR = 2;
    private final static int GET_CODE_SUCCESS = 3;

    // 重发时间控制
    private int mResendTime = 60;
    private Runnable mRunnable;

    private TimeCount time;

    private Context mContext;
    private ClearEditText mEtPhone;
    private EditText mEtCode;
    private Button mBtnNext;
    private Button mBtnCode;

    /**
     * Result of the last server lookup for mForgetPhone; null when that lookup found no account.
     * smsHandler reads its id and user name for the password screen.
     */
    private VerifyForgetResult mForget;
    private String mForgetPhone;
    /**
     * Set only by codeCheck; getPhoneCode uses a local variable of the same name and leaves this
     * field unchanged.
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        mContext = this;
        // If the bundle has no business_code, Bundle.getInt returns 0, so the registration path is
        // the default.
        Bundle bundle = getBundle();
        if (bundle != null) {
            businessCode = bundle.getInt("business_code");
        }
        initView();

        // Resend countdown, started by eh after a code is sent. mResendTime starts at 60, so the
        // first run shows 59 and disables the button. Each later run fires one second after the
        // previous one, and at 0 it restores the button text, re-enables the button and resets the
        // counter to 60 for the next request.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mResendTime--;
                mBtnCode.setText(mResendTime + getString(R.string.text_retransmission));
                if (mResendTime == 0) {
                    mBtnCode.setText(R.string.register_get_verification_code);
                    mBtnCode.setEnabled(true);
                    mResendTime = 60;
                } else {
                    mBtnCode.setEnabled(false);
                    // Re-posting itself keeps the button disabled for about 60 seconds in total.
                    smsHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    /**
     * Paired with the unregister in onStop, so eh receives SMSSDK results only while the activity
     * is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 注册一个事件回调
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //销毁回调监听接口
        SMSSDK.unregisterEventHandler(eh);
    }

    private void initView() {
        // Any other businessCode leaves the title unchanged.
        switch (businessCode) {
            case 0:
                setTitle(getString(R.string.title_first_register));
                break;
            case 1:
                setTitle(getString(R.string.title_find_pwd));
                break;
        }

        mBtnCode = (Button) findViewById(R.id.btn_register_get_code);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mEtPhone = (ClearEditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_verifycode);

        // The activity is the click listener, and onClick dispatches on the view id.
        mBtnCode.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        mEtPhone.requestFocus();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_register_get_code:
                // 请求获取验证码
                getPhoneCode();
                break;
            case R.id.btn_next:
                // 请求填写验证码
                codeCheck();
                break;
        }

    }

    /**
     * 获取手机验证码，请求服务器提交手机号是否可用
     * 1.手机号空校验 2.手机号格式校验 3.网络是否连接校验
     */
    private void getPhoneCode() {
        String phoneNum = mEtPhone.getText().toString().trim();
        // Only the first failing check is reported, and nothing is sent to the server unless all
        // of them pass.
        if (!StringUtil.isNotBlank(phoneNum)) {
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.error_phone_empty));
        } else if (!StringUtil.isMobileNumber(phoneNum)) {
            complain(getString(R.string.toast_mobile_invalid));
        } else if (NetworkCheck.isNetworkAvailable(mContext)) {
            showProgressDialog(getString(R.string.dialog_tips),
                    getString(R.string.dialog_getting_phonecode));
            // The progress dialog stays open until the lookup's response or error listener closes
            // it.
            verifyCellphoneForForgetPwd(phoneNum, businessCode);
        } else {
            complain(getString(R.string.toast_no_connect));
        }

    }

    /**
     * 验证验证码
     * 1.手机号空校验 2.验证码空校验 3.手机格式校验 4.网络是否连接校验
     */
    private void codeCheck() {
        phoneNum = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        if (!StringUtil.isNotBlank(phoneNum)) {
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.error_phone_empty));
        } else if (!StringUtil.isNotBlank(code)) {
            mEtCode.requestFocus();
            mEtCode.setError(getString(R.string.error_verifycode_empty));
        } else if (!StringUtil.isMobileNumber(phoneNum)) {
            complain(getString(R.string.toast_mobile_invalid));
        } else if (NetworkCheck.isNetworkAvailable(this)) {
            // The result arrives later through eh as SUBMIT_CODE_SUCCESS or SUBMIT_CODE_ERROR, and
            // handleMessage closes this dialog.
            showProgressDialog(getString(R.string.dialog_tips),
                    getString(R.string.dialog_verify_phonecode));
            //验证手机验证码
            SMSSDK.submitVerificationCode("86", phoneNum, code);
        } else {
            complain(getString(R.string.toast_no_connect));
        }
    }

    /**
     * 调用接口，查询手机号是否注册
     *
     * @param cellPhone    手机号
     * @param businessCode 注册code
     */
    private void verifyCellphoneForForgetPwd(final String cellPhone, final int businessCode) {
        String url = "https://service.example/v1_1_0/api/ChatWeb/CheckCellphone";
        // 组成json对象
        JSONObject json = RequestJson.getVerifyCellPhoneJson(cellPhone);

        // The anonymous TypeToken subclass keeps the full generic type
        // BaseResult<VerifyForgetResult> at runtime, so the request can parse the response into
        // it.
        Type type = new TypeToken<BaseResult<VerifyForgetResult>>() {
        }.getType();
        ZAINARRequest<BaseResult<VerifyForgetResult>> request = new ZAINARRequest<BaseResult<VerifyForgetResult>>(this, Request.Method.POST,url, json.toString(),type,
                false, new Response.Listener<BaseResult<VerifyForgetResult>>() {

            @Override
            public void onResponse(BaseResult<VerifyForgetResult> response) {
                String message = response.getMessage();
                String code = response.getCode();
                // Saved for every response, whatever its code, so a later success in smsHandler is
                // compared against the most recent lookup.
                mForget = response.getData();
                mForgetPhone = cellPhone;
                // For code "1", null data means the number has no account. An SMS code is
                // requested only for an unregistered number on path 0 or a registered number on
                // path 1; every other combination shows a toast and sends nothing.
                if ("1".equals(code)) {
                    if (mForget == null) { //表示此号未注册
                        if (businessCode == 0) {
                            // 请求获取验证码
                            SMSSDK.getVerificationCode("86", cellPhone);
                        } else {
                            complain(getString(R.string.toast_user_not_exist));
                        }
                    } else {  //表示此号已注册
                        if (1 == businessCode) {
                            // 请求获取验证码
                            SMSSDK.getVerificationCode("86", cellPhone);
                        } else {
                            complain(getString(R.string.toast_user_already_exist));
                        }
                    }
                } else if ("2".equals(code)) {
                    complain(message);
                } else if ("3".equals(code)) {
                    complain(getString(R.string.toast_try_again));
                    getTokenRequest();
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // Runs after every branch, before any SMS send result arrives; handleMessage
                // dismisses again later.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Closing the dialog first means a failed request never leaves it open.
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }


    /**
     * Countdown that makes the code button unclickable and shows the whole seconds left. For
     * example, 42500 ms remaining shows 42. onFinish makes the button clickable again with a
     * get-again label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mBtnCode.setText(getString(R.string.text_get_again));
            mBtnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnCode.setClickable(false);
            mBtnCode.setText(millisUntilFinished / 1000 + getString(R.string.text_sec));
        }
    }

    /**
     * Built during field initialization on the main thread, so the no-argument Handler binds to
     * the main looper and every UI change below runs there. Each message first closes any open
     * progress dialog.
     */
    private Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case SUBMIT_CODE_ERROR:
                    complain(getString(R.string.toast_submit_code_error));
                    break;
                case SUBMIT_CODE_SUCCESS:
                    if (businessCode == 0) {
                        Bundle bundleReg = new Bundle();
                        bundleReg.putString("cell_phone", phoneNum);
                        toActivity(RegisterActivity.class, bundleReg);
                    } else if (mForget != null && phoneNum.equals(mForgetPhone)) {
                        Bundle bundleChangePwd = new Bundle();
                        bundleChangePwd.putInt("id", mForget.getId());
                        bundleChangePwd.putString("user_name", mForget.getUserName());
                        toActivityWithFinish(FindPwdActivity.class, bundleChangePwd);
                    } else {
                        complain(R.string.toast_unknown_error);
                    }
                    break;
                case GET_CODE_ERROR:
                    complain(getString(R.string.toast_get_code_error));
                    break;
                case GET_CODE_SUCCESS:
                    mEtCode.requestFocus();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Turns each SMSSDK result into a smsHandler message and touches no views itself. Events other
     * than sending or submitting a code are ignored.
     */
    private EventHandler eh = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //提交短信验证码成功
                    smsHandler.sendEmptyMessage(SUBMIT_CODE_SUCCESS);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                    // 开始重发倒计时
                    smsHandler.postDelayed(mRunnable, 0);
                    // Moves focus to the code field once the SMS has been sent.
                    smsHandler.sendEmptyMessage(GET_CODE_SUCCESS);
                }
            } else {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    smsHandler.sendEmptyMessage(SUBMIT_CODE_ERROR);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    smsHandler.sendEmptyMessage(GET_CODE_ERROR);
                }
            }
        }

    };


}
