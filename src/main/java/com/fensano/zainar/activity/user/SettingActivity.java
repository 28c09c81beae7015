/*
 * Shows the settings screen: rows open password change, a cache-clearing confirmation, a logout
 * confirmation and a manual update check, and a switch toggles the isDisturb flag. The Configure
 * read in onCreate is shared by the switch handlers, which write it back through saveConfig on
 * each toggle. Update checks go through BaseActivity.checkUpdate, and because onCreate registers
 * this activity with setCheckUpdateListener, the result returns through update(). update() stores
 * the recommendation level, drives the dot indicator and may open the update dialog. Each dialog
 * is built on first use and reused afterwards.
 */
package com.fensano.zainar.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.ChangePwdActivity;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.UpdateResult;
import com.fensano.zainar.util.FileUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.SwitchView;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements SwitchView.OnStateChangedListener, BaseActivity.CheckUpdateListener {

    private RelativeLayout mRlyChangePwd;
    private RelativeLayout mRlyLogout;
    private RelativeLayout mRlyClearCache;
    private RelativeLayout mRlyUpdate;
    private ImageView mIvPoint;
    private SwitchView mSvDisturb;
    /**
     * Config snapshot loaded once in onCreate; the disturb switch handlers change and save this
     * same instance, while update() reads a fresh copy.
     */
    private Configure mConfig;
    private TextView mTvCache;
    private CustomDialog mClearDlg;
    private CustomDialog mLogoutDlg;
    /**
     * Built on the first recommendation that needs a dialog and kept; its negative button is set
     * again on each show to match the current level.
     */
    private CustomDialog mUpdateDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mConfig = getConfig();
        setTitle(getString(R.string.text_setting));
        mRlyChangePwd = (RelativeLayout) findViewById(R.id.rlyt_change_pwd);
        mRlyClearCache = (RelativeLayout) findViewById(R.id.rlyt_clear_cache);
        mRlyLogout = (RelativeLayout) findViewById(R.id.rly_logout);
        mRlyUpdate = (RelativeLayout) findViewById(R.id.rlyt_check_update);
        mIvPoint = (ImageView) findViewById(R.id.iv_update_point);
        mSvDisturb = (SwitchView) findViewById(R.id.sv_disturb);
        mTvCache = (TextView) findViewById(R.id.tv_cache_num);

        mRlyChangePwd.setOnClickListener(this);
        mRlyClearCache.setOnClickListener(this);
        mRlyLogout.setOnClickListener(this);
        mRlyUpdate.setOnClickListener(this);
        // The switch starts from the persisted flag before the listener is attached, so this
        // initial setState cannot reach toggleToOn or toggleToOff.
        mSvDisturb.setState(mConfig.isDisturb);
        mSvDisturb.setOnStateChangedListener(this);

        // FileUtil's cache size is shown inside parentheses; the clear dialog recomputes it the
        // same way after clearing.
        mTvCache.setText("(" + FileUtil.getCacheSize(SettingActivity.this) + ")");
        setCheckUpdateListener(this);
        // checkUpdate holds the last UpdateRecommendation saved by update(), so the dot reflects
        // the previous check until a new one runs; 0 hides it.
        if (mConfig.checkUpdate != 0) {
            mIvPoint.setVisibility(View.VISIBLE);
        } else {
            mIvPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rlyt_change_pwd:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.rlyt_check_update:
                //检查版本更新
                checkUpdate(false);
                break;
            case R.id.rlyt_clear_cache:
                showClearCacheDlg();
                break;
            case R.id.rly_logout:
                showLogoutDlg();
                break;
        }
    }

    /**
     * 清除缓存
     */
    private void showClearCacheDlg() {
        // Built once and reused; later calls only show it again.
        if (mClearDlg == null) {
            mClearDlg = new CustomDialog(this);
            mClearDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClearDlg.dismiss();
                    // The cache is cleared after the dialog is dismissed, then the label is
                    // refreshed so it shows the size left afterwards.
                    FileUtil.clearAll(SettingActivity.this);
                    complain(R.string.toast_clear_success);
                    mTvCache.setText("(" + FileUtil.getCacheSize(SettingActivity.this) + ")");
                }
            });
            mClearDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClearDlg.dismiss();
                }
            });
            mClearDlg.setTitle(R.string.dialog_tips);
            mClearDlg.setMessage(R.string.dialog_clear_cache);
            mClearDlg.setCanceledOnTouchOutside(true);
            mClearDlg.setCancelable(true);
        }
        mClearDlg.show();
    }

    /**
     * 注销提示框
     */
    private void showLogoutDlg() {
        if (mLogoutDlg == null) {
            mLogoutDlg = new CustomDialog(this);
            mLogoutDlg.setTitle(R.string.dialog_tips);
            mLogoutDlg.setMessage(R.string.dialog_quitting_title);
            mLogoutDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLogoutDlg.dismiss();
                    LogoutRequest(false);
                }
            });
            mLogoutDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLogoutDlg.dismiss();
                }
            });
            mLogoutDlg.setCanceledOnTouchOutside(true);
            mLogoutDlg.setCancelable(true);
        }
        mLogoutDlg.show();
    }



    @Override
    public void toggleToOn(View view) {
        if (view.getId() == R.id.sv_disturb) {
            // The switch is set explicitly, and the flag is written to the shared mConfig and
            // persisted; toggleToOff mirrors this with false.
            mSvDisturb.setState(true);
            mConfig.isDisturb = true;
            saveConfig(mConfig);
        }
    }

    @Override
    public void toggleToOff(View view) {
        if (view.getId() == R.id.sv_disturb) {
            mSvDisturb.setState(false);
            mConfig.isDisturb = false;
            saveConfig(mConfig);
        }
    }

    /**
     * 检查更新
     */
    @Override
    public void update(final UpdateResult updateResult) {
        Configure configure = getConfig();
        // The level is saved before acting on it, so onCreate can restore the dot the next time
        // the screen opens.
        configure.checkUpdate = updateResult.UpdateRecommendation;
        saveConfig(configure);
        if (updateResult.UpdateRecommendation != 0) {// 有更新
            mIvPoint.setVisibility(View.VISIBLE);
            // Level 1 only shows the dot; any other nonzero level, such as 2 or 3, also opens the
            // dialog.
            if (updateResult.UpdateRecommendation != 1) {
                showUpdateDlg(updateResult);
            }
        } else {
            complain(R.string.toast_app_newest);
            mIvPoint.setVisibility(View.GONE);
        }
    }

    private void showUpdateDlg(final UpdateResult updateResult) {
        if (mUpdateDlg == null) {
            mUpdateDlg = new CustomDialog(SettingActivity.this);
            mUpdateDlg.setTitle(R.string.dialog_update_title);
            mUpdateDlg.setMessage(R.string.dialog_update_msg);
            mUpdateDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUpdateDlg.dismiss();
                    Intent intent = new Intent();
                    // DownloadUrl is opened with ACTION_VIEW, handing the link to whichever
                    // installed app handles it.
                    Uri uri = Uri.parse(updateResult.DownloadUrl);
                    intent.setData(uri);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }
            });
            // Back press and outside touches cannot close it, so only its buttons can.
            mUpdateDlg.setCancelable(false);
            mUpdateDlg.setCanceledOnTouchOutside(false);
        }
        // Level 2 adds a cancel button, and level 3 removes it so confirm is the only choice; any
        // other level leaves the button as the previous call set it.
        if (updateResult.UpdateRecommendation == 2) {
            mUpdateDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUpdateDlg.dismiss();
                }
            });
        } else if (updateResult.UpdateRecommendation == 3) {
            mUpdateDlg.setNegativeButton(null, null);
        }
        mUpdateDlg.show();
    }

}
