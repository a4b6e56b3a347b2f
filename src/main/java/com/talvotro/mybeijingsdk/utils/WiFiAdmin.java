/*
 * Wraps the system WifiManager to report the connected network's SSID and to scan for nearby
 * networks, through one lazily created shared instance.
 */
package com.talvotro.mybeijingsdk.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WiFiAdmin {
	private static WiFiAdmin wiFiAdmin;
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private List<ScanResult> mWifiList;

	public WiFiAdmin(Context context) {
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 获取当前wifi名称
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * The WifiManager comes from the first caller's context; contexts passed later are ignored.
	 */
	public static WiFiAdmin getInstance(Context context) {
		if (wiFiAdmin == null) {
			wiFiAdmin = new WiFiAdmin(context);
		}
		return wiFiAdmin;
	}

	public void startScan() {
		mWifiManager.startScan();
		// getScanResults returns the last completed scan, so the list may come from before the
		// startScan just issued.
		mWifiList = mWifiManager.getScanResults();
	}

	public List<ScanResult> getWifiList() {
		// 扫描更新列表，简单粗暴
		mWifiManager.startScan();
		mWifiList = mWifiManager.getScanResults();
		return mWifiList;
	}

	public boolean lookUpScanList() {
		// 扫描更新列表，简单粗暴
		mWifiManager.startScan();
		mWifiList = mWifiManager.getScanResults();
		if (mWifiList != null) {
			for (int i = 0; i < mWifiList.size(); i++) {
				// Scan results hold SSIDs without quotes, unlike WifiInfo.getSSID, so the bare
				// name is compared here.
				if (mWifiList.get(i).SSID.equals("-MyBeiJing-")) {
					return true;
				}
			}
		}
		return false;
	}

	public String getSSID() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		// Connection info is reread on each call so the SSID reflects the current network, with
		// "NULL" returned when there is none.
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getSSID();
	}

	public String getWifiInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
	}
}
