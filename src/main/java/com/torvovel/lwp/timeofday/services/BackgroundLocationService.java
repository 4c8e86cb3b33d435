/*
 * Requests location fixes and rebroadcasts each one inside the app as a local broadcast with
 * action RECEIVE_LOCATION and a "location-key" Location extra, which LiveWallpaperService listens
 * for. onCreate fills the LocationRequest, checks once whether Play services is available, and
 * builds the GoogleApiClient. Each start command records the runningInBackground flag, holds a
 * partial wake lock and, unless an attempt is pending, calls the client's b(). onConnected, the
 * ConnectionCallbacks callback, then registers for updates with the prepared request. The
 * isConnecting flag is shared by these callbacks so that repeated start commands do not overlap
 * attempts, and onDestroy undoes the flag, client and wake lock.
 */
package com.torvovel.lwp.timeofday.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Background service for checking location and setting it for the live wallpaper refresh.
 */

public class BackgroundLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	private static final String TAG = BackgroundLocationService.class.getSimpleName();

	/**
	 * Set just before the client's b() call in onStartCommand and cleared by onCreate, onDestroy,
	 * onConnectionSuspended and onConnectionFailed; while it is set, further start commands skip
	 * the connection block.
	 */
	private boolean isConnecting;

	private GoogleApiClient googleApiClient;
	private LocationRequest locationRequest;

	private WakeLock wakeLock;

	/**
	 * Builds the Google API client with the location services API.
	 */
	synchronized private void buildGoogleApiClient() {

		googleApiClient = new GoogleApiClient.Builder(this)
				.a((GoogleApiClient.ConnectionCallbacks) this)
				.a((GoogleApiClient.OnConnectionFailedListener) this)
				.a(LocationServices.a)
				.b();
	}

	/**
	 * Builds only when the field is null, so there is one client per service until
	 * onConnectionSuspended or onDestroy nulls it.
	 */
	private void ensureGoogleApiClient() {

		if (googleApiClient == null)

			buildGoogleApiClient();
	}

	/**
	 * Captured once in onCreate; when false, onStartCommand still takes the wake lock but never
	 * touches the client, and onDestroy skips client teardown.
	 */
	private Boolean playServicesAvailable = false;

	@Override
	public final void onConnectionSuspended(int cause) {

		isConnecting = false;
		// The dropped client is disconnected, so it ends its updates instead of reconnecting on its
		// own, and the next onStartCommand builds a fresh one.
		googleApiClient.c();
		googleApiClient = null;
	}

	@Override
	public final void onLocationChanged(Location location) {
		
		// LocalBroadcastManager keeps this inside the app's process; the Location travels as a
		// Parcelable extra.
		Intent intent = new Intent("com.torvovel.lwp.timeofday.RECEIVE_LOCATION");
		intent.putExtra("location-key", location);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public final void onConnected(Bundle bundle) {

		// Below Lollipop updates are requested with no permission check; from Lollipop on, either
		// fine or coarse location is enough, and with neither nothing is requested and nothing
		// retries until onConnected runs again.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			LocationServices.b.a(googleApiClient, locationRequest, this);

		} else if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED
				) {
			LocationServices.b.a(googleApiClient, locationRequest, this);

		}
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult) {

		// Clearing the flag lets the next onStartCommand enter the connection block again.
		isConnecting = false;
		connectionResult.a();
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder has no members, so a bound client gets no handle on the service itself.
        return binder;
    }

    @Override
    public void onCreate() {
    	
        super.onCreate();

        isConnecting = false;
		locationRequest = LocationRequest.a();
		// priority 102 (balanced power accuracy), 5 minute interval, 2 minute fastest interval
		LocationRequest.b();
		locationRequest.b = 102;
		LocationRequest.a(300000L);
		locationRequest.c = 300000L;
		// Worked example: with c at 300000 and e false, d becomes 300000 / 6.0 = 50000, and the
		// assignments that follow replace it with 120000 and set e.
		if (!locationRequest.e) {
			locationRequest.d = (long) (locationRequest.c / 6.0);
		}
		LocationRequest.a(120000L);
		locationRequest.e = true;
		locationRequest.d = 120000L;

		playServicesAvailable = GooglePlayServicesUtil.a(this) == ConnectionResult.SUCCESS;
        
        ensureGoogleApiClient();
    }

    @Override
    public void onDestroy() {

        isConnecting = false;
		// Cleared here so LocationLoggerServiceManager does not restart the service at the next
		// boot after a normal stop.
		getSharedPreferences("com.torvovel.lwp.timeofday", MODE_PRIVATE).edit().putBoolean("runningInBackground", false).apply();

		// The client may already be null after onConnectionSuspended; nulling it here lets
		// ensureGoogleApiClient build a fresh one if the service is created again.
		if (playServicesAvailable && googleApiClient != null) {

			googleApiClient.a((GoogleApiClient.ConnectionCallbacks) this);
			googleApiClient.b(this);
			googleApiClient.c();
			googleApiClient = null;
		}


        if(wakeLock != null) {

        	wakeLock.release();
        	wakeLock = null;
        }
        
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	super.onStartCommand(intent, flags, startId);
    	// Read by LocationLoggerServiceManager at boot: the service starts again when it was running.
    	getSharedPreferences("com.torvovel.lwp.timeofday", MODE_PRIVATE).edit().putBoolean("runningInBackground", true).apply();
    	
    	// The lock is created once and reused; checking isHeld before acquire keeps its reference
    	// count at one, so the single release in onDestroy frees it.
    	if(wakeLock == null) {
	    	
        	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        	
	        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
    	}
    	
    	if(!wakeLock.isHeld())
    		wakeLock.acquire();
    	
        // Entered only when Play services is present, no attempt is pending and the client is null
        // or its d() is false; ensureGoogleApiClient fills a null client first.
        if (playServicesAvailable && (googleApiClient == null || !googleApiClient.d()) && !isConnecting) {

        	ensureGoogleApiClient();

			// && binds tighter than ||, so this reads !d() || (!e() && !isConnecting), and
			// isConnecting is already false inside the outer block.
			if (
					!googleApiClient.d() ||
					!googleApiClient.e() && !isConnecting) {

				isConnecting = true;
				googleApiClient.b();
			}
        }
    	
    	// After a kill the system recreates the service and calls this again with a null intent,
    	// which is harmless because the intent is never read.
    	return START_STICKY;
    }
    
    IBinder binder = new LocalBinder();
    
    public final class LocalBinder extends Binder {}
}
