/*
 * Lets the user choose which participants act as party contacts, keeping one or two chosen at a
 * time. It reads the participant list from the intent, computes a pinyin key from each nickname
 * and sorts by that key. It then groups the keys into letter sections with start positions that
 * drive the pinned-header list and the letter bar. Confirm returns the same list, with updated
 * contact flags, under result code 4020.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.adapter.PartySelectContactAdapter;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 遍历选择联系人
 */
public class PartySelectContactActivity extends BaseActivity  implements View.OnClickListener{
    private Context mContext;

    // data
    private List<String> datas = new ArrayList<String>();
    private List<Participant> users = new ArrayList<Participant>();
    /**
     * Maps each section letter to the keys in it; only the list sizes are used, to compute section
     * starts.
     */
    private Map<String, List<String>> mMap;
    /**
     * Sorted section letters, with every non-letter key grouped under "#".
     */
    private List<String> mSections;
    /**
     * List index where each section starts, in the same order as mSections.
     */
    private List<Integer> mPositions;
    /**
     * The same start indexes keyed by section letter, for jumps from the letter bar.
     */
    private Map<String, Integer> mIndexer;

    // UI
    private PinnedHeaderListView mListView;
    private BladeView mLetter;
    private PartySelectContactAdapter mAdapter;

    private Button mTvConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_users);
        mContext = this;
        initView();
    }

    private void initView() {
        enableConfirm();
        setTitle(getString(R.string.text_party_contact));
        mTvConfirm = (Button)findViewById(R.id.btn_title_confirm);
        mListView = (PinnedHeaderListView) findViewById(R.id.lv_select_members);
        mLetter = (BladeView) findViewById(R.id.view_letter);
        mTvConfirm.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be a serialized ArrayList of Participant for this cast to hold.
            users = (ArrayList<Participant>) intent.getSerializableExtra("participant_list");
        }

        for (int i = 0; i < users.size(); i++) {
            // Both the sort and the sectioning below depend on this key.
            users.get(i).setPinYin( StringUtil.setLetters(users.get(i).getNickName()));
        }
        // Equal keys compare as 0. A key of exactly "@" sorts last and exactly "#" sorts first;
        // all others use string order. For example, "#" against "b" gives -1, and "@" against "b"
        // gives 1.
        Collections.sort(users, new Comparator<Participant>() {
            @Override
            public int compare(Participant lhs, Participant rhs) {
                if (lhs.getPinYin().equals(rhs.getPinYin())) {
                    return 0;
                } else if (lhs.getPinYin().equals("@")
                        || rhs.getPinYin().equals("#")) {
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
            datas.add(users.get(i).getPinYin());
        }

        // Must run after the sort, because section starts are counted from the front of the sorted
        // list.
        initPositions(datas);

        int userId = getConfig().getId();

        mAdapter = new PartySelectContactAdapter(
                this, mSections, mPositions, users,userId);

        mAdapter.setAdapterListener(new PartySelectContactAdapter.OnSelectContactAdapterListener() {
            @Override
            public void onItemClick(int position) {
                // Counts the current contacts first. Tapping a contact clears it only when two are
                // set; with one set, a warning appears. Tapping a non-contact sets it only when
                // exactly one is set; with two set, a warning appears. For example, with A and B
                // chosen, tapping B leaves only A. With zero contacts, a tap changes nothing.
                int contactNum = 0;
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).isIsContact()) {
                        contactNum++;
                    }
                }

                if (users.get(position).isIsContact()) {
                    if (contactNum == 2) {
                        users.get(position).setIsContact(false);
                        mAdapter.notifyDataSetChanged();
                    } else if(contactNum ==1){
                        complain(getString(R.string.text_atleast_one_contact));
                    }
                } else {
                    if (contactNum == 2) {
                        complain(getString(R.string.text_no_more_two_contact));
                    } else if(contactNum == 1){
                        users.get(position).setIsContact(true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The returned list is the sorted list, now carrying pinyin keys and the edited
                // contact flags.
                intent.putExtra("participant_list",(Serializable)users);
                setResult(4020, intent);
                finish();
            }
        });

    }

    /**
     * Groups keys by their first character. A character matched by the class a-z, comma, A-Z gets
     * its own case-sensitive section, and any other character goes under "#". It then records
     * where each section starts.
     */
    private void initPositions(List<String> data2) {
        String firstName;
        mSections = new ArrayList<String>();
        mMap = new HashMap<String, List<String>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();

        for (int i = 0; i < data2.size(); i++) {
            // Each key must be non-empty, or substring throws.
            firstName = data2.get(i).substring(0, 1);
            if (firstName.matches("^[a-z,A-Z].*$")) {
                if (mSections.contains(firstName)) {
                    mMap.get(firstName).add(data2.get(i));
                } else {
                    mSections.add(firstName);
                    List<String> list = new ArrayList<String>();
                    list.add(data2.get(i));
                    mMap.put(firstName, list);
                }
            } else {
                if (mSections.contains("#")) {
                    mMap.get("#").add(data2.get(i));
                } else {
                    mSections.add("#");
                    List<String> list = new ArrayList<String>();
                    list.add(data2.get(i));
                    mMap.put("#", list);
                }
            }
        }

        // In String order "#" comes before letters, and uppercase letters come before lowercase.
        Collections.sort(mSections);

        int position = 0;
        // Each start is the sum of the sizes of earlier sections. For example, "#" with 1 key, "a"
        // with 2 and "b" with 1 give starts 0, 1 and 3.
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
            mPositions.add(position);// 首字母在listview中位置，存入list中
            position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
        }

        mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
            @Override
            public void onItemClick(String str) {
                // Letters that have no section are ignored.
                if (mIndexer.get(str) != null) {
                    mListView.setSelection(mIndexer.get(str));
                }
            }
        });

        // The header is inflated against the list for layout parameters but is not attached to it.
        mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
                R.layout.listitem_header, mListView, false));
    }

}
