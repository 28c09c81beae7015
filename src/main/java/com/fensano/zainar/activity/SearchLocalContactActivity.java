/*
 * Shows the locally stored contacts in a letter-indexed list and narrows it by nickname as the
 * user types. The full load (setData) and each search (searchItem) follow the same path. Each
 * fetches ContactDao rows, sorts them with PINYIN_ORDER, feeds their pinyin strings to
 * initPositions to rebuild the shared section fields, then builds a fresh LocalUserAdapter over
 * that sorted list. A long press asks for confirmation and posts a friend deletion to the server.
 * On success the local row is removed and whichever view was showing, search results or the full
 * list, is rebuilt.
 */
package com.fensano.zainar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.adapter.LocalUserAdapter;
import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.PinnedHeaderListView;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchLocalContactActivity extends BaseActivity implements SearchView.OnQueryTextListener{
    private SearchView mSvSearch;
    private PinnedHeaderListView mLvContact;
    private BladeView mLetter;
    private Context mContext;
    private TextView tv_no_data;
    private CustomDialog mDeleteDlg;
    private TwoButtonDialog mDialog;
    /**
     * Rebuilt by every initPositions call. mSections and mPositions go to the adapter and mIndexer
     * to the letter bar, so they must describe the list the current adapter holds.
     */
    private Map<String, List<String>> mMap;
    private List<String> mSections;
    private Map<String, Integer> mIndexer;
    private List<Integer> mPositions;
    /**
     * Pinyin strings of the list being shown, cleared and refilled before each initPositions call.
     */
    private List<String> datas = new ArrayList<>();
    private String TAG = "SearchLocalContactActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_local_info);
        mContext = this;
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.title_search_contact));

        mSvSearch = (SearchView) findViewById(R.id.sv_search);
        mSvSearch.setQueryHint(getString(R.string.hint_input_nickname));
        mLvContact = (PinnedHeaderListView) findViewById(R.id.lv_search);
        mLetter = (BladeView) findViewById(R.id.view_letter);
        tv_no_data = (TextView)findViewById(R.id.tv_no_data);
        mSvSearch.setOnQueryTextListener(this);
        mSvSearch.setSubmitButtonEnabled(false);
        mSvSearch.setIconifiedByDefault(false);

        // Runs once, after the query listener is attached, so the screen opens on the full contact
        // list.
        setData();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to SearchView; searching already happens on every
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change, including clearing the field, queries the database and replaces the
        // adapter.
        searchItem(newText);
        return false;
    }

    /**
     * The dialog and its cancel button are built only once. The confirm listener is replaced on
     * every call so that it deletes the item at the latest position of the given adapter and
     * refreshes with the latest search word.
     */
    private void showDeleteDlg(final int position, final LocalUserAdapter mLocalUserAdapter, final String word) {
        if (mDeleteDlg == null) {
            mDeleteDlg = new CustomDialog(SearchLocalContactActivity.this);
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
                deleteFriendRequest(mLocalUserAdapter.getItem(position).getUserId(), word);
            }
        });
        mDeleteDlg.show();
    }

    /**
     * Builds a new dialog only when none is showing, so calls made while it is open do nothing.
     * Confirm sends the same delete request as showDeleteDlg.
     */
    private void getTwoButtonDialog(final int position, final LocalUserAdapter mLocalUserAdapter, final String word){
        if (mDialog == null || (!mDialog.isShowing())) {
            //全局弹出Dialog
            mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog,

                    new TwoButtonDialog.TwoButtonDialogButtonListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_confirm:
                                    mDialog.dismiss();
                                    deleteFriendRequest(mLocalUserAdapter.getItem(position).getUserId(), word);
                                    break;

                                case R.id.btn_cancel:
                                    mDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, "确定删除该好友？");
            mDialog.show();
        }

    }

    // "#" entries go first, "@" entries last, the rest by pinyin
    private static final Comparator<ContactDao> PINYIN_ORDER = new Comparator<ContactDao>() {
            @Override
            public int compare(ContactDao contact1, ContactDao contact2) {
                // Equal pinyin is checked before the special cases, so two "#" or two "@" entries
                // tie instead of each claiming to come first.
                if(contact1.getPinYin().equals(contact2.getPinYin())) {
                    return 0;
                }else if(contact1.getPinYin().equals("@") || contact2.getPinYin().equals("#")) {
                    return 1;
                }else if(contact1.getPinYin().equals("#") || contact2.getPinYin().equals("@")) {
                    return -1;
                }else{
                    // Other values compare as plain Java strings, so case matters: "Zhang" sorts
                    // before "an".
                    return contact1.getPinYin().compareTo(contact2.getPinYin());
                }
            }
        };

    private void searchItem(final String contactNickname) {
        // A null result shows the no-data text and continues with an empty list, so the adapter
        // and index are still rebuilt. An empty but non-null list hides the text.
        List<ContactDao> myGroup_search = mContactImpl.getContactByNickname(contactNickname);
        if(myGroup_search != null){
            tv_no_data.setVisibility(View.GONE);
        }else {
            tv_no_data.setVisibility(View.VISIBLE);
            myGroup_search = new ArrayList<>();
        }
        Collections.sort(myGroup_search, PINYIN_ORDER);

        datas.clear();
        for (int i = 0; i < myGroup_search.size(); i++) {
            String name = myGroup_search.get(i).getPinYin();
            datas.add(name);
        }
        initPositions(datas);
        // The adapter gets the same sorted list whose pinyin filled datas, so its rows line up
        // with mPositions.
        final LocalUserAdapter mLocalUserAdapter = new LocalUserAdapter(mContext, mSections,
                mPositions, myGroup_search);

        mLocalUserAdapter.setAdapterListener(new LocalUserAdapter.OnContactAdapterListener() {
            @Override
            public void onLongTimeClick(int position) {
                // Passing the query as word makes the refresh after a deletion re-run this search
                // rather than reload everything.
                showDeleteDlg(position, mLocalUserAdapter, contactNickname);
            }

            @Override
            public void onItemClick(int position) {
                goToUserDetail(mLocalUserAdapter, position);
            }
        });
        mLvContact.setAdapter(mLocalUserAdapter);
        mLvContact.setOnScrollListener(mLocalUserAdapter);
    }

    /**
     * Groups pinyin strings by their first character. A character matching the letter class gets a
     * section named after itself, and anything else goes into "#". After the section names are
     * sorted, each section's start row is the sum of the sizes of the sections before it. For
     * example, ["#1","a1","a2","b1"] gives sections [#, a, b], sizes 1, 2, 1 and positions [0, 1,
     * 3]. These starts hold only if the displayed list is ordered the same way. An empty pinyin
     * string makes substring throw.
     */
    private void initPositions(List<String> datas) {
        mSections = new ArrayList<String>();
        mMap = new HashMap<String, List<String>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();

        int count = 0;
        for (int i = 0; i < datas.size(); i++) {
            String firstName = datas.get(i).substring(0, 1);
            // The section key is the raw character, so "a" and "A" form separate sections.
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
        // String order puts "#" before uppercase letters and those before lowercase ones.
        Collections.sort(mSections);
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), count);
            mPositions.add(count);
            count += mMap.get(mSections.get(i)).size();
        }
        mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Letters with no entries are absent from mIndexer and leave the scroll position
                // unchanged.
                if (mIndexer.get(s) != null) {
                    mLvContact.setSelection((mIndexer.get(s)));
                }
            }
        });

        // A fresh header view is inflated on every rebuild.
        mLvContact.setPinnedHeaderView(LayoutInflater
                .from(mContext).inflate(R.layout.listitem_header,
                        mLvContact, false));

    }


    private void setData() {
        List<ContactDao> mList = mContactImpl.queryForAll();
        if(mList != null){
            tv_no_data.setVisibility(View.GONE);
        }else {
            tv_no_data.setVisibility(View.VISIBLE);
            mList = new ArrayList<>();
        }

        Collections.sort(mList, PINYIN_ORDER);


        datas.clear();
        for (int i = 0; i < mList.size(); i++) {
            String name = mList.get(i).getPinYin();
            datas.add(name);
        }
        initPositions(datas);

        final LocalUserAdapter mLocalUserAdapter = new LocalUserAdapter(mContext, mSections,
                mPositions, mList);

        mLocalUserAdapter.setAdapterListener(new LocalUserAdapter.OnContactAdapterListener() {
            @Override
            public void onLongTimeClick(int position) {
                // An empty word makes the refresh after a deletion reload the full list.
                showDeleteDlg(position, mLocalUserAdapter, "");
            }

            @Override
            public void onItemClick(int position) {
                goToUserDetail(mLocalUserAdapter, position);
            }
        });
        mLvContact.setAdapter(mLocalUserAdapter);
        mLvContact.setOnScrollListener(mLocalUserAdapter);
    }

    private void goToUserDetail(LocalUserAdapter mLocalUserAdapter, int position) {
        // Every extra is read from the adapter item at the tapped position.
        Intent intent = new Intent(mContext, UserDetailForContactActivity.class);

        intent.putExtra("nick_name", mLocalUserAdapter.getItem(position).getNickName());
        intent.putExtra("id", mLocalUserAdapter.getItem(position).getUserId());
        intent.putExtra("user_name", mLocalUserAdapter.getItem(position).getUserName());
        intent.putExtra("photo", mLocalUserAdapter.getItem(position).getPhoto());
        intent.putExtra("card_exchanged", mLocalUserAdapter.getItem(position).isCardExchanged());

        startActivity(intent);
    }

    private void deleteFriendRequest(final int userId, final String word) {
        String url = "https://service.example/v1_1_0/api/Friend/DeleteFromMyFriends";
        // The request body holds only the user id, built by RequestJson.
        final JSONObject json = RequestJson.getDeleteMyFriendJson(userId);
        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();


        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext,
                Request.Method.POST, url, json.toString(), type, false, new Response.Listener<BaseResult<String>>() {
            @Override
            public void onResponse(BaseResult<String> result) {
                String msg = result.getMessage();
                String code = result.getCode();
                String groupMemData = result.getData();
                // Only code "1" removes the contact locally. The row stays in the database until
                // the server reports success.
                if("1".equals(code)) {
                    mContactImpl.delContactByUserId(userId);

                    // Rebuilds in the mode the delete started from: the search if a non-blank word
                    // was passed, otherwise the full list.
                    if (StringUtil.isNotBlank(word)) {
                        searchItem(word);
                    }else{
                        setData();
                    }

                } else if("2".equals(code)){

                }else if ("3".equals(code)){
                    // Code "3" clears stored data via cleanData and opens the login screen with
                    // the back stack cleared.
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                }else{
                    // Any code other than "1", "2" or "3", including null, shows the unknown-error
                    // toast.
                    complain(getString(R.string.toast_unknown_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures go to the inherited volleyError handler.
                volleyError(volleyError);
            }
        });

        // Queued with this activity passed along to VolleyUtil.
        VolleyUtil.addRequest(request, this);

    }

}
