/*
 * Shows a two-page swipeable pager, a trip list and a shared list, with two tab labels above it
 * and title buttons for scanning and for creating a party group. onCreateView inflates the root
 * view once, and initView wires every click to onClick and page changes to onPageSelected. Tab
 * clicks only move the pager; onPageSelected then highlights the matching tab and refreshes that
 * page. The adapter caches both child fragments in outer fields that the refresh paths read, and
 * isInit lets onResume skip a refresh right after the first build.
 */
package com.fensano.zainar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.CaptureActivity;
import com.fensano.zainar.activity.partygroup.CreatePartyShortCutActivity;
import com.fensano.zainar.widget.CustomViewPager;

public class PartiesAndShareFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    //未完成、共享
    private TextView mTvTrip, mTvShare;
    //扫一扫
    private ImageButton mBtnScan;
    //分组页  创建群
    private ImageButton mIbtnShortCutCreatePartyGroup;
    //未完成和共享两页
    private CustomViewPager mPager;
    private PartyStateAdapter mAdapter;
    private View mRootView;
    /**
     * Set true at the end of initView and cleared by the first onResume that runs while visible,
     * so that resume does not refresh children that were just created.
     */
    private boolean isInit;
    private PartyShareFragment mPartyShareFragment;
    private TripFragment mTripFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 避免重复加载fragment时 child already have parent问题的出现
        if (mRootView == null) {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            mRootView = inflater.inflate(R.layout.fragment_my_parties_and_shares, container, false);
            initView(mRootView);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void initView(View view) {

        enableShortCutPartyGroup(view);
        enableLeftScan(view);
        enablePartyAndShare(view);

        mIbtnShortCutCreatePartyGroup = (ImageButton) view.findViewById(R.id.ibtn_title_create_party_group);
        mIbtnShortCutCreatePartyGroup.setOnClickListener(this);

        mBtnScan = (ImageButton) view.findViewById(R.id.btn_title_left_scan);
        mBtnScan.setOnClickListener(this);

        mPager = (CustomViewPager) view.findViewById(R.id.pager);
        mPager.setPagingEnabled(true);

        mTvTrip = (TextView) view.findViewById(R.id.tv_party_unfinish);
        mTvShare = (TextView) view.findViewById(R.id.tv_party_share);

        mTvTrip.setOnClickListener(this);
        mTvShare.setOnClickListener(this);

        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdapter = new PartyStateAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);

        // The highlight is set directly here so the first tab appears selected at start-up.
        selectTab(0);
        mPager.setCurrentItem(0);
        isInit = true;

    }

    private class PartyStateAdapter extends FragmentStatePagerAdapter {

        public PartyStateAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called from onResume; invokes each cached child's onResume directly and skips any page
         * the adapter has not created yet.
         */
        public void setRefresh() {
            if (mTripFragment != null) {
                mTripFragment.onResume();
            }

            if (mPartyShareFragment != null) {
                mPartyShareFragment.onResume();
            }
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the cached instance from the outer fields and creates it on first request:
            // position 0 gives TripFragment, 1 gives PartyShareFragment.
            BaseFragment curentFragment = null;
            if (position == 0) {
                if (mTripFragment == null) {
                    mTripFragment = TripFragment.newInstance(TripFragment.TYPE_TRIP);
                }
                curentFragment = mTripFragment;
            } else if (position == 1) {
                if (mPartyShareFragment == null) {
                    mPartyShareFragment = PartyShareFragment.newInstance(PartyShareFragment.TYPE_SHARE);
                }
                curentFragment = mPartyShareFragment;
            } else {
                curentFragment = mTripFragment;
            }

            return curentFragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tab labels.
            return 2;
        }
    }

    @Override
    public void onResume() {
        // 首次加载后不刷新，之后每次恢复时刷新子页面
        if (isVisible()) {
            // For example, on the first visible resume isInit is true, so no refresh happens and
            // the flag becomes false; every later visible resume refreshes both pages.
            if (!isInit) {
                mAdapter.setRefresh();
            }
            isInit = false;
        }
        super.onResume();
    }

    @Override
    public void onClick(View arg0) {

        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.btn_title_left_scan:
                toActivity(CaptureActivity.class, null);
                break;
            case R.id.tv_party_unfinish:
                // Only the page changes here; the tab highlight and the refresh follow through
                // onPageSelected.
                mPager.setCurrentItem(0);
                break;
            case R.id.tv_party_share:
                mPager.setCurrentItem(1);
                break;
            case R.id.ibtn_title_create_party_group:
                //创建群
                Intent intentShortCutCreateGroup = new Intent(mContext, CreatePartyShortCutActivity.class);
                Bundle bundleShortCutCreateGroup = new Bundle();
                bundleShortCutCreateGroup.putInt("create_group_type", 3);
                intentShortCutCreateGroup.putExtras(bundleShortCutCreateGroup);
                startActivity(intentShortCutCreateGroup);
                break;
            default:
                break;
        }
    }

    // 设置选中的TAB
    private void selectTab(int position) {
        // Positions other than 0 and 1 leave both labels unchanged.
        switch (position) {
            case 0:
                mTvTrip.setSelected(true);
                mTvShare.setSelected(false);
                break;
            case 1:
                mTvTrip.setSelected(false);
                mTvShare.setSelected(true);
                break;

            default:
                break;
        }
    }

    /**
     * Refreshes only the page just selected by calling its cached fragment's onResume; a page not
     * yet built by the adapter is skipped.
     */
    private void refreshParty(int position) {

        if (position == 0) {
            if (mTripFragment != null) {
                mTripFragment.onResume();
            }
        } else if (position == 1) {
            if (mPartyShareFragment != null) {
                mPartyShareFragment.onResume();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and for tab clicks, since both change the current item.
        selectTab(position);
        //refresh data
        refreshParty(position);
    }
}
