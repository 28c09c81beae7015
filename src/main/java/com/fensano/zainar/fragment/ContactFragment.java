/*
 * Shows the user's contacts from the local database as a list grouped by the first letter of each
 * contact's pinyin, with pinned section headers and a side letter bar, and keeps that data in step
 * with the server. onCreateView builds the view once and registers the fragment with MainActivity
 * for contact notifications. onResume and contactReceive then fire an unaccepted-friend count
 * request and a sync request. The sync response applies friend changes to the database through
 * mContactImpl and saves the returned snapshot, then setData rebuilds the sorted list, sections
 * and adapter from the database. A result code of "3" on any request clears data and opens the
 * login screen.
 */
package com.fensano.zainar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.AddFriendActivity;
import com.fensano.zainar.activity.CaptureActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.NewFriendActivity;
import com.fensano.zainar.activity.SearchLocalContactActivity;
import com.fensano.zainar.activity.UserDetailForContactActivity;
import com.fensano.zainar.adapter.ContactAdapter;
import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.AllUnreadMessageResult;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.Friend;
import com.fensano.zainar.net.pojo.SyncData;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.PinnedHeaderListView;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联系人
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener, MainActivity.ContactReceiveListener {

    private ImageButton mIbtnSearchFriend;
    private ImageButton mIbtnAddFriends;
    private ImageButton mBtnScan;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;
    private TwoButtonDialog mDialog;

    private TextView mTvUnAcceptNum;

    /**
     * Pinyin strings copied from mList in its sorted order, so index i here describes the row at
     * index i in mList; initPositions derives all section data from it.
     */
    private List<String> datas = new ArrayList<String>();
    private PinnedHeaderListView mListView;
    /**
     * Section key mapped to the pinyin strings in that section; only the list sizes are used
     * afterwards, to compute where each section starts.
     */
    private Map<String, List<String>> mMap;
    /**
     * Start row of each section, in the same order as mSections, handed to the adapter.
     */
    private List<Integer> mInitialPositions;
    /**
     * Section key mapped to its start row; used by the letter bar to jump the list.
     */
    private Map<String, Integer> mIndexer;
    private List<String> mSections;
    private BladeView mLetter;
    private ContactAdapter mContactAdapter;

    /**
     * Rows shown in the list; setData clears and refills this same list object each time and
     * passes it to a new adapter.
     */
    private List<ContactDao> mList = new ArrayList<>();
    private CustomDialog mDeleteDlg;
    private RelativeLayout mRlytNewFriend;
    /**
     * Kept across onCreateView calls so the view hierarchy and its state are built only once.
     */
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, so initView, listener registration and the initial
        // progress bar happen once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_contact, container, false);
            initView(mRootView);
            ((MainActivity) getActivity()).setContactReceiveListener(this);
            showProgressBar(mTvTitle, mProgressBar);
        }
        // A view can have only one parent, so the cached root is detached from its previous
        // container before it is returned; otherwise adding it to the new container would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        // Both requests run only while the fragment is visible; their responses update views built
        // in onCreateView.
        if (isVisible()) {
            getUnAcceptFriendCount();
            getContactRequest();
        }

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code used in onClick to open NewFriendActivity. resultCode is
            // not checked; only the "is_accepted" extra triggers a resync.
            case 4005:// 接受好友
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        boolean isAccepted = bundle.getBoolean("is_accepted");

                        if (isAccepted) {// 如果接受好友时更新通讯录的列表
                            getContactRequest();
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rlyt_new_friend:
                Intent inten = new Intent(mContext, NewFriendActivity.class);
                startActivityForResult(inten, 4005);
                break;
            // left
            case R.id.btn_title_left_scan:
                toActivity(CaptureActivity.class, null);
                break;
            case R.id.ibtn_title_add_friend:
                startActivity(new Intent(mContext, AddFriendActivity.class));
                break;

            case R.id.ibtn_title_search_add_friend_left:
                toActivity(SearchLocalContactActivity.class, null);
                break;

            default:
                break;
        }
    }

    /**
     * Finds views, wires the click listeners, then calls setData so the list shows database
     * contents before any sync response arrives.
     */
    private void initView(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_title);
        mTvTitle.setText(R.string.text_contact);
        enableAddFriend(view);
        enableLeftScan(view);
        enableSearchFriend(view);
        mRlytNewFriend = (RelativeLayout) view.findViewById(R.id.rlyt_new_friend);
        mListView = (PinnedHeaderListView) view.findViewById(R.id.lv_header_contact);
        mLetter = (BladeView) view.findViewById(R.id.view_letterlistview);
        mTvUnAcceptNum = ((TextView) view.findViewById(R.id.tv_new_friend_num));

        mRlytNewFriend.setOnClickListener(this);

        mIbtnAddFriends = (ImageButton) view.findViewById(R.id.ibtn_title_add_friend);
        mIbtnAddFriends.setOnClickListener(this);
        mIbtnSearchFriend = (ImageButton) view.findViewById(R.id.ibtn_title_search_add_friend_left);
        mIbtnSearchFriend.setOnClickListener(this);

        mBtnScan = (ImageButton) view.findViewById(R.id.btn_title_left_scan);
        mBtnScan.setOnClickListener(this);
        setData();
    }

    /**
     * Groups pinyin strings by first character. A character matching the regex class becomes its
     * own section key with its case kept, so "a" and "A" are separate. Any other character goes
     * under "#". Each string must be non-empty, because substring(0, 1) throws on an empty string.
     */
    private void initPositions(List<String> datas) {
        mSections = new ArrayList<>();
        mMap = new HashMap<>();
        mInitialPositions = new ArrayList<>();
        mIndexer = new HashMap<>();
        for (int i = 0; i < datas.size(); i++) {

            String head = datas.get(i).substring(0, 1);
            if (head.matches("^[a-z,A-Z].*$")) {
                if (mSections.contains(head)) {
                    mMap.get(head).add(datas.get(i));
                } else {// 没有出现过该字母
                    mSections.add(head);
                    List<String> list = new ArrayList<>();
                    list.add(datas.get(i));
                    mMap.put(head, list);
                }
            } else {
                if (mSections.contains("#")) {
                    mMap.get("#").add(datas.get(i));
                } else {
                    mSections.add("#");
                    List<String> list = new ArrayList<>();
                    list.add(datas.get(i));
                    mMap.put("#", list);
                }
            }
        }

        // Natural String order puts "#" before uppercase letters and uppercase before lowercase,
        // e.g. [A, #, b, B] becomes [#, A, B, b].
        Collections.sort(mSections);


        // section的位置
        int position = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // 每个section的下标不同
            mIndexer.put(mSections.get(i), position);
            // 每个section的position
            mInitialPositions.add(position);
            // 开始下一个section
            position += mMap.get(mSections.get(i)).size();
        }

        // A letter with no section has no entry in mIndexer, so tapping it does nothing.
        mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
            @Override
            public void onItemClick(String s) {
                if (mIndexer.get(s) != null) {
                  mListView.setSelection(mIndexer.get(s));
                }
            }
        });

        mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.listitem_header, mListView, false));


    }

    /**
     * Reloads every contact from the database, sorts it, rebuilds the section data and installs a
     * new adapter; it is called after every sync outcome except a forced logout.
     */
    private void setData() {
        mList.clear();
        mList.addAll(mContactImpl.queryForAll());
        // Equal pinyin compare as 0. A pinyin of exactly "#" goes first and exactly "@" goes last;
        // all others use case-sensitive compareTo. Example: [b, @, #, a] sorts to [#, a, b, @].
        Collections.sort(mList, new Comparator<ContactDao>() {

            @Override
            public int compare(ContactDao lhs, ContactDao rhs) {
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

        // datas must be rebuilt after the sort so its order matches mList row by row.
        datas.clear();

        for (int i = 0; i < mList.size(); i++) {
            datas.add(mList.get(i).getPinYin());
        }

        initPositions(datas);

        // The adapter receives the section lists just built by initPositions; any change there
        // must keep mSections and mInitialPositions the same length.
        mContactAdapter = new ContactAdapter(mContext, mSections, mInitialPositions, mList);
        mContactAdapter.setAdapterListener(new ContactAdapter.OnContactAdapterListener() {
            @Override
            public void onLongTimeClick(int position) {
                showDeleteDlg(position);
            }

            @Override
            public void onItemClick(int position) {
                // The detail screen gets the row's identity and display fields as extras;
                // card_exchanged is passed as a boolean.
                Intent intent = new Intent(mContext, UserDetailForContactActivity.class);
                intent.putExtra("nick_name", mContactAdapter.getItem(position).getNickName());
                intent.putExtra("id", mContactAdapter.getItem(position).getUserId());
                intent.putExtra("user_name", mContactAdapter.getItem(position).getUserName());
                intent.putExtra("photo", mContactAdapter.getItem(position).getPhoto());
                intent.putExtra("card_exchanged", mContactAdapter.getItem(position).isCardExchanged());
                startActivity(intent);
            }
        });
        mListView.setAdapter(mContactAdapter);
        // The adapter also receives scroll events, alongside the pinned header view set in
        // initPositions.
        mListView.setOnScrollListener(mContactAdapter);


    }

    /**
     * The dialog and its cancel button are created once and reused. The confirm button is reset on
     * every call so it captures the position just long-pressed rather than the first one.
     */
    private void showDeleteDlg(final int position) {
        if (mDeleteDlg == null) {
            mDeleteDlg = new CustomDialog(mContext);
            mDeleteDlg.setTitle(R.string.dialog_tips);
            mDeleteDlg.setMessage(R.string.dialog_delete_contact);
            mDeleteDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDlg.dismiss();
                }
            });
            mDeleteDlg.setCanceledOnTouchOutside(true);
            mDeleteDlg.setCancelable(true);
        }

        mDeleteDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDlg.dismiss();
                // The dialog only sends the server request; the local row is removed in the
                // response handler once the server reports success.
                deleteFriendRequest(mContactAdapter.getItem(position).getUserId());
            }
        });
        mDeleteDlg.show();
    }

    /**
     * Builds a new dialog only when none is showing, so repeated calls while it is open keep the
     * position from the first call.
     */
    private void getTwoButtonDialog(final int position) {
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog,
                    new TwoButtonDialog.TwoButtonDialogButtonListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.btn_confirm:
                                    mDialog.dismiss();
                                    deleteFriendRequest(mContactAdapter.getItem(position).getUserId());
                                    break;
                                case R.id.btn_cancel:
                                    mDialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }, mContext.getString(R.string.dialog_delete_contact));
            mDialog.show();
        }
    }

    /**
     * On result "1" the contact is deleted locally and the list rebuilt. "2" and any unknown code
     * leave local data unchanged. "3" clears data and opens login with the activity stack cleared.
     * Network errors go to volleyError without touching the database.
     */
    private void deleteFriendRequest(final int userId) {
        String url = "https://api.example/v1_1_0/api/Friend/DeleteFromMyFriends";
        JSONObject json = RequestJson.getDeleteMyFriendJson(userId);

        Type listType = new TypeToken<BaseResult<String>>() {
        }.getType();
        ZAINARRequest<BaseResult<String>> mMyRequest = new ZAINARRequest<>(mContext,
                Request.Method.POST, url, json.toString(), listType, false,
                new Response.Listener<BaseResult<String>>() {
                    @Override
                    public void onResponse(BaseResult<String> result) {
                        String resultMessage = result.getMessage();
                        String resultCode = result.getCode();
                        String resultData = result.getData();
                        if ("1".equals(resultCode)) {//成功
                            mContactImpl.delContactByUserId(userId);
                            setData();
                        } else if ("2".equals(resultCode)) {//失败

                        } else if ("3".equals(resultCode)) {//掉线
                            getBaseActivity().cleanData();
                            getBaseActivity().toActivityClearAll(LoginActivity.class, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(mMyRequest, ContactFragment.this);
    }

    // 获取联系人请求
    private void getContactRequest() {
        String url = "https://api.example/v1_1_0/api/DataSync/GetSyncData";
        SyncData syncData = new SyncData();
        int[] syncDataTypes = {1};
        syncData.setSyncDataTypes(syncDataTypes);
        // The snapshot comes from the saved Configure and is replaced from each successful
        // response.
        syncData.setSnapshot(getConfig().getSnapshot());
        String json = StringUtil.setObject(syncData);
        Type listType = new TypeToken<BaseResult<SyncData>>() {
        }.getType();

        ZAINARRequest<BaseResult<SyncData>> mMyRequest = new ZAINARRequest<>(mContext,
                Request.Method.POST, url, json, listType, false,
                new Response.Listener<BaseResult<SyncData>>() {

                    @Override
                    public void onResponse(BaseResult<SyncData> result) {
                        String resultMessage = result.getMessage();
                        String resultCode = result.getCode();

                        if ("1".equals(resultCode)) {// success
                            if (result.getData() != null) {

                            /*
                                * update config
								*/
                                Configure configure = getConfig();
                                // The returned snapshot is saved before the friend changes are
                                // applied, and the next sync request sends it back.
                                configure.setSnapshot(result.getData().getSnapshot());
                                saveConfig(configure);// update config

							/*
                                 * update db contacts
							     */
                                List<Friend> friends = result.getData().getDeltaData().getFriend();
                                // A null friend list applies no changes, but the snapshot above
                                // has already been saved.
                                if (friends != null) {
                                    for (Friend f : friends) {
                                        // Sync option 0 inserts a new row and 1 updates the row
                                        // with that user id. If no row has that id,
                                        // updateContactDB creates one. Option 2 deletes the row,
                                        // and other values are ignored.
                                        switch (f.getSyncOption()) {
                                            case 0:
                                                ContactDao contactModel = new ContactDao();
                                                updateContactDB(contactModel, f);
                                                break;

                                            case 1:
                                                ContactDao contact = mContactImpl
                                                        .getContactByUserId(f.getUserId());
                                                updateContactDB(contact, f);
                                                break;

                                            case 2:
                                                mContactImpl.delContactByUserId(f.getUserId());
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                }
                            }

                            // Runs even when data is null, so the list always reflects the
                            // database after a success.
                            setData();

                        } else if ("2".equals(resultCode)) {// 失败
                            // Failure and unknown codes still rebuild from the database, so the
                            // list is never left empty waiting on the server.
                            setData();

                        } else if ("3".equals(resultCode)) {// 自动掉线
                            getBaseActivity().cleanData();
                            getBaseActivity().toActivityClearAll(LoginActivity.class, null);

                        } else {
                            setData();
                        }

                        // Reached for every code, including "3", so the title spinner never stays
                        // on.
                        dismissProgressBar(mTvTitle, mProgressBar);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On network errors the progress bar is hidden and the list is rebuilt
                        // from whatever the database already holds.
                        dismissProgressBar(mTvTitle, mProgressBar);
                        setData();
                        volleyError(error);
                    }

                });

        VolleyUtil.addRequest(mMyRequest, ContactFragment.this);
    }

    /**
     * Built with the raw ZAINARRequest type, hence the unchecked suppression. It posts a null body
     * and shows the pending friend-application count in the new-friend badge.
     */
    @SuppressWarnings("unchecked")
    private void getUnAcceptFriendCount() {
        String serverUrl = "https://api.example/v1_1_0/api/Message/GetAllUnreadMessageCount";

        Type listType = new TypeToken<BaseResult<AllUnreadMessageResult>>() {
        }.getType();

        ZAINARRequest<BaseResult<AllUnreadMessageResult>> request = new ZAINARRequest(mContext, Request.Method.POST,
                serverUrl, null, listType, false, new Response.Listener<BaseResult<AllUnreadMessageResult>>() {

            @Override
            public void onResponse(BaseResult<AllUnreadMessageResult> result) {
                String resultMessage = result.getMessage();
                String resultCode = result.getCode();
                AllUnreadMessageResult unReadMessage = result.getData();

                if ("1".equals(resultCode)) {// success
                    // The count is converted to a string for the badge, e.g. 3 becomes "3".
                    showUnacceptNum(unReadMessage.getFriendApplicationCnt() + "", mTvUnAcceptNum);

                } else if ("2".equals(resultCode)) {// fail

                } else if ("3".equals(resultCode)) {// auto offline
                    getBaseActivity().cleanData();
                    getBaseActivity().toActivityClearAll(LoginActivity.class, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        });

        // Adding request to request queue
        VolleyUtil.addRequest(request, ContactFragment.this);
    }

    /**
     * MainActivity calls this through the listener registered in onCreateView. It shows the
     * spinner and refreshes both the contact list and the badge, but only while the fragment is
     * visible.
     */
    @Override
    public void contactReceive() {
        if (isVisible()) {
            showProgressBar(mTvTitle, mProgressBar);
            getContactRequest();
            getUnAcceptFriendCount();
        }
    }

    /**
     * A null row, e.g. an update for a user id not stored locally, is replaced by a fresh
     * ContactDao before the friend's fields are copied. An SQLException is only printed, so the
     * loop in getContactRequest continues with the remaining friends.
     */
    private void updateContactDB(ContactDao c, Friend f) {
        if (c == null) {
            c = new ContactDao();
        }
        c.cloneContent(f);
        try {
            mContactImpl.createOrUpdate(c);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
