// Stand-in for the Baidu Map SDK: the parts of a reverse geocoded address that the app reads.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
