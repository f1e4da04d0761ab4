/*
 * Wraps LocationManager to pick a high-accuracy location provider, register for its updates and
 * log the positions it reports. The constructor logs every provider the system knows. addLinstener
 * then picks the best enabled provider and attaches a LocLinstener, which logs each fix and each
 * provider status change. When that provider is disabled, the listener posts MSG_PROVIDER_RESET to
 * LocHandler, which removes the listener and runs the selection again. The provider field is
 * shared: addLinstener and checkLocationService both overwrite it, and getCurrentLocation reads
 * it.
 */
package com.alrovia.f2f;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alrovia.util.Logger;

import java.util.List;

public class Face2FaceProvider {
    private Context context;
    private LocationManager locationManager;
    private String provider;

    /**
     * This is created in the constructor, so it binds to the constructing thread's Looper;
     * constructing on a thread that has no Looper throws.
     */
    private LocHandler lochandler;
    public final int MSG_PROVIDER_RESET = 100;
    public final int MSG_PROVIDER_DISMISS = 101;

    /**
     * This is non-null only while updates are registered; clearLinstener treats null as nothing to
     * remove.
     */
    private LocLinstener listener;
    private Face2FaceProvider mLocationProvider;

    public Face2FaceProvider(Context context) {
        super();
        this.context = context;
        lochandler = new LocHandler();
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 获得所有位置信息提供者
        List<String> providerlist = locationManager.getAllProviders();
        // 打印所有位置信息提供者
        showProvider(providerlist);
    }

    // 打印所有位置信息提供者
    private void showProvider(List<String> providerlist) {
        String temp = "";
        Logger.i("面对面", "show providers : ");
        // For a provider list of gps and network, this logs "(0)gps" and then "(1)network".
        for (int i = 0; i < providerlist.size(); i++) {
            temp = "(" + i + ")" + providerlist.get(i);
            Logger.i("面对面", temp);
        }

    }

    public void addLinstener() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(true); // 要求海拔
        criteria.setCostAllowed(true); // 允许产生花费
        criteria.setPowerRequirement(Criteria.POWER_HIGH); // 高功耗
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // Passing true limits the choice to enabled providers; when none fits, the result is null,
        // which the isEmpty check catches.
        provider = locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(provider)) {
            lochandler.sendEmptyMessage(MSG_PROVIDER_DISMISS);
        } else {
            Logger.i("面对面：", "位置提供者信息:" + provider);
            listener = new LocLinstener();
            // This asks for updates about every 1000 ms at most and after at least 1 metre of
            // movement; callbacks run on this thread's Looper.
            locationManager.requestLocationUpdates(provider, 1000, 1, listener);
        }
    }

    public void clearLinstener() {
        // This makes repeated calls harmless, because after the first call listener is null and
        // the method returns at once.
        if (locationManager == null || listener == null) {
            return;
        }
        locationManager.removeUpdates(listener);
        listener = null;
        mLocationProvider = null;

    }

    public boolean checkLocationService(Context context) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(true); // 要求海拔
        criteria.setCostAllowed(true); // 允许产生花费
        criteria.setPowerRequirement(Criteria.POWER_HIGH); // 高功耗
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // This also stores the chosen provider in the shared field, so a later getCurrentLocation
        // can use it without addLinstener having run.
        provider = locationManager.getBestProvider(criteria, true);
        Logger.i("面对面：", "位置提供者信息:" + provider);
        if (TextUtils.isEmpty(provider)) {
            return false;
        }
        return true;

    }

    public void getCurrentLocation() {
        // This reads only the cached last fix. It logs a failure if provider has not been set yet,
        // or if the provider has no cached fix.
        Location location = TextUtils.isEmpty(provider) ? null : locationManager.getLastKnownLocation(provider); // 通过最佳提供者获取位置
        if (location != null) {
            String strLati = Double.toString(location.getLatitude()); // 获取纬度
            String strLong = Double.toString(location.getLongitude()); // 获取经度
            Logger.i("面对面：", "位置信息(Best):" + strLati + ";" + strLong);
        } else {
            Logger.i("面对面：", "位置信息(Best):获取位置信息失败.");
        }
    }

    //通过GPS定位位置
    public void getGpsCurrentLocation() {
        // This queries GPS directly, whatever provider was selected; null means there is no cached
        // GPS fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); // 通过GPS获取位置
        if (location != null) {
            String strLati = Double.toString(location.getLatitude()); // 获取纬度
            String strLong = Double.toString(location.getLongitude()); // 获取经度
            Logger.i("面对面：", "位置信息(gps):" + strLati + ";" + strLong);
        } else {
            Logger.i("面对面：", "位置信息(gps):获取位置信息失败.");
        }
    }

    //通过Passive定位
    public void getPassiveCurrentLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER); // 通过Passive获取位置
        if (location != null) {
            String strLati = Double.toString(location.getLatitude()); // 获取纬度
            String strLong = Double.toString(location.getLongitude()); // 获取经度
            Logger.i("面对面：", "位置信息(Passive):" + strLati + ";" + strLong);
        } else {
            Logger.i("面对面：", "位置信息(Passive):获取位置信息失败.");
        }
    }

    //通过网络定位
    public void getNetWorkCurrentLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); // 通过NetWork获取位置
        if (location != null) {
            String strLati = Double.toString(location.getLatitude()); // 获取纬度
            String strLong = Double.toString(location.getLongitude()); // 获取经度
            Logger.i("面对面：", "位置信息(NetWork):" + strLati + ";" + strLong);
        } else {
            Logger.i("面对面：", "位置信息(NetWork):获取位置信息失败.");
        }
    }

    public class LocHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_PROVIDER_RESET is acted on; any other code, MSG_PROVIDER_DISMISS included,
            // just reaches the base handler.
            switch (msg.what) {
                case MSG_PROVIDER_RESET:
                    // Clearing first unregisters the old listener before addLinstener overwrites
                    // the field; in the reverse order the old one would stay registered with no
                    // reference left to remove it.
                    Face2FaceProvider.this.clearLinstener();
                    Face2FaceProvider.this.addLinstener();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class LocLinstener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            String jingdu = "jingdu: " + location.getLongitude();
            String weidu = "weidu: " + location.getLatitude();
            Logger.i("面对面：", "坐标信息:" + jingdu + ";" + weidu);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE share the unavailable log, while
            // AVAILABLE and any other code fall to the available branch.
            switch (status) {//位置服务停止或暂时不可用
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Logger.i("面对面：", "位置提供者" + provider + "状态发生改变：不可用");
                    break;
                default:
                    Logger.i("面对面：", "位置提供者" + provider + "状态发生改变：可用");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.i("面对面：", "位置提供者" + provider + "状态发生改变：可用");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.i("面对面：", "位置提供者" + provider + "状态发生改变：不可用");
            // The message is posted rather than handled inline, so the remove and re-add run on
            // the handler's thread after this callback returns.
            lochandler.sendEmptyMessage(MSG_PROVIDER_RESET);
        }

    }
}
