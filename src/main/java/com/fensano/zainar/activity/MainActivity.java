package com.fensano.zainar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.partygroup.CreatePartyShortCutActivity;
import com.fensano.zainar.fragment.ContactFragment;
import com.fensano.zainar.fragment.GroupFragment;
import com.fensano.zainar.fragment.PartiesAndShareFragment;
import com.fensano.zainar.fragment.SettingFragment;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.util.JsonUtil;

/**
 * 主界面：底部四个TAB（聚会、通讯录、群组、设置），内容由BaseActivity.switchContent放入tab_content。
 * 接收JPushReceiver发来的"receiver_main_unread_message"广播，按key_receive_main分发给各TAB。
 */
public class MainActivity extends BaseActivity
{
	private static final int TAB_GROUP = 2;
	private Fragment[] mTabs;
	private View[] mTabButtons;
	private GroupFragment mGroupFragment;
	private SettingReceiveListener mSettingReceiveListener;
	private ContactReceiveListener mContactReceiveListener;
	private PartyReceiveListener mPartyReceiveListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mGroupFragment = new GroupFragment();
		mTabs = new Fragment[] { new PartiesAndShareFragment(),
				new ContactFragment(), mGroupFragment, new SettingFragment() };
		mTabButtons = new View[] { findViewById(R.id.btn_tab_party),
				findViewById(R.id.btn_tab_contact),
				findViewById(R.id.btn_tab_group),
				findViewById(R.id.btn_tab_setting) };
		for (View v : mTabButtons)
		{
			v.setOnClickListener(this);
		}
		if (savedInstanceState != null)
		{
			// 重建时移除系统恢复到tab_content中的旧TAB，下面重新加入
			for (int i = 0; i < mTabs.length; i++)
			{
				Fragment restored = mFragmentMan
						.findFragmentById(R.id.tab_content);
				if (restored == null)
				{
					break;
				}
				mFragmentMan.beginTransaction().remove(restored).commit();
				mFragmentMan.executePendingTransactions();
			}
		}
		selectTab("group".equals(getIntent().getStringExtra("tab")) ? TAB_GROUP
				: 0);

		registerReceiver(mReceiver, new IntentFilter(
				"receiver_main_unread_message"));
		// 连接融云，推送别名设为用户id，并恢复推送（未登录时LaunchActivity会停止推送）
		connect(getConfig().getImToken());
		setAlias(String.valueOf(getConfig().getId()));
		JPushInterface.resumePush(getApplicationContext());

		Bundle bundle = getBundle();
		if (bundle != null)
		{
			// Launch/Login带来的推送内容：有聚会id时提示确认拍照时间
			if (bundle.getInt("extra_push_json_activity_id") != 0)
			{
				setTimePicker(bundle);
			}
			// 深度链接：action 2001 用data创建聚会（同CustomWebClient）
			if ("2001".equals(bundle.getString("action")))
			{
				PartyDetail partyDetail = JsonUtil.getPartyDetail(bundle
						.getString("data"));
				if (partyDetail != null)
				{
					Bundle b = new Bundle();
					b.putSerializable("extra_party_detail", partyDetail);
					toActivity(CreatePartyShortCutActivity.class, b);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		if ("group".equals(intent.getStringExtra("tab")))
		{
			selectTab(TAB_GROUP);
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		for (int i = 0; i < mTabButtons.length; i++)
		{
			if (v == mTabButtons[i])
			{
				selectTab(i);
			}
		}
	}

	/** 显示第index个TAB，第一次直接加入tab_content */
	private void selectTab(int index)
	{
		if (mContent == null)
		{
			mContent = mTabs[index];
			mFragmentMan.beginTransaction().add(R.id.tab_content, mContent)
					.commit();
		} else
		{
			switchContent(mContent, mTabs[index]);
		}
		for (int i = 0; i < mTabButtons.length; i++)
		{
			mTabButtons[i].setSelected(i == index);
		}
	}

	/** key_receive_main：1 通讯录，2 群组，3 设置，4 聚会 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			switch (intent.getIntExtra("key_receive_main", 0))
			{
			case 1:
				if (mContactReceiveListener != null)
				{
					mContactReceiveListener.contactReceive();
				}
				break;
			case 2:
				mGroupFragment.groupReceive();
				break;
			case 3:
				if (mSettingReceiveListener != null)
				{
					mSettingReceiveListener.settingReceive();
				}
				break;
			case 4:
				if (mPartyReceiveListener != null)
				{
					mPartyReceiveListener.partyReceive();
				}
				break;
			}
		}
	};

	@Override
	public void onDestroy()
	{
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	public void setSettingReceiveListener(SettingReceiveListener listener)
	{
		mSettingReceiveListener = listener;
	}

	public void setContactReceiveListener(ContactReceiveListener listener)
	{
		mContactReceiveListener = listener;
	}

	public void setPartyReceiveListener(PartyReceiveListener listener)
	{
		mPartyReceiveListener = listener;
	}

	public interface SettingReceiveListener
	{
		void settingReceive();
	}

	public interface ContactReceiveListener
	{
		void contactReceive();
	}

	public interface PartyReceiveListener
	{
		void partyReceive();
	}
}
