/*
 * Map home page that shows the user's position and handles the back key. The root view, map and
 * LocationTask are created once and the cached view is reused on later onCreateView calls. The
 * first location fix adds an accuracy circle and a position marker, hands the marker to
 * SensorEventHelper and animates the camera. Later fixes only move them. Map, location and sensor
 * lifecycles follow the fragment's resume, pause and destroy. Two back presses within two seconds
 * finish the host activity. The refresh icon spins for 1.5 seconds behind login and verify checks
 * from the host MainActivity.
 */
package com.obroro.xiaoyi.controller.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseFragment;
import com.obroro.xiaoyi.controller.map.LocationTask;
import com.obroro.xiaoyi.controller.map.OnLocationGetListener;
import com.obroro.xiaoyi.controller.map.SensorEventHelper;
import com.obroro.xiaoyi.model.PositionEntity;

public class MyCamelFragment extends BaseFragment implements
        AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, OnLocationGetListener, View.OnClickListener {


	/**
	 * ARGB colours: a mostly opaque blue outline and a nearly transparent blue fill for the
	 * accuracy circle.
	 */
	private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
	/**
	 * Zoom level used when the camera moves to the first fix.
	 */
	private static final int ZOOM = 12;

	private AMap mAmap;

	private LatLng myPosition;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;//记录退出时间(退出程序时)
	private View view;
    private ImageView mIvRefresh;
    private MapView mMapView;
    private Marker mLocMarker;
    private Circle mCircle;
    private SensorEventHelper mSensorHelper;
    private LocationTask mLocationTask;
    /**
     * Set on the first location fix; it decides between creating the circle and marker and just
     * moving them.
     */
    private boolean mFirst = false;
    private boolean isFirst = false;
    /**
     * Guards startRefresh so only one spin-and-reload runs at a time.
     */
    private boolean isRefresh = false;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        // Inflation and map setup run only on the first call. After that the same view is
        // returned, so the MapView and its state survive the fragment's view being rebuilt.
        if(view==null) {
            view = inflater.inflate(R.layout.layout_mycamel, container, false);
            initLocation();
            initMap(savedInstanceState);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

    private void initMap(Bundle bundle) {
        mMapView=(MapView)view.findViewById(R.id.map);
        // MapView needs the saved state passed to onCreate before getMap is used.
        mMapView.onCreate(bundle);
        if (mAmap == null) {
            mAmap = mMapView.getMap();
            mAmap.getUiSettings().setTiltGesturesEnabled(false);
            mAmap.getUiSettings().setZoomControlsEnabled(false);
            mAmap.getUiSettings().setRotateGesturesEnabled(false);
            mAmap.setOnMapLoadedListener(this);
            mAmap.setOnMarkerClickListener(this);
        }
        mSensorHelper = new SensorEventHelper(getActivity());
        if (mSensorHelper != null) {
            // The sensor listener is also registered in every onResume.
            mSensorHelper.registerSensorListener();
        }
        initUI();
    }

    private void initUI() {
        mIvRefresh=(ImageView)view.findViewById(R.id.iv_refresh);
        mIvRefresh.setOnClickListener(this);
    }

    /**
     * 定位
     */
    private void initLocation() {
        mLocationTask=new LocationTask(getActivity());
        mLocationTask.setOnLocationGetListener(this);
    }



	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Focus and the key listener are reapplied on each resume, because the back handling lives
		// on the fragment's root view.
		getFocus();
        // Locating runs only while the fragment is resumed and stops in onPause.
        mLocationTask.startLocate();
        if (mSensorHelper == null) {
            mSensorHelper = new SensorEventHelper(getActivity());
        }
        mSensorHelper.registerSensorListener();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		mLocationTask.stopLocate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The map is cleared and dropped after the MapView is destroyed. The sensor helper
        // releases its marker before being nulled, and the location task is stopped before its own
        // onDestroy.
        mAmap.clear();
        mAmap = null;
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        mLocationTask.stopLocate();
        mLocationTask.onDestroy();
        mLocationTask=null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks to the map's default handling.
        return false;
    }

    /**
	 * 设置焦点
	 */
	private void getFocus() {
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key-up of BACK is handled. For example, a press at time T shows the
				// toast and records T, and a second press before T+2000 ms finishes the activity.
				// The down event is left unconsumed.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {

					if (System.currentTimeMillis() - exitTime > 2000) {
						toast("再按一次退出骆驼单车");
						exitTime = System.currentTimeMillis();
					} else {
						getActivity().finish();
					}

					return true;
				}

				return false;
			}
		});

	}

	@Override
	public void onMapLoaded() {
		// Assumes the host is MainActivity; the list loads only for a logged-in, verified user.
		if(( (MainActivity)getActivity() ).checkLogin()&&( (MainActivity)getActivity() ).checkVerify()){
			getAdoptList();
		}
	}

    @Override
    public void onLocationGet(PositionEntity positionEntity) {
        myPosition=new LatLng(positionEntity.latitue,positionEntity.longitude);
        // On the first fix the circle is created, then its radius is set to the plain accuracy,
        // replacing the doubled value from addCircle.
        if (!mFirst) {
            mFirst = true;
            if (mCircle == null) {
                addCircle(myPosition, positionEntity.accuracy);
                mCircle.setCenter(myPosition);
                mCircle.setRadius(positionEntity.accuracy);
            }
            addMarker(myPosition);
            mSensorHelper.setCurrentMarker(mLocMarker);
            mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myPosition,ZOOM,0,0)));
        } else {
            // Later fixes reuse mCircle, which exists because the first fix created it.
            mCircle.setCenter(myPosition);
            mCircle.setRadius(positionEntity.accuracy);
            if (mLocMarker != null) {
                mLocMarker.setPosition(myPosition);
            }
        }
    }


	private void getAdoptList(){

    }

    /**
     * 将指定坐标系的坐标转换为高德坐标
     */
    private LatLng convert(LatLng sourceLatLng ,CoordinateConverter.CoordType coordType){
        // Builds a converter for the source coordinate type and returns the point in the map's own
        // coordinate system.
        CoordinateConverter coordinateConverter=new CoordinateConverter(getActivity());

        coordinateConverter.from(coordType);

        coordinateConverter.coord(sourceLatLng);

        return coordinateConverter.convert();
    }

    @Override
    public void onRegecodeGet(PositionEntity positionEntity) {

    }

    /**
	 * 添加圆圈
	 */
	private void addCircle(LatLng latlng, double radius) {
		CircleOptions options = new CircleOptions();
		options.strokeWidth(1f);
		options.fillColor(FILL_COLOR);
		options.strokeColor(STROKE_COLOR);
		options.center(latlng);
		// Drawn at twice the given radius, for example accuracy 30 gives a 60-metre circle.
		options.radius(radius * 2);
		mCircle = mAmap.addCircle(options);

	}

    /**
     * 添加小蓝点
     */
    private void addMarker(LatLng latlng) {
        // Only one position marker is ever added; later fixes move it in onLocationGet.
        if (mLocMarker != null) {
            return;
        }
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.navi_map_gps);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);

        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.title("mylocation");
        // Anchored at its centre so the icon sits exactly on the position.
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = mAmap.addMarker(options);
        mLocMarker.setInfoWindowEnable(false);
        mLocMarker.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_refresh:
                // Without login nothing happens; with login but no verification the refresh is
                // also skipped.
                if(!( (MainActivity)getActivity() ).checkLogin()){
                    return;
                }
                if (( (MainActivity)getActivity() ).checkVerify()){
                    startRefresh();
                }
                break;
        }

    }

    /**
     * 开始刷新
     */
    private void startRefresh(){
        if(!( (MainActivity)getActivity() ).checkLogin()){
            return;
        }

        if (!isRefresh){
            isRefresh=true;
            // The icon spins until stopRefresh clears the animation 1.5 seconds later, when the
            // list is reloaded.
            mIvRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progressbar_rotate));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdoptList();
                    stopRefresh();
                }
            },1500);
        }

    }


    private void stopRefresh(){
        // Resets the guard so the next tap can refresh again.
        isRefresh=false;
        mIvRefresh.clearAnimation();
    }


}
