/*
 * Shows one tab of a group's parties as a pull-to-refresh list, filled first from locally cached
 * rows, then from server pages. Each request sends a timestamp cursor: an empty one asks for the
 * first page, whose reply replaces the list and the cached rows for that tab and group, while
 * later pages are appended and inserted. mPartyInfos is shared by the adapter, the replies and the
 * click handlers, so each change is followed by notifyDataSetChanged. A row can also send a join
 * request, or start a one-shot location fix with a timeout before offering installed map apps.
 */
package com.fensano.zainar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.partygroup.PartyDetailNewActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailActivity;
import com.fensano.zainar.adapter.PartyAdapter;
import com.fensano.zainar.adapter.PartyListAdapter;
import com.fensano.zainar.db.dao.PartyDao;
import com.fensano.zainar.lbs.NavigationUtil;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.PartyOfGroupResult;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.widget.FourthSelectPopupWindow;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own listener for pull-down refresh, row clicks, reaching the last row, join and
 * navigate clicks from PartyListAdapter, and the popup option clicks, so every callback reads and
 * writes the shared fields below.
 */
public class PartyListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>
    , AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
    PartyListAdapter.PartyClickListener, View.OnClickListener{
  // tab类型、未开始、已开始、已完成
  public static final String KEY_TYPE = "type";
  /**
   * TYPE_HISTORY selects PartyAdapter and the end-time cursor; either other value selects
   * PartyListAdapter and the start-time cursor.
   */
  public static final int TYPE_UNSTART = 0;
  public static final int TYPE_START = 1;
  public static final int TYPE_HISTORY = 2;
  
  /**
   * The "what" value of the timeout message posted in onNavigation; mHandler does not check it.
   */
  private static final int MAP_DELAY = 0;
  /**
   * Page size sent with each request; a reply shorter than this ends paging by setting hasMore to
   * 0.
   */
  private int pageCount = 10;
  
  private PullToRefreshListView mPullRefreshListView;
  private ListView mActualListView;
  private PartyAdapter mHistoryAdapter;
  private PartyListAdapter mListAdapter;
  /**
   * Backing list shared with whichever adapter initView creates; it is filled from the database,
   * then replaced or appended to by replies, and indexed by row clicks and join updates.
   */
  private List<PartyDao> mPartyInfos;
  private PartyGroupDetailActivity mActivity;
  private View mRootView;
  /**
   * Tab type from the arguments; stays 0 (TYPE_UNSTART) when no arguments were set.
   */
  private int mState;
  private String mGroupId;
  private int mGroupRole;
  /**
   * Row index and activity id of the last join click; the join reply reads them when it arrives,
   * so a second click before then retargets the update.
   */
  private int mPosition;
  private int mActivityId;
  /**
   * Paging cursors holding the timestamp of the last loaded row, kept in mStartTime for the
   * unstarted and started tabs and in mEndTime for history; empty means the first page.
   */
  private String mStartTime = "" ;
  private String mEndTime = "";
  /**
   * Compared with the cursor that was sent to detect a first-page request; it stays empty in this
   * class, so an empty cursor takes the clear-and-replace path.
   */
  private String Now = "";
  
  /**
   * 1 when the last page came back full and another may exist, 0 otherwise; onLastItemVisible also
   * sets 0 so no repeat request goes out while one is pending.
   */
  private int hasMore;
  private boolean mIsRefresh;
  
  // 百度地图
  private FourthSelectPopupWindow mPopWinSelectOption;
  private LocationClient mLocClient;
  private MyLocationListenner mListener = new MyLocationListenner();
  /**
   * Own position from the location fix; both stay 0 until a fix arrives, which mHandler uses as
   * its failure test.
   */
  private double mLatitude;
  private double mLongitude;
  /**
   * Destination of the clicked party, copied in onNavigation and used when building the map
   * intents.
   */
  private double mNavigateLatitude;
  private double mNavigateLongitude;
  private String mLandMark;
  private String originCity;
  private String destinationCity;
  
  /**
   * Stores the tab type in the arguments, where onCreate reads it back.
   */
  public static PartyListFragment newInstance(int type) {
    PartyListFragment pf = new PartyListFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_TYPE, type);
    pf.setArguments(bundle);
    return pf;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a PartyGroupDetailActivity, or this cast throws ClassCastException; its
    // progress and error helpers are used by the requests below.
    mActivity = (PartyGroupDetailActivity) activity;
  }
  
  /**
   * Restarts paging from the first page without a progress dialog by clearing both cursors, so the
   * reply replaces the list and the cached rows.
   */
  public void onRefresh() {
    // 下拉Listview
    mStartTime = "";mEndTime = "";
    requestActivitiesOfGroup(mGroupId, mState, mStartTime, mEndTime,
        pageCount, false);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();// 从Activity传过来的Bundle
    if (bundle != null) {
      mState = bundle.getInt(KEY_TYPE);
    }
    
    // Group id and role come from the stored configuration; if it is null they stay null and 0.
    Configure configure = this.getConfig();
    if (configure != null) {
      mGroupId = configure.getGroupId();
      mGroupRole = configure.getGroupRole();
    }
    
    // Runs here because onAttach has already supplied the activity that getActivity hands to the
    // location client.
    initBaiduLocation();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The root view is kept across view recreations, so the list setup and first request happen
    // only once; later calls detach the cached view from its old parent before returning it.
    if (mRootView == null) {
      mRootView = inflater.inflate(R.layout.fragment_party_list, container,
          false);
      initView();
      // First page for this tab, with a progress dialog, while the list shows only cached rows.
      requestActivitiesOfGroup(mGroupId, mState, mStartTime, mEndTime,
          pageCount, true);
    } else {
      ViewGroup parent = (ViewGroup) mRootView.getParent();
      if (parent != null) {
        parent.removeAllViews();
      }
    }
    return mRootView;
  }
  
  // 初始化Listview控件
  private void initView() {
    mPullRefreshListView = (PullToRefreshListView)mRootView.findViewById(R.id.lv_pull_to_refresh);
    mPullRefreshListView.setOnRefreshListener(this);
    mPullRefreshListView.setOnItemClickListener(this);
    mPullRefreshListView.setOnLastItemVisibleListener(this);
    mActualListView = mPullRefreshListView.getRefreshableView();
    registerForContextMenu(mActualListView);
    
    // 从数据库加载
    if (mPartyInfos == null) {
      mPartyInfos = new ArrayList<>();
      if (mPartyImpl.getPartiesByPartyTypeAndGroupId(mState, mGroupId) != null) {
        mPartyInfos = mPartyImpl.getPartiesByPartyTypeAndGroupId(mState, mGroupId);
      }
      
      // The history tab uses PartyAdapter with spaced rows; the other tabs use PartyListAdapter,
      // which reports join and navigation clicks back to this fragment.
      if (mState == TYPE_HISTORY) {
        mActualListView.setDividerHeight(20);
        mHistoryAdapter = new PartyAdapter(mContext, mPartyInfos);
        mActualListView.setAdapter(mHistoryAdapter);  
      }else{
        mListAdapter = new PartyListAdapter(mContext, mPartyInfos, this);
        mActualListView.setAdapter(mListAdapter);
      }
    }

    // 设置空界面
    setEmptyView(mRootView, getActivity().getString(R.string.text_no_party), mActualListView);
  }

  /**
   * Posts one page request and handles its reply. startTime and endTime are the cursors captured
   * at call time, so the reply compares against the values it was sent with, not the fields it
   * later changes.
   */
  private void requestActivitiesOfGroup(final String groupId, 
      final int activityState, final String startTime, final String endTime,
      final int pageCount, final boolean isShowProgress) {
    if (isShowProgress) {
      mActivity.showProgress();
    }
    String url = "https://partyapp.example/v1_1_0/api/Activity/GetActivitiesOfGroup";
    JSONObject json = RequestJson.getActivitiesOfGroupJson(groupId, activityState, startTime, endTime, pageCount);
    Type type = new TypeToken<BaseResult<PartyOfGroupResult>>() {}.getType();
    ZAINARRequest<BaseResult<PartyOfGroupResult>> request = new ZAINARRequest<> (mActivity, Request.Method.POST, url,
        json.toString(), type, false,new Response.Listener<BaseResult<PartyOfGroupResult>>() {

          @Override
          public void onResponse(BaseResult<PartyOfGroupResult> response) {
            PartyOfGroupResult data = response.getData();
            String message = response.getMessage();
            String code = response.getCode();

            // Reply codes: 1 is success, 2 shows the server message, 3 calls cleanData and opens
            // LoginActivity through toActivityClearAll, and any other code shows a generic error.
            if ("1".equals(code)) {
              if (data != null) {
                // 判断是否有跟多
                if (data.getActivities().size() < pageCount) {
                  hasMore = 0;
                } else {
                  hasMore = 1;
                }

                // An empty cursor marks a first-page reply, so the old rows for this tab and group
                // are dropped from both the list and the database before the new page is added.
                if (mState != TYPE_HISTORY) { 
                  if (Now.equals(startTime)) {
                    mPartyInfos.clear();
                    mPartyImpl.deleteByPartyTypeAndGroupId(activityState, groupId);
                  }
                } else {
                  if (Now.equals(endTime)) {
                    mPartyInfos.clear();
                    mPartyImpl.deleteByPartyTypeAndGroupId(activityState, groupId);
                  } 
                }
                
                // 对返回结果保存GROUPiD
                int size = data.getActivities().size();
                // Server items carry no group id or tab. Without them, the cached rows would not
                // match the (partyType, groupId) query in initView and the delete above.
                for (int i = 0; i < size; i++) {
                  data.getActivities().get(i).setGroupId(groupId);
                  data.getActivities().get(i).setPartyType(activityState);
                }

                // 保存数据库
                if (size != 0) {
                  mPartyImpl.insert(data.getActivities());
                  mPartyInfos.addAll(data.getActivities());
                  
                  // 保存TIMESTAMP
                  if (mState != TYPE_HISTORY) {
                    // The next request sends the timestamp of the last row now in the list as its
                    // cursor.
                    mStartTime = mPartyInfos.get(mPartyInfos.size() - 1).getTimestamp();
                  } else {
                    mEndTime = mPartyInfos.get(mPartyInfos.size() - 1).getTimestamp();
                  }
                }

                // 更新当前界面
                if (mState == TYPE_HISTORY) {
                  mHistoryAdapter.notifyDataSetChanged();
                } else {
                  mListAdapter.notifyDataSetChanged();
                }
              }
            } else if ("2".equals(code)) {
              complain(message);
            } else if ("3".equals(code)) {
              getBaseActivity().cleanData();
              getBaseActivity().toActivityClearAll(LoginActivity.class, null);
            } else {
              complain(PartyListFragment.this.getString(R.string.toast_unknown_error));
            }
            // Progress is dismissed only if this call showed it, and the pull-to-refresh spinner
            // is stopped in every case so the list can be pulled again.
            if (isShowProgress) {
              mActivity.dismissProgress();
            }
            
            mPullRefreshListView.onRefreshComplete();    
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            if (isShowProgress) { 
              mActivity.dismissProgress();
            }
            // On a network error the list is emptied on screen only; the cached rows stay in the
            // database.
            if (mPartyInfos != null) {
              mPartyInfos.clear();
              if (mState == TYPE_HISTORY) {
                mHistoryAdapter.notifyDataSetChanged();
              } else {
                mListAdapter.notifyDataSetChanged();
              }  
            }
            mPullRefreshListView.onRefreshComplete();
            mActivity.volleyError(error);
          }
        }
    );
    VolleyUtil.addRequest(request, this);
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Row positions are treated as one past the list index, so position 1 opens
    // mPartyInfos.get(0); the detail screen gets the row's fields plus this tab's state and the
    // group id and role.
    Intent intent = new Intent(getActivity(), PartyDetailNewActivity.class);
    Bundle bundle = new Bundle();
    
    bundle.putInt("activity_id", mPartyInfos.get(position - 1).getActivityId());
    bundle.putInt("activity_iscontact", mPartyInfos.get(position - 1).getIsContact());
    bundle.putInt("activity_state", mState);
    bundle.putString("activity_name",mPartyInfos.get(position - 1).getActivityName());
    bundle.putInt("group_role", mGroupRole);
    bundle.putString("group_id", mGroupId);
    bundle.putBoolean("activity_isparticipated", mPartyInfos.get(position - 1).isIsParticipated());
    bundle.putString("start_time", mPartyInfos.get(position - 1).getStartTime());
    bundle.putString("activity_poster", mPartyInfos.get(position - 1).getPoster());
    intent.putExtras(bundle);       
    startActivity(intent);
  }
  
  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    // Stamps the pull header with the current date and time, then reloads the first page the same
    // way onRefresh() does.
    String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

    // 更新Listview的label标签
    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

    // 下拉Listview假如停下，请求数据，不显示Progress
    mStartTime = "";mEndTime = "";
    requestActivitiesOfGroup(mGroupId, mState, mStartTime, mEndTime,
        pageCount, false);
  }
  
  @Override
  public void onLastItemVisible() {
    // 上拉Listview滚到底端刷新数据，不显示Progress
    if (1 == hasMore) {
      requestActivitiesOfGroup(mGroupId, mState, mStartTime, mEndTime,
          pageCount, false);
      hasMore = 0;
    }
  }
  
  public void setRefresh(boolean isRefresh) {
    mIsRefresh = isRefresh;
  }

  public boolean getRefresh() {
    return mIsRefresh;
  }
  
  // 初始化位置监听
  private void initBaiduLocation() {
    // Created once per fragment and started only from onNavigation; the listener stops it after
    // each fix.
    mLocClient = new LocationClient(getActivity());
    mLocClient.registerLocationListener(mListener);
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);
    option.setCoorType("bd09ll"); // 设置坐标类型
    option.setScanSpan(0);      

    mLocClient.setLocOption(option);
  }
  
  // 点击导航
  @Override
  public void onNavigation(PartyDao info) {
    // A party whose latitude is 0 is ignored, with 0 taken as no stored location.
    if (info != null) {
      mNavigateLatitude = info.getLatitude();
      mNavigateLongitude = info.getLongitude();
      destinationCity = info.getCityName();
      mLandMark = info.getLandmark();
      
      if (mNavigateLatitude != 0) {
        if (!mLocClient.isStarted()) {
          mLocClient.start(); 
        }

        // 15000 ms later mHandler reports failure if no fix has set the coordinates; a fix that
        // arrives first dismisses the dialog and shows the map chooser.
        mHandler.sendEmptyMessageDelayed(MAP_DELAY, 15000L);
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
      }
    }    
  }
  
  // 点击接口
  @Override
  public void onJoin(PartyDao info,int position) {
    // Only PartyListAdapter is given this fragment as its listener, and the reply updates that
    // adapter, so position must index mPartyInfos.
    if (info != null) {
      mActivityId = info.getActivityId();
      mPosition = position;
      
      updateActivityDetail(1);
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    
    // Stops a fix still in progress when the fragment is destroyed.
    if (mLocClient.isStarted()) {
      mLocClient.stop();
    }
  }
  
  // 百度定位回调，定位成功后显示地图选择
  public class MyLocationListenner implements BDLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
      // A null result is ignored, leaving the timeout message to report the failure.
      if (location == null) {
        return;
      }
      
      originCity = location.getCity();
      mLatitude = location.getLatitude();
      mLongitude = location.getLongitude();

      // Stopping after the first fix gives each navigation click a single location; the city and
      // coordinates saved above feed the map intents.
      mLocClient.stop();
      dismissProgressDialog();
      
      showMapOption();
    }

    public void onReceivePoi(BDLocation poiLocation) {
    }
  }
  
  // 显示地图选择页面
  private void showMapOption() {
    // 检测手机地图
    String baidu = null;
    String gaode = null;
    String tencent = null;
    
    // Each label stays null unless the matching map app package is installed, and the popup
    // receives all three, nulls included.
    if (ComUtilities.checkApp(getActivity(), "com.baidu.BaiduMap")) {
      baidu = getString(R.string.text_baidu_map);
    }

    if (ComUtilities.checkApp(getActivity(), "com.autonavi.minimap")) {
      gaode = getString(R.string.text_gaode_map);
    }

    if (ComUtilities.checkApp(getActivity(), "com.tencent.map")) {
      tencent = getString(R.string.text_tencent_map);
    }

    // 未安装任何地图时提示下载
    if (baidu == null && gaode == null && tencent == null) {
      complain(R.string.toast_please_download_baidumap);
    } else {
      // 显示地图选择框
      if (mPopWinSelectOption == null) {
        // The popup is built once and later only has its labels reset, so installing or removing
        // an app between clicks is picked up.
        mPopWinSelectOption = new FourthSelectPopupWindow(getActivity(), this,
            baidu, gaode, tencent, getString(R.string.text_cancel));
      }else{
        mPopWinSelectOption.setItem(baidu, gaode, tencent);
      }
      mPopWinSelectOption.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
  }
  
  @Override
  public void onClick(View v) {
    // The base class handles the click first; this switch then handles the four popup options, the
    // last of which only closes the popup.
    super.onClick(v);
    
    switch (v.getId()) {
      case R.id.tv_first_option:
        mPopWinSelectOption.dismiss();
        Intent intent = new Intent();

        try {
          // Builds a driving-directions intent URI from the fixed position to the party, carrying
          // both coordinates, the landmark name and the origin and destination cities.
          intent = Intent
              .getIntent("intent://map/direction?origin=latlng:"
                  + mLatitude
                  + ","
                  + mLongitude
                  + "|name:我的位置"
                  + "&destination=latlng:"                 
                  + mNavigateLatitude
                  + ","
                  + mNavigateLongitude
                  + "|name:"
                  + mLandMark
                  + "&mode=driving&origin_region=" 
                  + originCity
                  + "&destination_region=" 
                  + destinationCity
                  + "&src=Support Paging#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        } catch (URISyntaxException e) {
          e.printStackTrace();
        }
        startActivity(intent); // 启动调用
        break;
      case R.id.tv_second_option:
        mPopWinSelectOption.dismiss();

        Intent intent1 = new Intent();
        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        intent1.setPackage("com.autonavi.minimap");
        // Opens navigation to the landmark through a package-bound URI; the coordinates sent are
        // the destination shifted by fixed offsets.
        intent1.setData(Uri.parse("androidamap://navi?"
            //应用名字
            + "sourceApplication=在哪儿"
            //目标的位置
            + "&poiname=" + mLandMark
            //纬度，经度
            + "&lat=" + (mNavigateLatitude - 0.00328)
            + "&lon=" + (mNavigateLongitude - 0.01185)
            + "&dev=1"
            + "&style=2"));

        startActivity(intent1); // 启动调用
        break;
      case R.id.tv_third_option:
        mPopWinSelectOption.dismiss();
        
        // Hands both positions and the landmark to NavigationUtil.
        NavigationUtil.transTencentLocation(mContext, mLatitude, mLongitude, 
            mNavigateLatitude, mNavigateLongitude, mLandMark);
        break;
      case R.id.tv_fourth_option:
        mPopWinSelectOption.dismiss();
        break;
    }
  }
  
  // 加入活动
  private void updateActivityDetail(final int IsParticipated) {
    // Sends a participation update for mActivityId; on success it marks the row at mPosition as
    // joined and raises its participant count without reloading the list.
    String url = "https://partyapp.example/v1_1_0/api/Activity/UpdateSettingsInActivity";
    JSONObject json = RequestJson.updateActivityDetailJson(mActivityId, IsParticipated, -1);
    Type type = new TypeToken<BaseResult<String>>() {}.getType();
    ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mActivity, Request.Method.POST, url, json.toString(), type, false, new Response.Listener<BaseResult<String>>() {

      @Override
      public void onResponse(BaseResult<String> response) {
        String message = response.getMessage();
        String code = response.getCode();
        @SuppressWarnings("unused")
        String data = response.getData();
        
        if("1".equals(code)) {
          //更新界面
          PartyDao info = mPartyInfos.get(mPosition);
          info.setIsParticipated(true);
          
          // Count example: an empty count becomes 1, and "4" becomes 5.
          int count = 1;
          if (!TextUtils.isEmpty(info.getParticipantCount())) {
            count = Integer.valueOf(info.getParticipantCount()) + 1;
          }
          info.setParticipantCount(String.valueOf(count));
          
          mPartyInfos.set(mPosition, info);
          // Only PartyListAdapter is notified, matching the tabs that can report a join.
          mListAdapter.notifyDataSetChanged();
        }else if ("2".equals(code)) {
          complain(message);
        }else if ("3".equals(code)) {
          getBaseActivity().cleanData();
          getBaseActivity().toActivityClearAll(LoginActivity.class, null);
        } else {
          complain(PartyListFragment.this.getString(R.string.toast_unknown_error));
        }
      }
    }, new Response.ErrorListener() {
      
      @Override
      public void onErrorResponse(VolleyError error) {
        PartyListFragment.this.volleyError(error);
      }
    });
    VolleyUtil.addRequest(request, this);
  }

  // 超时机制，防止定位失败
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if ((mLatitude == 0) && (mLongitude == 0)) {
        dismissProgressDialog();
        if (mLocClient.isStarted()) {
          mLocClient.stop();
        } 
           
        complain(R.string.text_get_location_fail);
      }
    }
  };
}
