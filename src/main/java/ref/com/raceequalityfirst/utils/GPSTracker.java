package ref.com.raceequalityfirst.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Extends Service but is built with a plain constructor. Once getLocation() has started it, the
 * listener keeps the fix current until stopUsingGPS().
 */
public class GPSTracker extends Service implements LocationListener {

    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;

    Location location = null;

    private final Context context;

    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * Returns the last known fix or null; any failure, including a missing permission, also yields
     * null and sets the shared error text.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Either fine or coarse permission is accepted; GPS updates need fine, so with coarse
            // alone only the network provider is asked.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Prefer GPS, fall back to the network provider
                if (isGPSEnabled && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // A fix held from an earlier call, which onLocationChanged keeps current, is
                    // reused and GPS is not queried again.
                    if (location == null) {
                        // Updates are requested at 10000 ms and 10 m; the listener stays until
                        // stopUsingGPS() and must be on a thread with a Looper.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
                // Runs only when GPS gave nothing, so a cached network fix never replaces a GPS
                // one.
                if (location == null && isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    }

                }
            }
        } catch (Exception ex) {
            // Records the message in shared state for callers to read after a null return.
            DataManager.error_message="Error code 105 :"+ex.getMessage();
            Log.d("err", "devlog location:" + ex);
        }
        return location;
    }

    /**
     * True when the GPS or the network provider is on.
     */
    public boolean checkProvider() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Offers the phone's location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Turn on location in the settings to share where you are.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Stops the updates that getLocation() started.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String Provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String Provider) {

    }

    @Override
    public void onProviderDisabled(String Provider) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
