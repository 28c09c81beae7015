package com.fensano.zainar.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.adapter.PhoneContactAdapter;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CellPhoneSet;
import com.fensano.zainar.net.pojo.PhoneContact;
import com.fensano.zainar.net.pojo.PhoneContactResult;
import com.fensano.zainar.util.JsonUtil;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 手机联系人列表
 */
public class PhoneContactActivity extends BaseActivity {
    private Context mContext;
    private PinnedHeaderListView mListView;//自定义悬浮顶部标签的ListView控件
    private BladeView mLetter;//自定义联系人字母定位导航条控件
    private TextView mTvTitle;//标题控件
    private ProgressBar mProgressBar;//标题上的进度条
    private Map<String, Integer> mIndexer;//联系人姓名索引（要显示的字母和该字母在列表中开始显示的位置的映射）
    private ImageButton mSearch;//标题右边的搜索按钮
    private PhoneContactAdapter mPhoneContactAdapter;//手机联系人显示列表的适配器
    private Map<String, List<String>> mMap;//可显示的所有字母和各个字母下联系人的映射，姓名以数字开头的显示在“#”之下
    private List<Integer> mPositions;//可显示的字母的开始位置
    private List<String> mSections;//可显示的字母的列表，字母按顺序排序，为了得到联系人每个字母的开始显示位置
    private List<PhoneContactResult> mList = new ArrayList<PhoneContactResult>();//要显示的联系人列表
    private Set<PhoneContact> mCellSet = new HashSet<PhoneContact>();//从联系人获取的手机号表
    private List<String> datas = new ArrayList<String>();//要显示的联系人姓名拼音

