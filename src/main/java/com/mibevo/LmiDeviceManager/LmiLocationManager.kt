/*
 * Tracks the device's latest location through a coarse, low-power provider and exposes its
 * coordinates. The constructor obtains the system LocationManager and creates an inner listener.
 * startUpdates registers that listener, which writes each fix into the shared location field read
 * by the three getters. stopUpdates unregisters the listener. Until a fix arrives, every getter
 * returns 0.0.
 */
package com.mibevo.LmiDeviceManager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.Log

class LmiLocationManager(context: Context) {
    companion object {
        private const val TAG = "LmiLocationManager"
    }

    /**
     * The application context is kept instead of the caller's, so no shorter-lived context such as
     * an activity stays referenced.
     */
    private val appContext:Context = context.applicationContext


    private val locationListener: LocationListener
    private val locationManager: LocationManager
    private var location: Location? = null

    fun startUpdates() {
        Log.d(TAG, "Starting location manager updates")
        // Without coarse permission nothing is registered, so the getters keep returning 0.0 or
        // whatever fix was stored before.
        if(appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)
        {
            Log.e(TAG, "No coarse permission")
            return
        }

        val criteria = Criteria()
        criteria.setAccuracy(Criteria.ACCURACY_COARSE)
        criteria.setAltitudeRequired(false)
        criteria.setBearingRequired(false)
        criteria.setCostAllowed(true)
        criteria.setPowerRequirement(Criteria.POWER_LOW)
        // The true flag limits the choice to enabled providers, so null means no matching provider
        // is currently on.
        val provider =
            locationManager.getBestProvider(criteria, true)

        if(provider == null) {
            Log.e(TAG, "No provider")
            return
        }

        Log.d(TAG, "Best provider: $provider")

        // A minimum time of 0 and distance of 0 request every update the provider sends. The null
        // Looper delivers callbacks on the calling thread's looper, so that thread needs one.
        locationManager.requestLocationUpdates(provider, 0, 0.0f, this.locationListener, null)
    }

    fun stopUpdates() {
        // The stored location is kept, so the getters go on returning the last fix.
        locationManager.removeUpdates(this.locationListener)
    }

    /**
     * A result of 0.0 also means no fix yet, so it cannot be told apart from a real zero
     * coordinate.
     */
    val latitude: Double
        get() =  if (location != null) location!!.getLatitude() else 0.0

    val longitude: Double
        get() = if(location != null) location!!.getLongitude() else 0.0

    val altitude: Double
        get() = if (location != null) location!!.getAltitude() else 0.0

    private inner class LocationListener : android.location.LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.d(TAG, "Location update: latitude = " + location.latitude + ", longitude = " + location.longitude + ", altitude = " + location.altitude);
            // This replaces the outer instance's field, which is the only source the getters read.
            this@LmiLocationManager.location = location;
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * The init block runs after appContext is assigned above, which getSystemService relies on.
     */
    init {
        Log.d(TAG,"Constructing location manager")
        locationListener = LocationListener()
        locationManager = appContext.getSystemService(Context.LOCATION_SERVICE)
                as LocationManager

        Log.d(TAG,"Finished constructing location manager")
    }

}
