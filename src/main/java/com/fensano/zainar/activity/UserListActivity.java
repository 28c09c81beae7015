/*
 * Lists the users passed in the "users" intent extra, sorted by a letter key computed from each
 * nickname, with a pinned section header and a side letter bar that jumps to a section's first
 * row. initView computes the keys, sorts the users, then initPositions groups the keys by first
 * character into sections and records where each section starts. The adapter receives the
 * sections, their start rows, the sorted users and the current user's id.
 */
package com.fensano.zainar.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.fensano.zainar.R;
import com.fensano.zainar.adapter.UserListAdapter;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户列表
 */
public class UserListActivity extends BaseActivity {
	/**
	 * 当前页面对应的列表
	 */
	private PinnedHeaderListView mListView;
	/**
	 * 字母字典表
	 */
	private BladeView mLetter;
	/**
	 * 排序过的首字母
	 */
	private List<String> mSections;
	/**
	 * 放置首字母下标的列表
	 */
	private List<Integer> mPositions;
	/**
	 * 进行索引排序的Map
	 */
	private Map<String, Integer> mIndexer;
	/**
	 * 放置展示内容的map
	 */
	private Map<String, List<String>> mMap;
	/**
	 * ListView的配置器
	 */
	private UserListAdapter mUserListAdapter;

	private Context mContext;

	private List<String> datas = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);

		mContext = this;

		initView();
	}

	// 初始化控件
	private void initView() {
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		mListView = (PinnedHeaderListView) findViewById(R.id.lv_users);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		// The extra must be present; a missing list makes the size() call below throw.
		ArrayList<UserInfo> users = (ArrayList<UserInfo>) getIntent()
				.getSerializableExtra("users");
		for (int i = 0; i < users.size(); i++) {
			// The key is stored on each user so the comparator and the grouping read the same
			// value.
			users.get(i).setPinYin(StringUtil.setLetters(users.get(i).getNickName()));
		}

		// 根据a-z进行排序
		Collections.sort(users, new Comparator<UserInfo>() {
			@Override
			public int compare(UserInfo lhs, UserInfo rhs) {
				if (lhs.getPinYin().equals(rhs.getPinYin())) {
					return 0;
				} else if (lhs.getPinYin().equals("@") || rhs.getPinYin().equals("#")) {
					return 1;
				} else if (lhs.getPinYin().equals("#")
						|| rhs.getPinYin().equals("@")) {
					return -1;
				} else {
					return lhs.getPinYin().compareTo(rhs.getPinYin());
				}
			}
		});

		datas.clear();
		for (int i = 0; i < users.size(); i++) {
			// datas mirrors the sorted users row for row, so the section offsets computed from it
			// match list positions.
			datas.add(users.get(i).getPinYin());
		}
		initPositions(datas);
		int userId = getConfig().getId();
		mUserListAdapter = new UserListAdapter(mContext, mSections, mPositions,
				users, userId);
		mListView.setAdapter(mUserListAdapter);
		mListView.setOnScrollListener(mUserListAdapter);
	}

	private void initPositions(List<String> datas) {
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < datas.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = datas.get(i).substring(0, 1);
			// The class accepts ASCII letters and the comma; any other first character is pooled
			// under "#".
			if (currentStr.matches("^[a-z,A-Z].*$")) {
				if (mSections.contains(currentStr)) {
					mMap.get(currentStr).add(datas.get(i));
				} else {
					mSections.add(currentStr);
					List<String> names = new ArrayList<String>();
					names.add(datas.get(i));
					mMap.put(currentStr, names);
				}
			} else {
				if (mSections.contains("#")) {
					mMap.get("#").add(datas.get(i));
				} else {
					mSections.add("#");
					List<String> names = new ArrayList<String>();
					names.add(datas.get(i));
					mMap.put("#", names);
				}
			}
		}
		// Sections are sorted by natural string order, so "#" (which sorts before letters) comes
		// first and uppercase before lowercase.
		Collections.sort(mSections);
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			// Offsets accumulate section sizes: with one "#" key, two "a" keys and three "b" keys,
			// the starts are 0, 1 and 3.
			position += mMap.get(mSections.get(i)).size();// 根据首字母的List获取该首字母开头的List的长度，用于计算下一个首字母在listview中的位置
		}
		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {

			@Override
			public void onItemClick(String s) {
				// Letters on the bar with no users have no index entry and are ignored.
				if (mIndexer.get(s) != null) {
					// 该字母首次出现的位置
					mListView.setSelection(mIndexer.get(s));
				}
			}
		});

		mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
				R.layout.listitem_header, mListView, false));
	}
}
