// Stand-in for the Baidu Map SDK: receives the answers of MKSearch on the main thread. An error of
// 0 means success.
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult res, int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetBusDetailResult(MKBusLineResult res, int error);

	void onGetPoiDetailSearchResult(int type, int error);

	void onGetRGCShareUrlResult(String url, int error);

	void onGetSuggestionResult(MKSuggestionResult res, int error);
}
