/*
 * Reports whether any network connection is up, through one shared instance created on the first
 * getInstance call. isConnectionAvailable scans every network the ConnectivityManager reports and,
 * if none is connected, checks the WiMAX network separately.
 */
package com.quaratix.jdf.helpers;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class CheckConnection {
	private boolean bAvailable;
	private NetworkInfo[] netInfo;
	private static CheckConnection checkConnection = null;
	private NetworkInfo mMobile;

	public static CheckConnection getInstance() {
		if (checkConnection == null) {
			checkConnection = new CheckConnection();

		}
		return checkConnection;
	}

	public boolean isConnectionAvailable(ConnectivityManager conman) {
		// Reset per call; the loop doesn't stop at the first connected network, and a null manager
		// or an exception before any connected network is found leaves the result false.
		bAvailable = false;
		if (conman != null) {
			try {
				netInfo = conman.getAllNetworkInfo();
				if (netInfo != null) {
					for (int i = 0; i < netInfo.length; i++) {
						if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							bAvailable = true;
						}
					}
				}
				if (!bAvailable) {
					mMobile = conman.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
					if ((mMobile == null) || !mMobile.isConnected()) {
						return bAvailable;
					} else {
						bAvailable = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bAvailable;
	}
}
