/*
 * Lets the user pick a party location on a Baidu map and returns it to the caller. The starting
 * point is either coordinates passed in the launching bundle or, when the incoming longitude is
 * zero, a one-shot device fix. The point then changes on a POI tap, a long press, or a pick from
 * the search screen. Every path ends in show(), which drops a marker, reverse-geocodes the point
 * and fills the city, landmark and address fields shown in an info window. Confirm packs mLatLng,
 * mAltitude, mAddress, landMark and mCity into a result bundle.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.MapChooseCityActivity;
import com.fensano.zainar.activity.MapSearchActivity;
import com.fensano.zainar.widget.MapAddressView;

public class PartyMapEditActivity extends
		BaseActivity
		implements
		View.OnClickListener,OnGetGeoCoderResultListener{

	// 定位相关
	private LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;


	private TextView mTvCity;
	private TextView mTvSearch;
	private ImageView mIvLocation;
	private RelativeLayout mRlSearch;
	private Button mBtnConfirm;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	// 搜索模块，也可去掉地图模块独立使用
	private GeoCoder mSearch = null;

	/**
	 * Set to true before initCurrent() when the next device fix should become the chosen point;
	 * the listener clears it after one fix, so later fixes leave the point alone.
	 */
	private boolean isFirstLoc = false;// 是否首次定位

	/**
	 * The currently chosen point. It stays null until a bundle, fix, tap or search sets it, and
	 * confirm does nothing while it is null.
	 */
	private LatLng mLatLng;

	/**
	 * Name shown in the search box and the info window. It comes from a tapped POI's name, the
	 * search screen, the incoming bundle, or, for fuzzy picks, the first nearby POI name plus a
	 * "near" suffix.
	 */
	private String landMark;

	/**
	 * One MarkerOptions is reused for every pin; show() only moves its position before adding a
	 * new overlay.
	 */
	private MarkerOptions mMaker;

	private String mCity;

	private InfoWindow mInfoWindow;

	private String mAddress;
	private double mLatitude;
	private double mLongitude;
	private double mAltitude;

	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * True when the chosen point has no name of its own (a long press or a device fix). The next
	 * reverse-geocode result in show() then names it after the first nearby POI and resets the
	 * flag.
	 */
	private boolean isFuzzySearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_map);
		setTitle(getString(R.string.text_party_place));
		enableConfirm();
		mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
		mBtnConfirm.setOnClickListener(this);
		mTvCity = (TextView) findViewById(R.id.tv_city);
		mTvCity.setOnClickListener(this);
		mTvSearch = (TextView) findViewById(R.id.tv_search);
		mTvSearch.setOnClickListener(this);
		mRlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		mRlSearch.setVisibility(View.VISIBLE);
		mIvLocation = (ImageView) findViewById(R.id.iv_location);
		mIvLocation.setOnClickListener(this);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.map_view);
		mBaiduMap = mMapView.getMap();

		mMaker = new MarkerOptions().icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding)).animateType(MarkerOptions.MarkerAnimateType.drop);
		// 设置地图居中位置
		mBaiduMap.setPadding(200, 0, 0, 0);

		// A non-zero incoming longitude means an existing place is being edited. A missing key
		// also reads as 0.0 from getDouble, so it falls to the device-location branch.
		if(getBundle().getDouble("map_longitude")!=0) {
			mLatitude=getBundle().getDouble("map_latitude");
			mLongitude=getBundle().getDouble("map_longitude");
			mAltitude=getBundle().getDouble("map_altitude");
			landMark=getBundle().getString("map_name");
			mCity=getBundle().getString("map_city");
			mTvSearch.setText(landMark);
			mLatLng = new LatLng(mLatitude, mLongitude);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder()
							.target(mLatLng)
							.zoom(15).build()));
			// Location updates still start here, but isFirstLoc stays false, so the fix does not
			// replace the incoming point.
			initCurrent();
			mSearch=GeoCoder.newInstance();

			mSearch.setOnGetGeoCodeResultListener(this);
			// The reply arrives in this activity's onGetReverseGeoCodeResult. That method
			// recenters and calls show(), which geocodes again with its own GeoCoder to fill the
			// fields.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(mLatLng));
		}else {
			// With no stored place, the first fix from the listener picks the point, so the flag
			// must be set before initCurrent() starts the client.
			isFirstLoc = true;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder()
							.zoom(15).build()));
			initCurrent();
		}

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {

			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Clearing removes the old pin and info window first. landMark takes the POI's own
				// name, so isFuzzySearch is left untouched.
				mBaiduMap.clear();
				mLatLng=poi.getPosition();
				landMark=poi.getName();
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
				mBaiduMap.animateMapStatus(u);
				show(mLatLng);
				return false;
			}

		});
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				// A pressed point has no name, so the flag makes show() name it after the nearest
				// POI.
				isFuzzySearch = true;
				mBaiduMap.clear();
				mLatLng=point;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
				mBaiduMap.animateMapStatus(u);
				show(mLatLng);
			}

		});
	}

	/**
	 * Turns on the my-location layer with a transparent icon. It then builds and starts a new
	 * LocationClient that asks for a single bd09ll fix (scan span 0), delivered to myListener.
	 * This runs on every call, including from the location button.
	 */
	private void initCurrent() {
		mBaiduMap.setMyLocationEnabled(true);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.transparent);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
                        mCurrentMode, true, mCurrentMarker));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedLocationDescribe(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void show(LatLng point) {

		// Places the pin, then starts a reverse geocode on a fresh local GeoCoder whose callback
		// fills mCity, landMark and mAddress.
		mMaker.position(point);

		mBaiduMap.addOverlay(mMaker);

		GeoCoder mSearch =GeoCoder.newInstance();
		ReverseGeoCodeOption op = new ReverseGeoCodeOption();
		op.location(point);
		mSearch.reverseGeoCode(op);

		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					// On failure, city, landmark and address keep their previous values and no
					// info window is shown.
					complain("抱歉，未能找到结果");
					return;
				}
				mCity=result.getAddressDetail().city;
				mTvCity.setText(mCity);
				// The flag is consumed here, so a later named pick is not renamed. If no POI list
				// comes back, landMark keeps its previous value.
				if (isFuzzySearch) {
					isFuzzySearch = false;
					if (result.getPoiList() != null
							&& !result.getPoiList().isEmpty()) {
						landMark = result.getPoiList().get(0).name+getString(R.string.text_near);
					}
				}
				mTvSearch.setText(landMark);


				mAddress=result.getAddress();

				MapAddressView mapAddressView=new MapAddressView(PartyMapEditActivity.this);
				mapAddressView.setText(landMark, mAddress);

				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
					}
				};
				// The bubble is a bitmap of MapAddressView, drawn with a y offset of -120. It is
				// anchored at mLatLng, which every caller passes as point.
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mapAddressView), mLatLng,
						-120, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);

			}
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Handles only the geocode started in onCreate for an incoming place: on success it
		// recenters and passes the point to show().
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			complain("抱歉，未能找到结果");
		} else {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
			mBaiduMap.animateMapStatus(u);
			show(mLatLng);
		}
	}

	private void setAccuracy() {
		// Draws mLatLng on the location layer with a 200 m accuracy radius, so mLatLng must be
		// non-null.
		MyLocationData locData = new MyLocationData.Builder()
                .latitude(mLatLng.latitude)
                .longitude(mLatLng.longitude)
                .accuracy(200).build();
		mBaiduMap.setMyLocationData(locData);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_city:
			// The city picker receives the current city and replies under request code 4033.
			Intent intentCity =new Intent(this,MapChooseCityActivity.class);
			intentCity.putExtra("map_city",mCity);
			startActivityForResult(intentCity,4033);
			break;
		case R.id.tv_search:
			// The search screen replies under 4034 with a place name and a LatLng.
			Intent intentSearch =new Intent(this,MapSearchActivity.class);
			intentSearch.putExtra("map_city", mCity);
			startActivityForResult(intentSearch, 4034);
			break;
		case R.id.iv_location:
			// Drops the pin and reruns the first-fix flow, so the next device fix becomes the
			// chosen point.
			mBaiduMap.clear();
			isFirstLoc =true;
			initCurrent();
			break;
		case R.id.btn_title_confirm:
			// With no point chosen yet, the button leaves the screen open and returns nothing.
			if (mLatLng == null) {
				break;
			}
			Intent intent = new Intent();

			Bundle bundlePlace = new Bundle();


			bundlePlace.putDouble("map_latitude", mLatLng.latitude);
			bundlePlace.putDouble("map_longitude", mLatLng.longitude);
			// mAltitude is only set from the incoming bundle or a device fix, so a tapped or
			// searched point carries the earlier altitude.
			bundlePlace.putDouble("map_altitude", mAltitude);

			bundlePlace.putString("map_address", mAddress);
			bundlePlace.putString("map_name", landMark);
			bundlePlace.putString("map_city", mCity);
			intent.putExtras(bundlePlace);
			// The caller reads the place from this result code, 4022.
			setResult(4022, intent);
			finish();
			break;
		default:
			break;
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
	 * 监听百度地图定位
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null mMapView means onDestroy has already run, so late fixes are dropped.
			if (location == null || mMapView == null)
				return;
			if (isFirstLoc) {
				// Only the first fix after the flag is set is used: it becomes the chosen point,
				// recenters the map and is named fuzzily.
				mAltitude=location.getAltitude();
				isFirstLoc = false;
				mLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
				mBaiduMap.animateMapStatus(u);
				isFuzzySearch = true;
				show(mLatLng);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 回收绑定、获取到的各个引擎实例
	 */
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes any location callback that arrives later return at the listener's
		// null check.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 4033:
				if (data != null) {
					// Only the city label changes; the chosen point and pin stay as they were.
					mCity = data.getExtras().getString("map_city");
					mTvCity.setText(mCity);
				}
				break;
			case 4034:
				if (data != null) {
					Bundle bundle = data.getExtras();
					landMark=bundle.getString("map_name");
					// The searched point replaces mLatLng and show() refreshes city and address.
					// The name comes from the search, so the fuzzy flag is not set.
					mLatLng = (LatLng) bundle.get("map_latlng");
					mTvSearch.setText(landMark);
					mBaiduMap.clear();
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
					mBaiduMap.animateMapStatus(u);
					show(mLatLng);
				}
				break;
			default:
				break;
		}
	}


}
