/*
 * Turns connectivity broadcasts into an unlock-view event. A connected, available Wi-Fi or mobile
 * network sends "true" under UPDATE_UNLOCK_VIEW through AEvent. Any network that is not both
 * connected and available sends "false", while a connected network of another type sends nothing.
 * Wi-Fi on/off broadcasts are only logged.
 */
package com.elbefen.imstarrtc.helper;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elbefen.imstarrtc.utils.AEvent;

/**
 * 描述：网络监听广播
 */

public class NetWorkChangReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 这个监听wifi的打开与关闭，与wifi的连接无关
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Log.e("TAG", "wifiState:" + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0));
        }
        // 这个监听网络连接的设置，包括wifi和移动数据的打开和关闭。
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // A connectivity broadcast without this network extra does nothing.
            NetworkInfo mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (mNetworkInfo != null) {
                if (NetworkInfo.State.CONNECTED == mNetworkInfo.getState() && mNetworkInfo.isAvailable()) {
                    if((mNetworkInfo.getType() == TYPE_WIFI)||(mNetworkInfo.getType() == TYPE_MOBILE)){
                        Log.i("TAG",  getConnectionType(mNetworkInfo.getType()) + "连上");
                        AEvent.notifyListener("UPDATE_UNLOCK_VIEW" ,false, "true");
                    }
                } else {
                    // For types other than Wi-Fi and mobile, getConnectionType returns an empty
                    // label, so the log then shows only the disconnect suffix.
                    Log.i("TAG", getConnectionType(mNetworkInfo.getType()) + "断开");
                    AEvent.notifyListener("UPDATE_UNLOCK_VIEW" ,false, "false");
                }
            }
        }
    }

    /**
     * 获取网络类型
     */
    private String getConnectionType(int type) {
        // Any type other than mobile or Wi-Fi returns the empty string.
        String connType = "";
        if (type == TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }
}
