/*
 * Lists the user's locally stored groups in a letter-indexed list and filters them by group name
 * as the user types. initView loads all groups once. setData then derives each group's pinyin with
 * StringUtil.setLetters, sorts and indexes the groups through initPositions, installs a
 * LocalGroupAdapter, and only then attaches the SearchView listener. Each text change runs
 * searchItem, which repeats the pinyin, sort, index and adapter steps on the name query's result.
 * Tapping a group opens one of two detail screens, chosen by whether the group has been quit.
 */
package com.fensano.zainar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailActivity;
import com.fensano.zainar.activity.partygroup.PartyHasQuitedDetailActivity;
import com.fensano.zainar.adapter.LocalGroupAdapter;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchLocalGroupActivity extends BaseActivity implements SearchView.OnQueryTextListener{
    private SearchView mSvSearch;
    private PinnedHeaderListView mLvGroups;
    private BladeView mLetter;
    private Context mContext;
    /**
     * Filled only by setData and never cleared, so setData must run only once; a second call would
     * append every group again.
     */
    ArrayList<MyGroupsDao> groups = new ArrayList<>();
    private Map<String, List<String>> mMap;
    private List<String> mSections;
    private Map<String, Integer> mIndexer;
    private List<Integer> mPositions;
    /**
     * Loaded once in initView. setData calls size() on it, so it must be non-null.
     */
    private List<MyGroupsDao> mList;
    private List<String> datas = new ArrayList<>();
    private TextView tv_no_data;
    /**
     * Shared by both click listeners and reassigned on each click before use.
     */
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_local_info);
        mContext = this;
        initView();

    }

    private void initView() {
        setTitle(getString(R.string.title_search_group));

        mSvSearch = (SearchView) findViewById(R.id.sv_search);
        mSvSearch.setQueryHint(getString(R.string.hint_input_group_name));
        mLvGroups = (PinnedHeaderListView) findViewById(R.id.lv_search);
        mLetter = (BladeView) findViewById(R.id.view_letter);
        tv_no_data = (TextView)findViewById(R.id.tv_no_data);

        // Must be loaded before setData, which reads it.
        mList = mMyGroupsImpl.queryForAll();

        setData();

    }

    private void setData() {


        // An empty group table shows the no-data text but still builds an empty adapter.
        if(mList.size() > 0){
            tv_no_data.setVisibility(View.GONE);
        }else {
            tv_no_data.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < mList.size(); i++) {
            MyGroupsDao mGroupCreate = new MyGroupsDao();
            String party_name = mList.get(i).getGroupName();
            String letter = StringUtil.setLetters(party_name);
            // The pinyin is written onto the queried object itself, so mList and groups hold the
            // same objects.
            mGroupCreate = mList.get(i);
            mGroupCreate.setPinYin(letter);
            groups.add(mGroupCreate);
        }

        if (groups != null) {
            // "#" entries go first, "@" entries last, the rest by pinyin
            Collections.sort(groups, new Comparator<MyGroupsDao>() {
                @Override
                public int compare(MyGroupsDao group1, MyGroupsDao group2) {
                    if(group1.getPinYin().equals(group2.getPinYin())) {
                        return 0;
                    }
                    if(group1.getPinYin().equals("@") || group2.getPinYin().equals("#")) {
                        return 1;
                    }else if(group1.getPinYin().equals("#") || group2.getPinYin().equals("@")) {
                        return -1;
                    }else{
                        return group1.getPinYin().compareTo(group2.getPinYin());
                    }
                }
            });

        }


        // datas must match the sorted order of groups exactly, since initPositions derives row
        // offsets from it.
        datas.clear();
        for (int i = 0; i < groups.size(); i++) {
            String name = groups.get(i).getPinYin();
            datas.add(name);
        }
        initPositions(datas);

        final LocalGroupAdapter mLocalGroupAdapter = new LocalGroupAdapter(mContext, mSections,
                mPositions, groups);
        mLocalGroupAdapter.setAdapterListener(new LocalGroupAdapter.GroupAdapterListener() {
            @Override
            public void onClick(int position) {
                // Groups marked as quit open PartyHasQuitedDetailActivity and the rest open
                // PartyGroupDetailActivity. Both receive the same three bundle keys.
                if(mLocalGroupAdapter.getItem(position).isIsQuited()){
                    intent = new Intent(mContext, PartyHasQuitedDetailActivity.class);
                }else {
                    intent = new Intent(mContext, PartyGroupDetailActivity.class);
                }
                Bundle  bundle = new Bundle();
                bundle.putString("group_id", mLocalGroupAdapter.getItem(position).getGroupId());
                bundle.putString("group_name", mLocalGroupAdapter.getItem(position).getGroupName());
                bundle.putInt("group_role",mLocalGroupAdapter.getItem(position).getRole());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mLvGroups.setAdapter(mLocalGroupAdapter);
        mLvGroups.setOnScrollListener(mLocalGroupAdapter);


        // Attached only after the first adapter is in place, so no search can run before the full
        // list exists.
        mSvSearch.setOnQueryTextListener(this);
        mSvSearch.setSubmitButtonEnabled(false);
        mSvSearch.setIconifiedByDefault(false);
    }
    private void searchItem(final String groupName){
        List<MyGroupsDao> groupSearch = mMyGroupsImpl.getMyGroupByGroupName(groupName);
        // A null result shows the no-data text and continues with an empty list so the list and
        // index are still replaced.
        if (groupSearch != null){
            tv_no_data.setVisibility(View.GONE);
        }else {
            tv_no_data.setVisibility(View.VISIBLE);
            groupSearch = new ArrayList<>();
        }

        // Pinyin must be set before sorting because the comparator calls getPinYin on every
        // element.
        for (int i = 0; i < groupSearch.size(); i++) {
            String letter = StringUtil.setLetters(groupSearch.get(i).getGroupName());
            groupSearch.get(i).setPinYin(letter);
        }
        if (groupSearch != null) {
            Collections.sort(groupSearch, new Comparator<MyGroupsDao>() {
                @Override
                public int compare(MyGroupsDao group1, MyGroupsDao group2) {
                    if(group1.getPinYin().equals(group2.getPinYin())) {
                        return 0;
                    }
                    if(group1.getPinYin().equals("@") || group2.getPinYin().equals("#")) {
                        return 1;
                    }else if(group1.getPinYin().equals("#") || group2.getPinYin().equals("@")) {
                        return -1;
                    }else{
                        return group1.getPinYin().compareTo(group2.getPinYin());
                    }
                }
            });

        }
        datas.clear();
        for (int i = 0; i < groupSearch.size(); i++) {
            String name = groupSearch.get(i).getPinYin();
            datas.add(name);
        }
        initPositions(datas);

        // Replaces the full-list adapter. An empty query goes through the database search like any
        // other text and does not reuse groups.
        final LocalGroupAdapter mSearchAdapter = new LocalGroupAdapter(mContext, mSections,
                mPositions, groupSearch);
        mSearchAdapter.setAdapterListener(new LocalGroupAdapter.GroupAdapterListener() {
            @Override
            public void onClick(int position) {
                if(mSearchAdapter.getItem(position).isIsQuited()){
                    intent = new Intent(mContext, PartyHasQuitedDetailActivity.class);
                }else {
                    intent = new Intent(mContext, PartyGroupDetailActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putString("group_id", mSearchAdapter.getItem(position).getGroupId());
                bundle.putString("group_name", mSearchAdapter.getItem(position).getGroupName());
                bundle.putInt("group_role",mSearchAdapter.getItem(position).getRole());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mLvGroups.setAdapter(mSearchAdapter);
        mLvGroups.setOnScrollListener(mSearchAdapter);
    }


    /**
     * Same section logic as the contact screen. A string whose first character matches the letter
     * class opens or joins that character's section, and anything else joins "#". Starts are
     * running totals over the sorted section names. For example, ["Abc","abc","x"] gives sections
     * [A, a, x] and positions [0, 1, 2].
     */
    private void initPositions(List<String> datas) {
        mSections = new ArrayList<String>();
        mMap = new HashMap<String, List<String>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();
        int count = 0;
        for (int i = 0; i < datas.size(); i++) {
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
        Collections.sort(mSections);
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), count);
            mPositions.add(count);
            count += mMap.get(mSections.get(i)).size();
        }

        // Re-registered on every rebuild so the lookup reads the newest mIndexer. Letters with no
        // groups do nothing.
        mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
            @Override
            public void onItemClick(String s) {
                if (mIndexer.get(s) != null) {
                    mLvGroups.setSelection((mIndexer.get(s)));
                }
            }
        });

        mLvGroups.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.listitem_header, mLvGroups, false));

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit to SearchView, since results already update on each
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change, including clearing the field, queries the database again.
        searchItem(newText);
        return false;
    }
}
