/*
 * Login screen that wires the login, register and forgot-password buttons, reads launch extras
 * and, once the base class reports success through its URL listener, opens MainActivity. On
 * creation it either fetches the server URL or starts a token request, depending on the
 * "get_server" extra. When the saved configuration holds push details with a nonzero activity id,
 * those details are packed into the bundle for MainActivity and then wiped from the saved
 * configuration.
 */
package com.fensano.zainar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;
import com.fensano.zainar.manager.ChineseOrEnglishTextWatcher;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.widget.ClearEditText;

public class LoginActivity extends BaseActivity implements BaseActivity.GetUrlListener {

    private ClearEditText mEtUserName;
    private ClearEditText mEtUserPwd;
    private Button mBtnLogin;
    private Button mBtnForgetPwd;
    private Button mRegisterBtn;
    /**
     * Snapshot of the configuration taken in onCreate; onSuccess reads its push activity id, while
     * the push helpers below read the configuration again through getConfig.
     */
    private Configure mConfig;
    /**
     * Set from the "get_server" extra, both in initView and in onNewIntent.
     */
    private boolean mGetserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mConfig = getConfig();
        // Registers this activity with the base class so that onSuccess below is called back.
        setUrlListener(this);
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:		
                userCheck(mEtUserName, mEtUserPwd);
                break;
            case R.id.btn_register:		
                // Register and forgot-password both open VerifyActivity; only the "business_code"
                // extra differs, 0 here and 1 below.
                Bundle bundleRegister = new Bundle();
                bundleRegister.putInt("business_code", 0);
                toActivity(VerifyActivity.class, bundleRegister);
                break;
            case R.id.btn_forget_pwd:	
                Bundle bundleForget = new Bundle();
                bundleForget.putInt("business_code", 1);
                toActivity(VerifyActivity.class, bundleForget);
                break;
            default:
                break;
        }
    }

    private void initView() {
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnForgetPwd = (Button) findViewById(R.id.btn_forget_pwd);
        mRegisterBtn = (Button) findViewById(R.id.btn_register);
        mEtUserName = (ClearEditText) findViewById(R.id.et_user_user);
        mEtUserName.addTextChangedListener(
                new ChineseOrEnglishTextWatcher(mEtUserName, 30));
                mEtUserPwd = (ClearEditText) findViewById(R.id.et_psw);
        mBtnForgetPwd.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mEtUserName.requestFocus();
        // "action" and "data" are kept so they can be forwarded to MainActivity; a missing extra
        // leaves them null.
        Intent intent=getIntent();
        mLaunchAction=intent.getStringExtra("action");
		mLaunchData =intent.getStringExtra("data");
        mGetserver=intent.getBooleanExtra("get_server",false);
        // When "get_server" is true the server URL is fetched; otherwise, including when the extra
        // is absent and defaults to false, a token request starts instead.
        if(mGetserver){
            getServerUrl(false,true);
        }else {
            getTokenRequest();
        }
    }

    /**
     * Opens MainActivity with the launch action and data and clears the back stack; with b true
     * the saved push details go into the same bundle first.
     */
    private void toMainActivityBundleWithJPush(boolean b) {
        if (b) {
            // The bundle must be built before clearInfoConfig runs, because clearing saves nulls
            // and zeros over the very values being copied.
            Bundle bundle = setInfoBundle();
            bundle.putString("action", mLaunchAction);
            bundle.putString("data",mLaunchData);
            clearInfoConfig();
            toActivityClearAll(MainActivity.class, bundle);
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("action", mLaunchAction);
            bundle.putString("data",mLaunchData);
            toActivityClearAll(MainActivity.class, bundle);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras; unlike initView,
        // no token request is started when "get_server" is false.
        setIntent(intent);
        mLaunchAction=intent.getStringExtra("action");
		mLaunchData =intent.getStringExtra("data");
        mGetserver=intent.getBooleanExtra("get_server",false);
        if(mGetserver){
            getServerUrl(false,true);
        }
    }

    /**
     * Resets each push field to null or zero and saves the result.
     */
    private void clearInfoConfig() {
        Configure configure = getConfig();
        configure.setjPushAlert(null);
        configure.setjPushGroupName(null);
        configure.setjPushActivityId(0);
        configure.setjPushActivityName(null);
        configure.setjPushPoster(null);
        configure.setjPushTips(null);
        configure.setjPushLatitude(0.0f);
        configure.setjPushLongitude(0.0f);
        saveConfig(configure);
    }

    /**
     * Copies the saved push fields into a new bundle; latitude and longitude are stored as floats
     * and widened to doubles by putDouble.
     */
    private Bundle setInfoBundle() {
        Configure configure = getConfig();
        Bundle bundle = new Bundle();
        bundle.putString("push_json_alert",configure.getjPushAlert());
        bundle.putString("push_json_group_name", configure.getjPushGroupName());
        bundle.putInt("extra_push_json_activity_id", configure.getjPushActivityId());
        bundle.putString("extra_push_json_activity_name", configure.getjPushActivityName());
        bundle.putString("extra_push_json_poster", configure.getjPushPoster());
        bundle.putString("extra_push_json_tips", configure.getjPushTips());
        bundle.putDouble("map_latitude", configure.getjPushLatitude());
        bundle.putDouble("map_longitude", configure.getjPushLongitude());
        return bundle;
    }

    /**
     * A nonzero push activity id takes priority; otherwise an empty or null launch action opens
     * MainActivity with no extras, and any other action is forwarded with its data. For example,
     * with id 0 and action "open" the last branch runs.
     */
    @Override
    public void onSuccess() {
        if (mConfig.getjPushActivityId() != 0) {
            toMainActivityBundleWithJPush(true);
        } else {
            if (TextUtils.isEmpty(mLaunchAction)) {
                toActivityClearAll(MainActivity.class, null);
            }else{
                toMainActivityBundleWithJPush(false);
            }
        }
    }
}
