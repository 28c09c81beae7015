package com.fensano.zainar.activity.partygroup;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.adapter.PartyChangeAdminAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the group's participants grouped by the first letter of their pinyin, lets the user mark
 * one as the new admin, and posts the transfer. When "key_quit" is set, it quits the group once
 * the transfer succeeds.
 */
public class PartyGroupChangeAdminActivity extends BaseActivity implements View.OnClickListener {

    private BladeView mLetter;
    private PinnedHeaderListView mListView;
    private Map<String, List<String>> mMap;
    private List<String> mSections;
    private List<Integer> mPositions;
    private Map<String, Integer> mIndexer;
    private PartyChangeAdminAdapter mAdapter;
    private List<String> datas = new ArrayList<String>();
    private List<UserInfo> users = new ArrayList<UserInfo>();
    private Button mTvConfirm;
    private Context mContext;
    private Resources mResources;

    ColorStateList whiteColor;
    ColorStateList greyColor;
    private int mSelectedUserId = -1;
    private int mPosition = 0;
    private boolean isQuit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_users);
        mContext = this;
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

        }
    }

    private void initView() {
        mResources = mContext.getResources();
        whiteColor = mResources.getColorStateList(R.color.white);
        greyColor = mResources.getColorStateList(R.color.text_grey);

        enableConfirm();
        setTitle(getString(R.string.text_change_admin));
        mTvConfirm = (Button) findViewById(R.id.btn_title_confirm);
        mTvConfirm.setTextColor(greyColor);

        mListView = (PinnedHeaderListView) findViewById(R.id.lv_select_members);
        mLetter = (BladeView) findViewById(R.id.view_letter);
        mTvConfirm.setOnClickListener(null);
        mTvConfirm.setClickable(false);

        Intent i = getIntent();
        if (null != i) {
            users = (ArrayList<UserInfo>)i.getSerializableExtra("participant_list");
            mGroupId = i.getStringExtra("group_id");
            isQuit = i.getBooleanExtra("key_quit", false);
        }
        // init data
        for (int j = 0; j < users.size(); j++) {
            // The sort, the section index and the letter bar all read this pinyin, so it must be
            // filled in before any of them run.
            users.get(j).setPinYin(StringUtil.setLetters(users.get(j).getNickName()));
        }

        // "#" entries are ordered ahead of all others and "@" entries after all others; the rest
        // use plain string order.
        Collections.sort(users, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo lhs, UserInfo rhs) {
                if (lhs.getPinYin().equals(rhs.getPinYin())) {
                    return 0;
                } else if (lhs.getPinYin().equals("@") || rhs.getPinYin().equals("#")) {
                    return 1;
                } else if (lhs.getPinYin().equals("#") || rhs.getPinYin().equals("@")) {
                    return -1;
                } else {
                    return lhs.getPinYin().compareTo(rhs.getPinYin());
                }
            }
        });
        // datas is kept in the same order as users, so a section start position is also a row
        // index into users.
        datas.clear();
        for (int j = 0; j < users.size(); j++) {
            datas.add(users.get(j).getPinYin());
        }

        // This must run after the sort, because section positions assume each letter's rows are
        // contiguous.
        initPositions(datas);

        int userId = getConfig().getId();
        mAdapter = new PartyChangeAdminAdapter(this, mSections, mPositions, users, userId);
        mAdapter.setAdapterListener(new PartyChangeAdminAdapter.OnChangeAdminAdapterListener() {

            @Override
            public void onItemClick(int position) {
                // mPosition is the last row tapped and starts at 0. The value 2 marks the pending
                // choice, and only one row holds it: tapping the same row again clears it, and
                // tapping another row moves it.
                if(position == mPosition) {
                    int isAdmin = users.get(position).getIsAdmin();
                    if (2 == isAdmin) {
                        users.get(position).setIsAdmin(0);
                        mSelectedUserId = -1;
                    } else {
                        users.get(position).setIsAdmin(2);
                        mSelectedUserId = users.get(position).getId();
                    }
                } else {
                    users.get(mPosition).setIsAdmin(0);
                    users.get(position).setIsAdmin(2);
                    mSelectedUserId = users.get(position).getId();
                }
                mPosition = position;
                mAdapter.notifyDataSetChanged();
                // -1 means nothing is chosen. The confirm action is attached only while a user is
                // chosen.
                if (mSelectedUserId != -1) {
                    mTvConfirm.setOnClickListener(mOnClickListener);
                    mTvConfirm.setClickable(true);
                    mTvConfirm.setTextColor(whiteColor);
                } else {
                    mTvConfirm.setOnClickListener(null);
                    mTvConfirm.setClickable(false);
                    mTvConfirm.setTextColor(greyColor);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);

        // Until a row is chosen, confirm goes to this activity's onClick, whose switch handles no
        // ids, so only the base class reacts.
        mTvConfirm.setOnClickListener(this);
    }

    /**
     * Builds the letter sections and their first row positions. For example, sorted rows A, A, B,
     * B, B give sections [A, B] and positions [0, 2].
     */
    private void initPositions(List<String> datas) {
        mSections = new ArrayList<String>();
        mMap = new HashMap<String, List<String>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();

        for (int i = 0; i < datas.size(); i++) {
            // Each pinyin must be non-empty, or substring throws StringIndexOutOfBoundsException.
            String firstName = datas.get(i).substring(0, 1);
            if (firstName.matches("^[a-z,A-Z].*$")) {
                if (mSections.contains(firstName)) {
                    mMap.get(firstName).add(datas.get(i));
                } else {
                    mSections.add(firstName);
                    List<String> list = new ArrayList<String>();
                    list.add(datas.get(i));
                    mMap.put(firstName, list);
                }
            } else {
                if (mSections.contains("#")) {
                    mMap.get("#").add(datas.get(i));
                } else {
                    mSections.add("#");
                    List<String> list = new ArrayList<String>();
                    list.add(datas.get(i));
                    mMap.put("#", list);
                }
            }
        }
        // "#" sorts before letters in string order, so its section comes first, matching where the
        // comparator puts "#" rows.
        Collections.sort(mSections);
        int position = 0;
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);
            mPositions.add(position);
            position += mMap.get(mSections.get(i)).size();
        }

        mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {

            @Override
            public void onItemClick(String s) {
                // Letters that no user starts with are absent from mIndexer and are ignored.
                if (mIndexer.get(s) != null) {
                    mListView.setSelection(mIndexer.get(s));
                }
            }
        });
        // The view is inflated against the list for layout params but not attached, because the
        // list draws the pinned header itself.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.listitem_header, mListView, false);
        mListView.setPinnedHeaderView(layout);

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is attached only while mSelectedUserId is not -1.
            postTransferGroup(mGroupId, mSelectedUserId);
        }
    };

    // ===================http===================
    /**
     * 转让群
     */
    private void postTransferGroup(String groupId, int userId) {

        String url = "https://api.example/v1_1_0/api/Group/TransferGroup";
        JSONObject json = RequestJson.getTransferGroupJson(groupId, userId);

        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Method.POST, url,
                json.toString(), type, false, new Response.Listener<BaseResult<String>>() {
                    @Override
                    public void onResponse(BaseResult<String> response) {
                        String data = response.getData();
                        String message = response.getMessage();
                        String code = response.getCode();
                        // Code "1" is success, "2" carries a server message to show, and "3"
                        // clears local data and returns to login. Any other code shows a generic
                        // error.
                        if ("1".equals(code)) {
                            if (isQuit) {
                                getQuitGroupRequset(groupId);
                            } else {
                                Intent intent = new Intent(PartyGroupChangeAdminActivity.this,MainActivity.class);
                                // CLEAR_TOP removes the screens above MainActivity, so the user
                                // lands on its group tab.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("tab", "group");
                                startActivity(intent);
                            }
                        } else if ("2".equals(code)) {
                            complain(message);
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        // The dialog is dismissed on every result code, after the navigation above
                        // has started.
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        volleyError(error);
                    }
                });
        VolleyUtil.addRequest(request, PartyGroupChangeAdminActivity.this);
    }

}
