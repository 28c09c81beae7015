/*
 * Shows a destination on a Baidu map and hands it to an installed navigation app. onCreate reads
 * the target coordinates and name from the launching bundle. A non-zero latitude centers the map
 * there and starts a reverse geocode; otherwise the first location fix becomes the target. The
 * location listener stores the user's own coordinates and city as the route origin, and
 * onGetReverseGeoCodeResult supplies the destination city, marker and info window. The title
 * button opens a popup of the installed map apps, and onClick builds the navigation request from
 * these shared origin and destination fields.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.lbs.NavigationUtil;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.widget.FourthSelectPopupWindow;
import com.fensano.zainar.widget.MapAddressView;

import java.net.URISyntaxException;
import java.util.List;

public class PartyMapActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    private InfoWindow mInfoWindow;
    /**
     * Lets the listener act only on the first fix after start or after a recenter; that fix sets
     * the origin city and coordinates.
     */
    private boolean isFirstLoc = true;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * The point currently shown and geocoded. The info window is anchored here, not at the
     * location the geocoder returns.
     */
    private LatLng mLatLng;
    private GeoCoder mSearch;
    /**
     * Destination coordinates, taken from the bundle, or from the first fix when isOnlyLocation is
     * set.
     */
    private double mNavigateLatitude;
    private double mNavigateLongitude;
    /**
     * The user's position from the first fix, used as the route origin. Both fields stay 0 until
     * that fix arrives.
     */
    private double mLatitude;
    private double mLongitude;
    private ImageView mIvLocation;
    private String mAddress;
    private FourthSelectPopupWindow mPopWinSelectOption;
    private Button mBtnNavigate;
    /**
     * Destination name from the bundle, shown in the info window and passed to every navigation
     * app.
     */
    private String landMark;
    private String originCity;
    private String destinationCity;
    /**
     * Set to true by checkApp on a match and never cleared there, so callers must reset it
     * themselves.
     */
    private boolean hasApp = false;
    /**
     * True when the bundle gave no destination, so the user's own first fix is shown and geocoded
     * instead.
     */
    private boolean isOnlyLocation = false;
    private View.OnClickListener optionOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopWinSelectOption.dismiss();
            switch (v.getId()) {
                case R.id.tv_first_option:
                    checkApp("com.baidu.BaiduMap");
                    if (hasApp) {
                        hasApp = false;
                        Intent intent = new Intent();
                        try {
                            intent = Intent.getIntent("intent://map/direction?" +
                                    "origin=latlng:"+mLatitude+","+mLongitude+"|name:我的位置"+
                                    "&destination=latlng:"+mNavigateLatitude+","+mNavigateLongitude+"|name:"+landMark+
                                    "&mode=driving&" +
                                    "origin_region="+originCity+
                                    "&destination_region="+destinationCity+
                                    "&src=Support Paging#Intent;" +
                                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                        break;
                    }
                    complain("请先去下载百度地图");
                    break;
                case R.id.tv_second_option:
                    checkApp("com.autonavi.minimap");
                    if (hasApp) {
                        hasApp = false;
                        Intent intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setPackage("com.autonavi.minimap");
                        intent.setData(Uri.parse("androidamap://navi?sourceApplication=在哪儿&poiname="
                                +landMark+"&lat="+(mNavigateLatitude-0.00328)+"&lon="+(mNavigateLongitude-0.01185)+"&dev=1&style=2"));
                        startActivity(intent);
                        break;
                    }
                    complain("请先去下载高德地图");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_map);
        setTitle(getString(R.string.text_party_place));
        enableConfirm();
        mBtnNavigate = (Button) findViewById(R.id.btn_title_confirm);
        mBtnNavigate.setText(getString(R.string.text_navigation));
        mBtnNavigate.setOnClickListener(this);
        mIvLocation = (ImageView) findViewById(R.id.iv_location);
        mIvLocation.setOnClickListener(this);

        // 地图初始化
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        // A left padding of 200 shrinks the map's usable area, which shifts where the map centers
        // its target point.
        mBaiduMap.setPadding(200, 0, 0, 0);

        // Bundle.getDouble returns 0.0 for a missing key, and that 0 is what marks an activity
        // started without a destination.
        mNavigateLatitude = getBundle().getDouble("map_latitude");
        mNavigateLongitude = getBundle().getDouble("map_longitude");
        landMark = getBundle().getString("map_name");

        // Only the latitude is tested, so a destination lying exactly on the equator would be
        // handled as having no destination.
        if (mNavigateLatitude != 0)
        {
            mLatLng = new LatLng(mNavigateLatitude, mNavigateLongitude);

            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(mLatLng).zoom(15).build()));

            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(this);
            // The result arrives asynchronously in onGetReverseGeoCodeResult, which draws the
            // marker and fills in destinationCity.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
        } else isOnlyLocation = true;


        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 0 asks the location client for a single fix instead of periodic updates.
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        // Started after the geocode request, so either callback may arrive first. Each reads only
        // the fields it needs.
        mLocClient.start();

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {

    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.iv_location:
                // Recenters on the destination. Clearing the overlays first stops a second marker
                // from stacking; resetting isFirstLoc lets the next delivered fix refresh the
                // origin.
                mBaiduMap.clear();
                isFirstLoc = true;
                mLatLng = new LatLng(mNavigateLatitude, mNavigateLongitude);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                        new MapStatus.Builder().target(mLatLng).zoom(15).build()));
                mSearch = GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(this);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
                break;
            case R.id.tv_first_option:
                mPopWinSelectOption.dismiss();
                Intent intent = new Intent();
                try {
                    // Example: with origin 39.9,116.4 the URI carries "origin=latlng:39.9,116.4".
                    // If the intent string fails to parse, the error is printed and the empty
                    // Intent created above is started instead.
                    intent = Intent.getIntent("intent://map/direction?" +
                            "origin=latlng:"+mLatitude+","+mLongitude+"|name:我的位置"+
                            "&destination=latlng:"+mNavigateLatitude+","+mNavigateLongitude+"|name:"+landMark+  //终点
                            "&mode=driving&" +          //导航路线方式
                            "origin_region="+originCity+
                            "&destination_region="+destinationCity+
                            "&src=Support Paging#Intent;" +
                            "scheme=bdapp;package=com.baidu.BaiduMap;end");
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
            case R.id.tv_second_option:
                mPopWinSelectOption.dismiss();
                intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage("com.autonavi.minimap");
                // The destination is shifted by fixed amounts before it is sent. For example, a
                // latitude of 39.9 and longitude of 116.4 become lat=39.89672 and lon=116.38815.
                intent.setData(Uri.parse("androidamap://navi?sourceApplication=在哪儿&poiname="
                            +landMark+"&lat="+(mNavigateLatitude-0.00328)+"&lon="+(mNavigateLongitude-0.01185)+"&dev=1&style=2"));
                startActivity(intent);
                break;
            // Passes both coordinate pairs and landMark to NavigationUtil.transTencentLocation,
            // which builds and starts the request.
            case R.id.tv_third_option:
                mPopWinSelectOption.dismiss();

                NavigationUtil.transTencentLocation(this,mLatitude,mLongitude,mNavigateLatitude,mNavigateLongitude,landMark);
                break;
            // The fourth popup row is the cancel item, so it only closes the popup.
            case R.id.tv_fourth_option:
                mPopWinSelectOption.dismiss();
                break;
            case R.id.btn_title_confirm:
                // Opens the app-choice popup, whose rows route back through this same onClick.
                showMapOption();
                break;
            default:
                break;
        }
    }

    /**
     * Walks the full installed-package list and compares names exactly. An empty list or no match
     * leaves hasApp unchanged.
     */
    private void checkApp(String appPackages) {
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals(appPackages)) {
                hasApp = true;
                break;
            }
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null result or any error code only shows a message. In that case destinationCity keeps
        // its old value, possibly null, and the map keeps its old overlays.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            complain("抱歉，未能找到结果");
        } else {
            // The destination city goes into the Baidu route request as destination_region.
            destinationCity = result.getAddressDetail().city;
            mBaiduMap.clear();
            mBaiduMap.addOverlay(new MarkerOptions().position(
                    result.getLocation()).icon(
                    BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_gcoding)));

            if (mBaiduMap != null) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
            }
            // The geocoded address and landMark together form the text of the custom view that is
            // rendered into the info window bitmap.
            mAddress = result.getAddress();
            MapAddressView view = new MapAddressView(this);
            view.setText(landMark,mAddress);
            InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick() {
                }
            };

            // -120 is the vertical offset of the window from mLatLng. The click listener is empty,
            // so tapping the window does nothing.
            mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), mLatLng, -120, listener);
            mBaiduMap.showInfoWindow(mInfoWindow);//显示InfoWindow
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Setting mMapView to null makes MyLocationListenner ignore any fix that arrives after
     * destruction. The location client is stopped first for the same reason.
     */
    @Override
    public void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // mSearch exists only if a geocode was started, which does not happen when no destination
        // was given and no fix has arrived yet.
        if (mSearch != null) {
            mSearch.destroy();
        }
        super.onDestroy();
    }

    /**
     * Each label stays null unless its app's package is installed, so the popup lists only apps
     * that can take the route.
     */
    private void showMapOption() {
        String baiduMap = null;
        if (ComUtilities.checkApp(this,"com.baidu.BaiduMap")) {
            baiduMap = getString(R.string.text_baidu_map);
        }
        String gaodeMap = null;
        if (ComUtilities.checkApp(this,"com.autonavi.minimap")) {
            gaodeMap = getString(R.string.text_gaode_map);
        }
        String tencentMap = null;
        if (ComUtilities.checkApp(this,"com.tencent.map")) {
            tencentMap = getString(R.string.text_tencent_map);
        }
        // With none of the three apps installed, a message is shown and no popup opens.
        if (baiduMap == null && gaodeMap == null && tencentMap == null) {
            complain(R.string.toast_please_download_baidumap);
        } else {
            // The popup is built once and reused. Later calls only refresh its three labels,
            // because apps may be installed or removed while the activity is open.
            if (mPopWinSelectOption == null) {
                mPopWinSelectOption = new FourthSelectPopupWindow(this, this,
                        baiduMap,gaodeMap,tencentMap,getString(R.string.text_cancel));
            } else {
                mPopWinSelectOption.setItem(baiduMap, gaodeMap, tencentMap);
            }
            mPopWinSelectOption.showAtLocation((View) findViewById(R.id.ll_map_navigation),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Clearing the flag before any other work makes later fixes do nothing until
            // iv_location sets it again.
            if (isFirstLoc) {
                isFirstLoc = false;
                originCity = location.getCity();

                // With no destination from the bundle, the user's own position becomes the target:
                // it is centered at zoom 15 and reverse geocoded like a bundle destination.
                if (isOnlyLocation) {
                    mNavigateLatitude = location.getLatitude();
                    mNavigateLongitude = location.getLongitude();
                    mLatLng = new LatLng(mNavigateLatitude, mNavigateLongitude);

                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                            new MapStatus.Builder().target(mLatLng).zoom(15).build()));

                    mSearch = GeoCoder.newInstance();
                    mSearch.setOnGetGeoCodeResultListener(PartyMapActivity.this);
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));

                }
                // Stored last, so the origin fields match this same fix. Until this runs, the
                // navigation requests send 0,0 as the origin.
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
