// Stand-in for the Baidu Map SDK: the answer of a reverse geocode, the address of geoPt.
package com.baidu.mapapi;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
