/*
 * Gets one network-based Baidu location fix and hands the latitude, longitude and city to a single
 * GpsAddressListener. getInstance builds the shared object once, then on each call records the
 * change-city flag, applies the location options and starts the static LocationClient.
 * MyLocationChangedListener receives the result, saves the coordinates into the application object
 * and reports them. The city it reports depends on the change-city flag. It then stops the client
 * until the next getInstance call. The listener must be set with addGpsListener before a result
 * arrives.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.GpsAddressListener;
import com.renvaria.util.Util;

public class GpsLocationAddress {
    private static LocationClient mLocationClient = null;
    private static LBKApplication mApp = null;
    private static GpsLocationAddress mLocation = null;
    /**
     * Rewritten on every getInstance call; when true a fix overwrites the saved city, otherwise
     * the previously saved city is reported with the new coordinates.
     */
    private static boolean isChangeCity = false;
    public Vibrator mVibrator;
    private Context mContext = null;
    public MyLocationChangedListener myChangedListener = new MyLocationChangedListener();
    public NotifyLister mNotifyer = null;
    /**
     * Only one receiver is held; addGpsListener replaces any earlier one.
     */
    private GpsAddressListener gpsListener = null;

    public GpsLocationAddress(Context context, boolean isCityDetails, LBKApplication app) {
        mContext = context;
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(myChangedListener); // 注册监听函数
        mNotifyer = new NotifyLister();
        mNotifyer.SetNotifyLocation(42.03249652949337, 113.3129895882556, 3000, "gps");// 4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围，坐标系类型(gcj02,gps,bd09,bd09ll)
        mLocationClient.registerNotify(mNotifyer); // 注册监听函数
        mApp = app;
    }

    /**
     * The first call constructs the instance; later calls only swap in the given application
     * object. Every call restarts location with the current options.
     */
    public static GpsLocationAddress getInstance(Context context, boolean isCity, LBKApplication app) {
        if (mLocation == null) {
            mLocation = new GpsLocationAddress(context, isCity, app);
        } else {
            mApp = app;
        }
        isChangeCity = isCity;
        setLocationOption();
        return mLocation;
    }

    private static void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // Network positioning only, bd09ll latitude/longitude, scan span 0 for a single request,
        // and address type "all" so the result carries a city name.
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setAddrType("all");
        mLocationClient.setLocOption(option);
        mLocationClient.start(); // 调用此方法开始定位
    }

    public void addGpsListener(GpsAddressListener gpsListener) {
        this.gpsListener = gpsListener;
    }

    public GpsAddressListener getGpsListener() {
        return gpsListener;
    }

    class MyLocationChangedListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null == location) {
                // A missing result is reported as coordinates 0,0 with an empty city.
                gpsListener.gpsAddressLocation(0, 0, "");
            } else {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                String city = "";
                String locationCity = location.getCity();
                if (!TextUtils.isEmpty(locationCity)) {
                    // Drops the first 市 character, so a name such as "X市" is reported as "X"; an
                    // empty or null city stays "".
                    city = locationCity.replaceFirst("市", "");
                }
                // Stored as strings by concatenation, so 39.9 is saved as "39.9".
                mApp.saveLatitude(latitude + "");
                mApp.saveLongitude(longitude + "");
                if (isChangeCity) {
                    mApp.saveCity(city);
                    gpsListener.gpsAddressLocation(latitude, longitude, city);
                } else {
                    gpsListener.gpsAddressLocation(latitude, longitude, mApp.getCity());
                }
                Util.showLog("onReceiveLocation", "城市:" + city + ",lat:" + latitude + ",lon:" + longitude);
                // Stops after one result; another fix needs a new getInstance call.
                mLocationClient.stop();
            }
        }

        public void onReceivePoi(BDLocation location) {
        }
    }

    public class NotifyLister extends BDNotifyListener {
        public void onNotify(BDLocation location, float distance) {
            mVibrator.vibrate(1000);
        }
    }
}
