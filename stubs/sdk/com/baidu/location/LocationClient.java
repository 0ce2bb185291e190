// Stand-in for the Baidu Location SDK: each start() reports, later on the main thread, the last
// known fix of Android's LocationManager and, when the address is asked for, its city from
// Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private Context mContext;
	private Geocoder mGeocoder;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private BDLocationListener mListener = null;
	private BDNotifyListener mNotify = null;
	private LocationClientOption mOption = new LocationClientOption();
	private boolean isStarted = false;

	public LocationClient(Context context) {
		mContext = context;
		mGeocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListener = listener;
	}

	/** Kept only: the stand-in never warns about a place. */
	public void registerNotify(BDNotifyListener notify) {
		mNotify = notify;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/** Asks for one fix; it is reported after start returns. */
	public void start() {
		// One report per start whatever the scan span, whereas the SDK keeps reporting at each
		// span of 1000 ms or more.
		isStarted = true;
		final Location fix = lastKnownFix();
		if (fix == null) {
			report(null);
		} else if (!"all".equals(mOption.mAddrType)) {
			// The coordinates are Android's as they come, since setCoorType has no effect here;
			// the SDK converts each fix into the coordinate system that option names.
			report(new BDLocation(fix.getLatitude(), fix.getLongitude(), null));
		} else {
			mGeocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1,
					new Geocoder.GeocodeListener() {
						@Override
						public void onGeocode(List<Address> addresses) {
							String city = null;
							if (!addresses.isEmpty()) {
								Address address = addresses.get(0);
								city = address.getLocality() != null ? address.getLocality()
										: address.getAdminArea();
							}
							report(new BDLocation(fix.getLatitude(), fix.getLongitude(), city));
						}

						@Override
						public void onError(String message) {
							report(new BDLocation(fix.getLatitude(), fix.getLongitude(), null));
						}
					});
		}
	}

	/** Drops the reports not yet delivered. */
	public void stop() {
		isStarted = false;
	}

	private void report(final BDLocation location) {
		mHandler.post(new Runnable() {
			public void run() {
				if (isStarted && mListener != null) {
					mListener.onReceiveLocation(location);
				}
			}
		});
	}

	/** The last known fix of the first of the GPS, network and passive providers that has one. */
	private Location lastKnownFix() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : PROVIDERS) {
				Location fix = lm.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return null;
	}
}
