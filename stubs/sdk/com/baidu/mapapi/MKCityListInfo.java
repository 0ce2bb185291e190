// Stand-in for the Baidu Map SDK: a city where a POI search found its keyword.
package com.baidu.mapapi;

public class MKCityListInfo {
	public String city;
}
