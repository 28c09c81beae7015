/*
 * Hosts a group's paging history as two tabs, received and sent, each a fragment placed in
 * tab_content and switched by a radio group. The group id from the launch bundle is written to the
 * stored configuration before the first fragment is added. The received tab is created and shown
 * first, and the sent tab's fragment is created only when its button is first checked.
 */
package com.fensano.zainar.activity.callgroup;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.fragment.PagingHistoryForAdminAndMemberAcceptedFragment;
import com.fensano.zainar.fragment.PagingHistoryForAdminAndMemberSentFragment;
import com.fensano.zainar.net.pojo.Configure;

public class PagingHistoryForAdminAndMemberActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mRgPagingHistory;


    private PagingHistoryForAdminAndMemberAcceptedFragment mFragmentAccepted;
    private PagingHistoryForAdminAndMemberSentFragment mFragmentSent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paging_history_for_admin_and_member);

        initView();

        // 获取群组名称和群组ID
        Bundle bundle = getBundle();
        if (bundle != null) {
            mGroupName = bundle.getString("group_name");
            mGroupId = bundle.getString("group_id");

            // 将群组ID保存到配置中
            Configure configure = getConfig();
            configure.setGroupId(mGroupId);
            saveConfig(configure);
        }
        // Runs after the group id is saved, so the configuration already holds it when the first
        // fragment is added.
        initContent();
    }

    private void initView() {
        setTitle(getString(R.string.title_pading_history));
        mRgPagingHistory = (RadioGroup) findViewById(R.id.rg_paging_history);
        mRgPagingHistory.setOnCheckedChangeListener(this);

    }


    private void initContent() {
        // mContent tracks the fragment being shown. When there is none yet, the received fragment
        // is added and recorded; otherwise an empty transaction is committed and the shown
        // fragment stays.
        if (mContent == null) {
            mFragmentAccepted = new PagingHistoryForAdminAndMemberAcceptedFragment();
            FragmentTransaction transaction = mFragmentMan.beginTransaction();
            transaction.add(R.id.tab_content, mFragmentAccepted);
            transaction.commit();
            mContent = mFragmentAccepted;

        } else {
            FragmentTransaction transaction = mFragmentMan.beginTransaction();
            transaction.commit();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab's fragment is created on first use and then reused, so each tab keeps one
        // instance. switchContent receives the current fragment and the target fragment.
        switch (checkedId) {
            case R.id.rbtn_paging_history_accept:
                if (mFragmentAccepted == null) {
                    mFragmentAccepted = new PagingHistoryForAdminAndMemberAcceptedFragment();
                }
                switchContent(mContent, mFragmentAccepted);
                break;
            case R.id.rbtn_paging_history_sent:
                if (mFragmentSent == null) {
                    mFragmentSent = new PagingHistoryForAdminAndMemberSentFragment();
                }
                switchContent(mContent, mFragmentSent);
                break;
            default:
                break;
        }
    }

}
