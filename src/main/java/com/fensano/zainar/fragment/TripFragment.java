/*
 * Shows the user's unfinished party activities in a pull-to-refresh list, loaded page by page from
 * the server, and lets each row start navigation or call a contact. Network responses fill
 * mPartyInfos, which is shared with TripAdapter, and move the start-time cursor mTimeStamp
 * forward. The adapter calls back into onNavigation and onContact. Navigation first gets one
 * location fix, guarded by a 15-second timeout, then opens whichever supported map app is
 * installed or shows a picker when several are. Contact taps fill mListContact, and the dialog's
 * choice index is looked up in that same list.
 */
package com.fensano.zainar.fragment;

import android.content.DialogInterface;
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.partygroup.CreatePartyShortCutActivity;
import com.fensano.zainar.activity.partygroup.PartyDetailNewActivity;
import com.fensano.zainar.adapter.TripAdapter;
import com.fensano.zainar.lbs.NavigationUtil;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.PartyInfo;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.FourthSelectPopupWindow;
import com.fensano.zainar.widget.ListDialog;
import com.fensano.zainar.widget.ThreeOptionForCallDialog;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 行程
 *
 */
public class TripFragment extends BaseFragment implements TripAdapter.PartyClickListener, View.OnClickListener,
		MainActivity.PartyReceiveListener, DialogInterface.OnClickListener
{
  private View mRootView;
  private ListView mActualListView; // 一共用到的listview
  private PullToRefreshListView mPullRefreshListView; // 顺便用到的listview
  private TripAdapter mAdapter; // listview的adapter
  private List<PartyInfo> mPartyInfos; // listview的信息
  /**
   * Page size sent with each request; a page that returns fewer items than this ends paging.
   */
  private int pageCount = 10; // 每次访问服务器请求的数量
  private ThreeOptionForCallDialog mThirdOptionsDialog; // 拨打电话提示窗口
  /**
   * Set to 1 after a full page and 0 after a short one; the scroll listener loads more only when
   * it is 1.
   */
  private int hasMore;// 有无更多活动
  public static final int TYPE_TRIP = 1;
  public static final String KEY_TYPE = "type";
  /**
   * Paging cursor: after each non-empty page it holds the start time of the last loaded party, and
   * a refresh resets it.
   */
  private String mTimeStamp = ""; // 起始时间
  private String mEndTime = ""; // 结束时间
  private String Now = ""; // 刷新的时候的开始时间
  private FourthSelectPopupWindow mPopWinSelectOption;
  private int userId;
  private ListDialog mLDialog;
  private String prevTimeTitle;

  private double mLatitude; // 用户所在城市纬度
  private double mLongitude; // 用户所在城市经度
  private LocationClient mLocClient;
  private MyLocationListenner mListener = new MyLocationListenner();
  /**
   * Contacts shown in the call dialog, in the same order as its items, so a dialog index maps
   * straight to an entry here.
   */
  private List<UserInfo> mListContact = new ArrayList<UserInfo>();

  private double mNavigateLatitude; // 导航的目标纬度
  private double mNavigateLongitude; // 导航的目标经度
  private String mLandMark; // 地标，曾经省市县...
  private String originCity; // 起点城市
  private String destinationCity; // 终点城市

  // 定位超时，仍未获得位置时提示失败
  private Handler mHandler = new Handler()
  {
    // Runs 15 seconds after onNavigation starts locating.
    @Override
    public void handleMessage(Message msg)
    {
      // The coordinates are kept from earlier fixes, so this only reports failure when no fix has
      // arrived yet; it stops the client so that a late fix cannot open a map.
      if (mLatitude == 0 && mLongitude == 0)
      {
        dismissProgressDialog();
        if (mLocClient.isStarted())
        {
          mLocClient.stop();
        }
        complain(R.string.text_get_location_fail);
      }
    }
  };

  /**
   * Puts the given type into the fragment arguments under KEY_TYPE before returning the new
   * instance.
   */
  public static TripFragment newInstance(int type)
  {
    TripFragment pf = new TripFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_TYPE, type);
    pf.setArguments(bundle);
    return pf;
  }

  @Override
  public void onCreate(Bundle arg0)
  {
    super.onCreate(arg0);
    // 用户id
    Configure configure = getConfig();
    if (null != configure)
    {
      userId = configure.getId();
    }
    // The location client is built here but only started from onNavigation, when the user asks for
    // directions.
    initBaiduLocation();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    // The inflated view is cached across view recreation, so the adapter, the push listener and
    // the first request are set up only once.
    if (mRootView == null)
    {
      mRootView = inflater.inflate(R.layout.fragment_trip, container, false);
      initView(mRootView);
      // 接收广播，当接收到push的时候进行广播
      ((MainActivity) getActivity()).setPartyReceiveListener(this);
      requestUnfinishedActivitiesOfGroup(mTimeStamp, mEndTime, pageCount);
    }

    // The cached view may still be attached to the previous container, and it must be detached
    // before it can be returned again.
    ViewGroup parent = (ViewGroup) mRootView.getParent();
    if (parent != null)
    {
      parent.removeView(mRootView);
    }

    return mRootView;
  }

  @Override
  public void onResume()
  {
    // Reloads from the first page each time the fragment comes back while visible.
    if (isVisible())
    {
      onRefreshList();
    }
    super.onResume();
  }

  private void initBaiduLocation()
  {
    mLocClient = new LocationClient(getActivity());
    mLocClient.registerLocationListener(mListener);
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);// 打开gps
    option.setCoorType("bd09ll"); // 设置坐标类型
    // Each fix is followed by mLocClient.stop() in the listener, so every navigation tap gets one
    // fresh location.
    option.setScanSpan(0);
    mLocClient.setLocOption(option);
  }

  /**
   * 监听百度地图
   *
   */
  public class MyLocationListenner implements BDLocationListener
  {

    @Override
    public void onReceiveLocation(BDLocation location)
    {
      if (location != null)
      {
        // The start city and coordinates go into the origin fields of the map intents built by
        // showMapOption.
        originCity = location.getCity(); // 城市
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        // Stops updates and clears the progress dialog before offering map choices, so the timeout
        // handler then sees non-zero coordinates and stays silent.
        mLocClient.stop();
        dismissProgressDialog();

        showMapOption();
      }
    }

    public void onReceivePoi(BDLocation poiLocation)
    {
    }
  }

  @Override
  public void partyReceive()
  {
    // Push updates only move the list into its refreshing state while the fragment is on screen.
    if (isVisible())
    {
      mPullRefreshListView.setRefreshing(true);
    }
  }

  // 默认拨打电话
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // which indexes mListContact, whose order matches the dialog items built in onContact.
    if (mListContact.size() > which)
    {
      UserInfo contact = mListContact.get(which);
      if (mLDialog != null)
      {
        mLDialog.dismiss();
      }
      // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
      Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getCellphone()));
      startActivity(intent);
    }
  }

  /**
   * Checks three map packages and keeps a display name for each installed one.
   */
  private void showMapOption()
  {
    String first = null;
    // com.baidu.BaiduMap 百度地图 com.autonavi.minimap 高德地图 com.tencent.map 腾讯地图
    if (ComUtilities.checkApp(getActivity(), "com.baidu.BaiduMap"))
    {
      first = getString(R.string.text_baidu_map);
    }

    String second = null;
    if (ComUtilities.checkApp(getActivity(), "com.autonavi.minimap"))
    {
      second = getString(R.string.text_gaode_map);
    }

    String third = null;
    if (ComUtilities.checkApp(getActivity(), "com.tencent.map"))
    {
      third = getString(R.string.text_tencent_map);
    }

    // No app installed shows a complaint, exactly one installed opens it directly, and two or more
    // show the picker with null entries for the missing apps.
    if ((first == null) && (second == null) && (third == null))
    {
      complain(R.string.toast_please_download_baidumap);
    }
    else if ((first != null) && (second == null) && (third == null))
    {
      Intent intent = new Intent();
      try
      {
        // The direction URI carries the current fix as origin, the party location and landmark as
        // destination, and both cities as regions, with driving mode.
        intent =
            Intent.getIntent("intent://map/direction?" + "origin=latlng:" + mLatitude + "," + mLongitude
                + "|name:我的位置&destination=" + "latlng:" + mNavigateLatitude + "," + mNavigateLongitude + "|name:"
                + mLandMark + "&mode=driving&" + "origin_region=" + originCity + "&destination_region=" + destinationCity
                + "&" + "src=Support Paging" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
      }
      catch (URISyntaxException e)
      {
        e.printStackTrace();
      }
      startActivity(intent);
    }
    else if ((second != null) && (first == null) && (third == null))
    {
      Intent intent = new Intent();
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setPackage("com.autonavi.minimap");
      // The navigation URI subtracts fixed offsets from the target coordinates, for example a
      // latitude of 30.00000 is sent as 29.99672.
      intent.setData(Uri.parse("androidamap://navi?sourceApplication=在哪儿" + "&poiname=" + mLandMark + "&lat=" + (mNavigateLatitude - 0.00328)
          + "&lon=" + (mNavigateLongitude - 0.01185) + "&dev=1&style=2"));
      startActivity(intent);
    }
    else if ((third != null) && (first == null) && (second == null))
    {
      NavigationUtil.transTencentLocation(mContext, mLatitude, mLongitude, mNavigateLatitude, mNavigateLongitude,
          mLandMark);
    }
    else
    {
      // The picker is built once and then reused, with its three labels updated to match the apps
      // installed now.
      if (mPopWinSelectOption == null)
      {
        mPopWinSelectOption =
            new FourthSelectPopupWindow(getActivity(), this, first, second, third, getString(R.string.text_cancel));
      }
      else
      {
        mPopWinSelectOption.setItem(first, second, third);
      }
      mPopWinSelectOption.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
  }

  // popWindow选择
  @Override
  public void onClick(View arg0)
  {
    // The first four cases serve the map picker and do what the matching single-app branches in
    // showMapOption do.
    super.onClick(arg0);
    switch (arg0.getId())
    {
      case R.id.tv_first_option:
        mPopWinSelectOption.dismiss();

        Intent intent = new Intent();
        try
        {
          intent =
              Intent.getIntent("intent://map/direction?" + "origin=latlng:" + mLatitude + "," + mLongitude
                  + "|name:我的位置&destination=" + "latlng:" + mNavigateLatitude + "," + mNavigateLongitude + "|name:"
                  + mLandMark + "&mode=driving&" + "origin_region=" + originCity + "&destination_region="
                  + destinationCity + "&" + "src=Support Paging" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        }
        catch (URISyntaxException e)
        {
          e.printStackTrace();
        }
        startActivity(intent);

        break;
      case R.id.tv_second_option:
        mPopWinSelectOption.dismiss();

        Intent intent3 = new Intent();
        intent3.addCategory(Intent.CATEGORY_DEFAULT);
        intent3.setPackage("com.autonavi.minimap");
        intent3.setData(Uri.parse("androidamap://navi?sourceApplication=在哪儿" + "&poiname=" + mLandMark + "&lat="
            + (mNavigateLatitude - 0.00328) + "&lon=" + (mNavigateLongitude - 0.01185) + "&dev=1&style=2"));
        startActivity(intent3);

        break;
      case R.id.tv_third_option:
        mPopWinSelectOption.dismiss();
        NavigationUtil.transTencentLocation(mContext, mLatitude, mLongitude, mNavigateLatitude, mNavigateLongitude,
            mLandMark);
        break;
      case R.id.tv_fourth_option:// 取消
        mPopWinSelectOption.dismiss();
        break;
      case R.id.ibtn_title_create_party_group:// 快速创建
        Intent intentShortCutCreateGroup = new Intent(mContext, CreatePartyShortCutActivity.class);
        Bundle bundleShortCutCreateGroup = new Bundle();
        // Type 3 tells the shared creation screen that it was opened from this trip list.
        bundleShortCutCreateGroup.putInt("create_group_type", 3);// 由于复用界面，所以用以判断是否是从自驾游页面过来
        intentShortCutCreateGroup.putExtras(bundleShortCutCreateGroup);
        startActivity(intentShortCutCreateGroup);
        break;
      default:
        break;
    }
  }

  /**
   * Clears the cursor so the next response counts as a first page and replaces the list.
   */
  public void onRefreshList()
  {
    mTimeStamp = "";
    mEndTime = "";
    requestUnfinishedActivitiesOfGroup(mTimeStamp, mEndTime, pageCount);
  }

  /**
   * 初始化view
   *
   * @param view
   */
  private void initView(View view)
  {
    mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_pull_to_refresh);

    // 设置listview的上拉下拉
    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
    {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView)
      {
        // The pull header's "last updated" label is set to the current date and time before
        // reloading.
        String label =
            DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        onRefreshList();
      }
    });

    // 滚到底端且还有更多时加载下一页
    mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
    {
      @Override
      public void onLastItemVisible()
      {
        // hasMore is cleared before the response arrives, so repeated last-item events during
        // loading do not send duplicate requests for the same page.
        if (1 == hasMore)
        {
          requestUnfinishedActivitiesOfGroup(mTimeStamp, mEndTime, pageCount);
          hasMore = 0;
        }
      }
    });

    // 设置listview点击监听
    mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // List positions are one ahead of mPartyInfos, so position 1 opens the first party.
        PartyInfo info = mPartyInfos.get(position - 1);
        Intent intent = new Intent(getActivity(), PartyDetailNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("activity_id", info.getActivityId());
        bundle.putInt("activity_iscontact", info.getIsContact());
        // 当行程内为己结束时需要完成后为红色，传2给详情
        if (info.getActivityState() == 3)
        {
          bundle.putInt("activity_state", 2);
        }
        else
        {
          bundle.putInt("activity_state", info.getActivityState());
        }
        bundle.putString("activity_name", info.getActivityName());
        bundle.putString("group_id", info.getGroupId());
        bundle.putBoolean("activity_isparticipated", info.isIsParticipated());
        bundle.putString("start_time", info.getStartTime());
        bundle.putString("activity_poster", info.getPoster());
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });

    // 设置listview
    mActualListView = mPullRefreshListView.getRefreshableView();
    mActualListView.setDivider(null);
    mActualListView.setDividerHeight(20);
    // The empty view is shown by the list whenever the adapter has no rows.
    registerForContextMenu(mActualListView);

    // The adapter wraps mPartyInfos directly, so later clear and addAll calls followed by
    // notifyDataSetChanged are what update the screen.
    if (mPartyInfos == null)
    {
      mPartyInfos = new ArrayList<PartyInfo>();
      mAdapter = new TripAdapter(mContext, mPartyInfos, this);
      mActualListView.setAdapter(mAdapter);
    }
    View emptyView = view.findViewById(R.id.ll_empty);
    mActualListView.setEmptyView(emptyView);
  }

  /**
   * 请求数据
   *
   * @param timeStamp
   * @param endTime
   * @param pageCount
   */
  private void requestUnfinishedActivitiesOfGroup(final String timeStamp, final String endTime, final int pageCount)
  {
    String url = "https://api.example/v1_1_0/api/Activity/GetUnfinishedActivities";
    // 请求的JSONobject
    JSONObject json = RequestJson.getNotificationJson(timeStamp, endTime, pageCount);
    Type type = new TypeToken<BaseResult<List<PartyInfo>>>()
    {
    }.getType();
    ZAINARRequest<BaseResult<List<PartyInfo>>> request =
        new ZAINARRequest<BaseResult<List<PartyInfo>>>(getActivity(), Request.Method.POST, url, json.toString(), type,
            false, new Response.Listener<BaseResult<List<PartyInfo>>>()
            {
              @Override
              public void onResponse(BaseResult<List<PartyInfo>> response)
              {
                List<PartyInfo> data = response.getData();
                String message = response.getMessage();
                String code = response.getCode();
                // Code 1 is the data path, 2 shows the server message, 3 clears local data and
                // returns to the login screen, and any other code shows a generic error.
                if ("1".equals(code))
                {
                  if (data != null)
                  {
                    if (data.size() != 0)
                    {
                      // 设置服务器数据是否还有，按照请求服务器的数据量和返回数量
                      if (data.size() < pageCount)
                      {
                        hasMore = 0;
                      }
                      else
                      {
                        hasMore = 1;
                      }
                      // 清空所有数据
                      if (Now.equals(timeStamp))
                      {
                        mPartyInfos.clear();
                      }
                      for (int i = 0; i < data.size(); i++)
                      {
                        // Each party gets a grouping title from its start time, or a fixed
                        // placeholder title when the start time is empty.
                        String time =
                            TextUtils.isEmpty(data.get(i).getStartTime()) ? StringUtil.PARTY_TIME_STAMP : StringUtil
                                .getTripFormatTimeText(data.get(i).getStartTime());
                        data.get(i).setTimeTitle(time);
                      }
                      // Only the first party of each run of equal titles shows the date header:
                      // titles A, A, B give true, false, true. The first item of every page always
                      // shows its header, because prevTimeTitle restarts there.
                      for (int i = 0; i < data.size(); i++)
                      {
                        if (i == 0)
                        {
                          prevTimeTitle = data.get(i).getTimeTitle();
                          data.get(i).setIsShowDate(true);
                        }
                        else
                        {
                          if (data.get(i).getTimeTitle().equals(prevTimeTitle))
                          {
                            data.get(i).setIsShowDate(false);
                          }
                          else
                          {
                            data.get(i).setIsShowDate(true);
                            prevTimeTitle = data.get(i).getTimeTitle();
                          }
                        }
                      }
                      // 添加活动
                      mPartyInfos.addAll(data);
                      // The last loaded start time becomes the cursor for the next page request.
                      mTimeStamp = mPartyInfos.get(mPartyInfos.size() - 1).getStartTime();
                      mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                      // An empty first page clears stale rows, while an empty later page leaves
                      // the list as it is.
                      if (Now.equals(timeStamp))
                      {
                        mPartyInfos.clear();
                        mAdapter.notifyDataSetChanged();
                      }
                    }
                  }
                }
                else if ("2".equals(code))
                {
                  complain(message);
                }
                else if ("3".equals(code))
                {
                  getBaseActivity().cleanData();
                  getBaseActivity().toActivityClearAll(LoginActivity.class, null);
                }
                else
                {
                  complain(getString(R.string.toast_unknown_error));
                }
                // The dialog is dismissed and the pull gesture is ended for every code, so the
                // list never stays in its loading state.
                dismissProgressDialog();
                // 完成刷新动作
                mPullRefreshListView.onRefreshComplete();
              }
            }, new Response.ErrorListener()
            {
              @Override
              public void onErrorResponse(VolleyError error)
              {
                dismissProgressDialog();
                // A response that cannot be parsed clears the list instead of leaving old rows;
                // every error then ends the refresh and is passed to the activity.
                if (error.getCause() instanceof JsonSyntaxException)
                {
                  if (mPartyInfos != null)
                  {
                    mPartyInfos.clear();
                    mAdapter.notifyDataSetChanged();
                  }
                }
                // 完成刷新动作
                mPullRefreshListView.onRefreshComplete();
                // 错误弹窗
                ((BaseActivity) getActivity()).volleyError(error);
              }
            });
    // The request is queued with this fragment passed along with it.
    VolleyUtil.addRequest(request, this);
  }

  /**
   * onadapter回调接口
   */
  @Override
  public void onNavigation(PartyInfo info)
  {
    if (info != null)
    {
      mNavigateLatitude = info.getLatitude();
      mNavigateLongitude = info.getLongitude();
      destinationCity = info.getCityName();
      mLandMark = info.getLandmark();
      // A zero latitude is taken to mean the party has no location, and nothing happens.
      if (mNavigateLatitude != 0)
      {
        if (!mLocClient.isStarted())
        {
          mLocClient.start();
        }
        // Arms the 15-second timeout that complains if no fix arrives by then.
        mHandler.sendEmptyMessageDelayed(0, 15000);
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
      }
    }
  }

  @Override
  public void onContact(PartyInfo info)
  {
    if ((info != null) && (info.getContacts() != null))
    {
      mListContact.clear();
      // The user's own entry, matched against the id read in onCreate, is left out, so a party
      // whose only contact is the user shows no dialog.
      for (UserInfo contact : info.getContacts())
      {
        if (contact.getId() != userId)// 屏蔽自己
        {
          mListContact.add(contact);
        }
      }
      if (!mListContact.isEmpty())
      {
        CharSequence[] items = new CharSequence[mListContact.size()];
        for (int i = 0; i < mListContact.size(); i++)
        {
          items[i] = mListContact.get(i).getNickName();
        }
        // The dialog is created once with its title and cancel button, and later calls only
        // replace its items.
        if (mLDialog == null)
        {
          mLDialog = new ListDialog(getActivity(), this);
          mLDialog.setItems(items);
          mLDialog.setBtnMsg(getString(R.string.text_cancel));
          mLDialog.setTitle(getString(R.string.text_call_contact));
        }
        else
        {
          mLDialog.setItems(items);
        }
        mLDialog.show();
      }
    }
  }

  // 选择联系人，目前最多三个
  private void getThridOptionsDialog(final UserInfo firstContact, final UserInfo secContact)
  {
    String secName = null;
    if (secContact != null)
    {
      secName = secContact.getNickName();
    }
    // A dialog that is already showing is left alone rather than replaced, so two taps do not
    // stack dialogs.
    if ((mThirdOptionsDialog == null) || (!mThirdOptionsDialog.isShowing()))
    {
      mThirdOptionsDialog =
          new ThreeOptionForCallDialog(mContext, R.style.NormalDialog,
              new ThreeOptionForCallDialog.ThreeOptionDialogButtonListener()
          {
            @Override
            public void onClick(View view)
            {
              // The dialog closes before the call starts; the second button does nothing when no
              // second contact was given.
              mThirdOptionsDialog.dismiss();
              switch (view.getId())
              {
                case R.id.btn_first_option:
                  oncall(firstContact.getId(), firstContact.getCellphone());
                  break;
                case R.id.btn_second_option:
                  if (secContact != null)
                  {
                    oncall(secContact.getId(), secContact.getCellphone());
                  }
                  break;
                default:
                  break;
              }
            }
          }, firstContact.getNickName(), secName);

      mThirdOptionsDialog.show();
    }
  }

  // 拨打电话，区分拨自己
  private void oncall(int curId, String cellphone)
  {
    Configure mConfig = getConfig();
    // Reads the current configuration again to compare ids, and shows a message instead of calling
    // when the id is the user's own.
    if (mConfig.getId() == curId)
    {
      complain("不能打电话给自己！");
    }
    else
    {
      // ACTION_CALL places the call at once, unlike the ACTION_DIAL used by the list dialog.
      Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cellphone));
      startActivity(intent);
    }
  }
}
