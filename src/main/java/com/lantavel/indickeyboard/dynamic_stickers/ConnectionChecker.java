/*
 * Reports whether the mobile or Wi-Fi network is connected or connecting, using the platform
 * ConnectivityManager. A missing service, or neither network up, gives false.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionChecker {

	@SuppressLint("NewApi")
	public static boolean isConnected(Context context){
		try{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// Either network is enough, and connecting counts as up, so a link that is still
				// being set up returns true.
				if (mobNetInfo != null && mobNetInfo.isConnectedOrConnecting()) {
					return true;
				}else if (wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting()) {
					return true;
				} else {
					return false;
				}
			}else{
				return false;
			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// This is reached only when the check above throws; the plain false returns show no toast.
		Toast.makeText(context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
		return false;
	}
	

}
