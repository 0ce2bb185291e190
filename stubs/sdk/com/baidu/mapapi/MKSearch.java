// Stand-in for the Baidu Map SDK: searches through Android's Geocoder. A POI search looks up the
// keyword by name (in the city when one is given), a reverse geocode looks up the address of a
// point. The answer reaches the listener later, on the main thread.
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class MKSearch {
	/** The error number of a search that found nothing. */
	private static final int ERROR_NOT_FOUND = 100;
	/** The type of answer passed to onGetPoiResult: a list of places. */
	private static final int TYPE_POI_LIST = 11;
	private static final int MAX_POIS = 10;

	private Geocoder mGeocoder = null;
	private MKSearchListener mListener = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		if (mGeocoder == null) {
			mGeocoder = new Geocoder(manager.mContext);
		}
		mListener = listener;
		return true;
	}

	/** Returns -1 without an answer when the keyword is empty, 0 otherwise. */
	public int poiSearchInCity(String city, String key) {
		if (TextUtils.isEmpty(key)) {
			return -1;
		}
		if (TextUtils.isEmpty(city)) {
			mGeocoder.getFromLocationName(key, MAX_POIS, new PoiAnswer(mListener, null));
		} else {
			mGeocoder.getFromLocationName(city + key, MAX_POIS, new PoiAnswer(mListener, key));
		}
		return 0;
	}

	public int reverseGeocode(final GeoPoint pt) {
		final MKSearchListener listener = mListener;
		mGeocoder.getFromLocation(pt.getLatitudeE6() / 1E6, pt.getLongitudeE6() / 1E6, 1,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						final MKAddrInfo res = new MKAddrInfo();
						res.geoPt = pt;
						if (!addresses.isEmpty()) {
							Address address = addresses.get(0);
							res.strAddr = addressText(address);
							res.addressComponents.city = cityOf(address);
						}
						final int error = addresses.isEmpty() ? ERROR_NOT_FOUND : 0;
						mHandler.post(new Runnable() {
							public void run() {
								listener.onGetAddrResult(res, error);
							}
						});
					}

					@Override
					public void onError(String message) {
						onGeocode(Collections.<Address>emptyList());
					}
				});
		return 0;
	}

	/**
	 * Turns the places found into a POI result. When a search in a city finds none, the keyword
	 * alone (retryKey) is looked up, and the cities of what it finds make the answer.
	 */
	private class PoiAnswer implements Geocoder.GeocodeListener {
		private MKSearchListener mListener;
		private String mRetryKey;
		private boolean isCityList = false;

		PoiAnswer(MKSearchListener listener, String retryKey) {
			mListener = listener;
			mRetryKey = retryKey;
		}

		@Override
		public void onGeocode(List<Address> addresses) {
			final MKPoiResult res = new MKPoiResult();
			for (Address address : addresses) {
				if (!address.hasLatitude() || !address.hasLongitude()) {
					continue;
				}
				if (isCityList) {
					String city = cityOf(address);
					if (city != null) {
						res.addCity(city);
					}
				} else {
					MKPoiInfo poi = new MKPoiInfo();
					poi.name = address.getFeatureName() != null ? address.getFeatureName()
							: addressText(address);
					poi.address = addressText(address);
					poi.city = cityOf(address);
					poi.pt = new GeoPoint((int) (address.getLatitude() * 1E6),
							(int) (address.getLongitude() * 1E6));
					res.addPoi(poi);
				}
			}
			if (res.getCurrentNumPois() == 0 && mRetryKey != null) {
				PoiAnswer cities = new PoiAnswer(mListener, null);
				cities.isCityList = true;
				mGeocoder.getFromLocationName(mRetryKey, MAX_POIS, cities);
				return;
			}
			final int error = res.getCurrentNumPois() > 0 || res.getCityListNum() > 0 ? 0
					: ERROR_NOT_FOUND;
			final MKSearchListener listener = mListener;
			mHandler.post(new Runnable() {
				public void run() {
					listener.onGetPoiResult(res, TYPE_POI_LIST, error);
				}
			});
		}

		@Override
		public void onError(String message) {
			onGeocode(Collections.<Address>emptyList());
		}
	}

	/** The first address line, or the place name when there is none. */
	private static String addressText(Address address) {
		if (address.getMaxAddressLineIndex() >= 0) {
			return address.getAddressLine(0);
		}
		return address.getFeatureName();
	}

	private static String cityOf(Address address) {
		return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
	}
}
