package com.pelneno.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 位置与本机 IP
 */
public class LocationService extends RuntimeExceptionServices {

	/**
	 * 最近一次的网络或 GPS 位置，没有时返回 null
	 */
	public static Location getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			return location;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 第一个非回环的 IPv4 地址，没有时返回 ""
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
