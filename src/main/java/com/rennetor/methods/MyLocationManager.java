/*
 * Wraps a location provider proxy and keeps city choices in the app's shared settings.
 * startLocation registers one internal listener with the proxy and remembers the caller's
 * listener, to which the internal one forwards every callback. stopLocation unregisters, clears
 * that listener and destroys the proxy, so the next startLocation must obtain a new proxy. City
 * names and pinyin default to Shenzhen, and the last known coordinates are parsed from
 * preferences.
 */
package com.rennetor.methods;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.rennetor.GApp;
import com.rennetor.data.pref.PrefManager;
import com.rennetor.entity.SortCityInfo;

import java.util.ArrayList;

public class MyLocationManager {
    private static MyLocationManager locManager;
    private ArrayList<SortCityInfo> cityList = new ArrayList<SortCityInfo>();
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Only one caller listener is kept, so a second startLocation replaces the first.
     */
    private AMapLocationListener handlerLocationListener;
    /**
     * Callbacks are passed on only while handlerLocationListener is non-null, so any that arrive
     * after stopLocation are dropped.
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onLocationChanged(location);
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onProviderDisabled(provider);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onProviderEnabled(provider);
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onStatusChanged(provider, status,
                        extras);
            }

        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (handlerLocationListener != null) {
                handlerLocationListener.onLocationChanged(location);
            }
            location.getLatitude();
            location.getLongitude();

        }

    };

    /**
     * The proxy is obtained with the application object as its context.
     */
    private MyLocationManager() {
        mAMapLocationManager = LocationManagerProxy.getInstance(GApp
                .instance());
    }

    public static MyLocationManager getInstance() {
        if (locManager == null) {
            locManager = new MyLocationManager();
        }
        return locManager;

    }



    public double[] getLastKnowLatLng() {
        // Defaults to 0.0, 0.0. If the longitude string fails to parse, the result is [parsed
        // latitude, 0.0]; if the latitude string fails, both stay 0.0.
        double[] latlng = new double[]{0.0D, 0.0D};
        try {
            latlng[0] = Double.valueOf(PrefManager.getPrefString("pref.last.know.lat", "0.0"));
            latlng[1] = Double.valueOf(PrefManager.getPrefString("pref.last.know.lng", "0.0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latlng;
    }

    /**
     * 启动定位
     *
     * @param listener
     */
    public void startLocation(AMapLocationListener listener) {
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(GApp
                    .instance());
        }
        // The internal listener is registered rather than the caller's, so stopLocation can remove
        // it without needing the caller's reference.
        mAMapLocationManager.requestLocationData("lbs", -1L, 100.0F, aMapLocationListener);

        handlerLocationListener = listener;
    }

    /**
     * 停止定位
     *
     * @param listener
     */
    public void stopLocation(AMapLocationListener listener) {
        // Removes updates for the internal listener and clears the forwarded one, whichever
        // listener is passed in.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(aMapLocationListener);
            handlerLocationListener = null;
        }

        if (mAMapLocationManager != null) {
            // After the proxy is destroyed and set to null, startLocation recreates it through the
            // null check.
            mAMapLocationManager.destroy();
            mAMapLocationManager = null;
        }

    }


    public String getGpsCityPinyin() {
        return GApp.instance().getSharedSettings()
                .getString("gpsCityPinyin", "shenzhen");
    }

    private void setGpsCityPinyin(String cityPinyin) {
        SharedPreferences.Editor editor = GApp.instance().getSharedSettings().edit();
        editor.putString("gpsCityPinyin", cityPinyin);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * 当前城市的拼音
     *
     * @return
     */
    public String getCurrentCityPinyin() {
        // If no current city has been stored, this falls back to the GPS city pinyin, which itself
        // defaults to "shenzhen".
        return GApp.instance().getSharedSettings().getString("currentCityPinyin", getGpsCityPinyin());
    }

    /**
     * 设置当前城市
     *
     * @param cityPy
     */
    public void setCurrentCityPinyin(String cityPy) {
        SharedPreferences.Editor editor = GApp.instance().getSharedSettings().edit();
        editor.putString("currentCityPinyin", cityPy);
        editor.commit();
    }

    /**
     * 当前城市的中文名称
     *
     * @return
     */
    public String getCurrentCity_CN() {
        return GApp.instance().getSharedSettings().getString(
                "currentCity", "深圳");
    }

    /**
     * 设置当前城市的中文名称
     *
     * @param city
     */
    public void setCurrentCity_CN(String city) {
        SharedPreferences.Editor editor = GApp.instance().getSharedSettings().edit();
        editor.putString("currentCity", city);
        editor.commit();
    }



    public void destroy() {
        // Only drops the proxy reference. Unlike stopLocation, it neither removes updates nor
        // destroys the proxy.
        mAMapLocationManager = null;
    }

}