    // handler
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contact);//根据布局文件绘制界面
        mContext = this;
        // Created in onCreate, so handleMessage runs on the UI thread. The background query posts
        // here only on failure: either the cursor is null or no row has a number. The message
        // content is ignored, and any message hides the progress bar and shows the error toast.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 隐藏进度条
                dismissProgressBar(mTvTitle, mProgressBar);
                complain(R.string.toast_phone_contact_error);
            }

        };
        initView();//初始化界面
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.title_phone_contact);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
        mSearch = (ImageButton) findViewById(R.id.ibtn_title_search_right);
        mListView = (PinnedHeaderListView) findViewById(R.id.phone_contact_list);
        mLetter = (BladeView) findViewById(R.id.view_letter);
        mSearch.setVisibility(View.VISIBLE);
        mSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, SearchPhoneContactActivity.class);
                if (mList != null) {
                    intent.putExtra("phone_contact", (Serializable) mList);
                }
                startActivity(intent);
            }
        });
        // 显示进度条
        showProgressBar(mTvTitle, mProgressBar);
        // The contacts query runs off the UI thread. The friend search request is also started
        // from this thread once the query finishes.
        MyThread myThread = new MyThread();
        myThread.start();
    }

    class MyThread extends Thread {
        @Override
        public void run() {
            getPhoneContactData();
        }
    }

    /**
     * 获得手机中通讯录数据
     */
    private void getPhoneContactData() {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        ContentResolver cr = getContentResolver();
        // Returns one row per phone number, so a contact with several numbers gives several rows
        // with the same DISPLAY_NAME.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            mHandler.sendEmptyMessage(0);
        } else {
            while (cursor.moveToNext()) {
                String phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Rows with an empty or null number are dropped and are never sent to the server.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    PhoneContact cp = new PhoneContact();
                    cp.setCellphone(phoneNumber);
                    cp.setPhonename(phoneName);
                    // This is a HashSet, so entries that are equal under PhoneContact's
                    // equals/hashCode are sent only once.
                    mCellSet.add(cp);
                }

            }
            cursor.close();
            // With no usable numbers, no request is sent and the handler shows the error instead.
            if (mCellSet.size() == 0) {
                mHandler.sendEmptyMessage(0);
            } else {
                getSearchUserRequest();
            }
        }
    }

    /**
     * 根据搜索到的通讯录数据设置联系人各个字母开头联系人的位置
     */
    private void initPositions(List<String> data) {
        mSections = new ArrayList<String>();
        mMap = new HashMap<String, List<String>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();

        for (int i = 0; i < data.size(); i++) {
            // Each entry must be non-empty, because substring(0, 1) throws
            // StringIndexOutOfBoundsException on "".
            String firstName = data.get(i).substring(0, 1);
            // Sections are case-sensitive, so "a" and "A" become separate sections. Entries whose
            // first character does not match are grouped under "#".
            if (firstName.matches("^[a-z,A-Z].*$")) {
                if (mSections.contains(firstName)) {
                    mMap.get(firstName).add(data.get(i));
                } else {
                    mSections.add(firstName);
                    List<String> list = new ArrayList<String>();
                    list.add(data.get(i));
                    mMap.put(firstName, list);
                }
            } else {
                if (mSections.contains("#")) {
                    mMap.get("#").add(data.get(i));
                } else {
                    mSections.add("#");
                    List<String> list = new ArrayList<String>();
                    list.add(data.get(i));
                    mMap.put("#", list);
                }

            }
        }

        // Natural String order puts "#" before uppercase letters and uppercase before lowercase.
        // Positions are computed after this sort, so they follow that order.
        Collections.sort(mSections);

        // Each section starts where the previous one ends. For example, sections [#, A, B] with
        // sizes 2, 3 and 1 give positions 0, 2 and 5. This only matches the list if the entries of
        // each section are contiguous in the data and appear in the same order.
        int position = 0;
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);// 记录字母的位置
            mPositions.add(position);
            position += mMap.get(mSections.get(i)).size();// 计算下一个首字母的位置
        }

        mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {

            @Override
            public void onItemClick(String s) {
                // Letters with no contacts have no entry in mIndexer, so tapping them does
                // nothing.
                if (mIndexer.get(s) != null) {
                    mListView.setSelection(mIndexer.get(s));
                }
            }

        });
        mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.listitem_header, mListView, false));
    }

    private void getSearchUserRequest() {
        String url = "https://app-server.example/v1_1_0/api/LocalContacts/BatchSearchUser";

        CellPhoneSet cps = new CellPhoneSet();
        cps.setData(mCellSet);

        // 发起网络请求
        HttpManager.sendPost(url, getConfig().getToken(), StringUtil.setObject(cps), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 隐藏进度条
                dismissProgressBar(mTvTitle, mProgressBar);
                // Code "1" means success and "2" means no data, which leaves the list as it is.
                // Code "3" clears local data and restarts at login with the task stack cleared.
                // Any other code shows a generic error.
                String code = JsonUtil.getResultCode(result);
                if ("1".equals(code)) {
                    List<PhoneContactResult> data = JsonUtil.getContactResult(result);
                    mList = data;
                    for (int i = 0; i < mList.size(); i++) {
                        // Pinyin must be set on every item before sorting, because the comparator
                        // reads it.
                        String pinyin = StringUtil.setLetters(mList.get(i).getPhoneName());
                        mList.get(i).setPinYin(pinyin);
                    }
                    Collections.sort(mList, new Comparator<PhoneContactResult>() {

                        @Override
                        public int compare(PhoneContactResult p1, PhoneContactResult p2) {
                            // Entries whose pinyin is "#" are moved to the front and entries whose
                            // pinyin is "@" to the end. All others are ordered by String
                            // compareTo.
                            if (p1.getPinYin().equals(p2.getPinYin())) {
                                return 0;
                            } else if (p1.getPinYin().equals("@") || p2.getPinYin().equals("#")) {
                                return 1;
                            } else if (p1.getPinYin().equals("#") || p2.getPinYin().equals("@")) {
                                return -1;
                            } else {
                                return p1.getPinYin().compareTo(p2.getPinYin());
                            }
                        }
                    });
                    setData();

                } else if ("2".equals(code)) {
                    //无数据
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 隐藏进度条
                dismissProgressBar(mTvTitle, mProgressBar);
                complain(getString(R.string.toast_unknown_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 搜索通讯录中好友
     */
    private void batchSearchUserRequest() {
        // Sends the same request as getSearchUserRequest and handles the result the same way, but
        // through the Volley queue. Failures are routed to volleyError.
        String url = "https://app-server.example/v1_1_0/api/LocalContacts/BatchSearchUser";

        CellPhoneSet cps = new CellPhoneSet();
        cps.setData(mCellSet);

        // 创建请求对象
        Type type = new TypeToken<BaseResult<List<PhoneContactResult>>>() {
        }.getType();
        // The TypeToken keeps the generic type BaseResult<List<PhoneContactResult>> so the
        // response can be parsed into it.
        ZAINARRequest<BaseResult<List<PhoneContactResult>>> request = new ZAINARRequest<BaseResult<List<PhoneContactResult>>>(mContext, Request.Method.POST, url, StringUtil.setObject(cps), type, false, new Response.Listener<BaseResult<List<PhoneContactResult>>>() {
            @Override
            public void onResponse(BaseResult<List<PhoneContactResult>> response) {
                // 隐藏进度条
                dismissProgressBar(mTvTitle, mProgressBar);
                String message = response.getMessage();
                String code = response.getCode();
                List<PhoneContactResult> data = response.getData();
                if ("1".equals(code)) {
                    mList = data;
                    for (int i = 0; i < mList.size(); i++) {
                        String pinyin = StringUtil.setLetters(mList.get(i).getPhoneName());
                        mList.get(i).setPinYin(pinyin);
                    }
                    Collections.sort(mList, new Comparator<PhoneContactResult>() {

                        @Override
                        public int compare(PhoneContactResult p1, PhoneContactResult p2) {
                            if (p1.getPinYin().equals(p2.getPinYin())) {
                                return 0;
                            } else if (p1.getPinYin().equals("@") || p2.getPinYin().equals("#")) {
                                return 1;
                            } else if (p1.getPinYin().equals("#") || p2.getPinYin().equals("@")) {
                                return -1;
                            } else {
                                return p1.getPinYin().compareTo(p2.getPinYin());
                            }
                        }
                    });
                    setData();

                } else if ("2".equals(code)) {
                    //无数据
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 隐藏进度条
                dismissProgressBar(mTvTitle, mProgressBar);
                volleyError(error);
            }
        });

        // 将请求添加到Volley请求队列中
        VolleyUtil.addRequest(request, this);

    }

    /**
     * Rebuilds the index and adapter from the current mList. datas is cleared first so a repeated
     * call does not append to the previous pinyin list.
     */
    private void setData() {

        // 字母导航
        datas.clear();
        for (int i = 0; i < mList.size(); i++) {
            datas.add(mList.get(i).getPinYin());
        }
        // Must run before the adapter is created, because the adapter receives mSections and
        // mPositions from this call.
        initPositions(datas);

        // 适配器
        mPhoneContactAdapter = new PhoneContactAdapter(mContext, mSections, mPositions, mList);
        mListView.setAdapter(mPhoneContactAdapter);
        // The adapter is also the scroll listener, so scrolling can update the pinned header.
        mListView.setOnScrollListener(mPhoneContactAdapter);
        mPhoneContactAdapter.setAdapterListener(new PhoneContactAdapter.OnPhoneContactAdapterListener() {
            @Override
            public void onInvatitionClick(int position) {
                // position is an adapter position, and the item is read through the adapter.
                invitedFriend(mPhoneContactAdapter.getItem(position).getCellphone(),position);
            }

            @Override
            public void onAddClick(int position) {
                // The id is a String and must be numeric, otherwise Integer.parseInt throws
                // NumberFormatException.
                addFriendRequest(Integer.parseInt(mPhoneContactAdapter.getItem(position).getId()), position);
            }
        });
    }

    protected void invitedFriend(String cellphone, final int position) {


        String url = "https://app-server.example/v1_1_0/api/User/InviteFriend";
        JSONObject json = RequestJson.getInvitedFriendJson(cellphone);

        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST, url, json.toString(), type, false, new Response.Listener<BaseResult<String>>() {
            @Override
            public void onResponse(BaseResult<String> resultResp) {
                String mes = resultResp.getMessage();
                final String code = resultResp.getCode();
                if ("1".equals(code)) {


                    // Both invite and add-friend set friendType to 0 on success and then redraw.
                    // This indexes mList with the adapter position, so it assumes both hold the
                    // same order.
                    mList.get(position).setFriendType(0);
                    mPhoneContactAdapter.notifyDataSetChanged();
                } else if ("2".equals(code)) {
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // The dialog is dismissed after every response code, and also in the error
                // listener.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        });

        // 将请求添加到Volley请求队列中
        VolleyUtil.addRequest(request, this);

    }

    private void addFriendRequest(int friendId, final int position) {
        String url = "https://app-server.example/v1_1_0/api/Friend/ApplyAddingAsFriend";
        JSONObject applyFreindJson = RequestJson.getApplyAddFriendJson(friendId);

        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST, url, applyFreindJson.toString(), type, false, new Response.Listener<BaseResult<String>>() {
            @Override
            public void onResponse(BaseResult<String> resultResp) {
                String mes = resultResp.getMessage();
                final String code = resultResp.getCode();
                if ("1".equals(code)) {

                    mList.get(position).setFriendType(0);
                    mPhoneContactAdapter.notifyDataSetChanged();
                } else if ("2".equals(code)) {
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        });

        // 将请求添加到Volley请求队列中
        VolleyUtil.addRequest(request, this);
    }

}
