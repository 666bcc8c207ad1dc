package com.valtavel.hextools.Location;

import android.content.Context;

import com.google.android.gms.location.LocationServices;

/**
 * Asks the fused location client for the last known location; the answer (or an HrLocation
 * carrying an error code) goes to the listener with the request code of the call.
 */
public class HexLocationService {

    Context context;
    Listener listener;
    int requestCode;
    // Set once the listener has had its answer for the current request.
    boolean locationRecieded;

    public interface Listener {
        void onLocationRecieved(int requestCode, HrLocation location);
    }

    public HexLocationService(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static String getLocationUrl(String coords) {
        return "https://maps.google.com/?q=" + coords;
    }

    public void getLocation(int requestCode) {
        this.requestCode = requestCode;
        locationRecieded = false;
        try {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnSuccessListener(new LocationSuccessListener(this))
                    .addOnFailureListener(e -> sendError(2));
        } catch (SecurityException e) {
            sendError(1);
        }
    }

    // Hands the listener an HrLocation holding only the error code (see HrLocation).
    void sendError(int errorCode) {
        if (listener != null && !locationRecieded) {
            locationRecieded = true;
            HrLocation location = new HrLocation();
            location.setErrorCode(errorCode);
            listener.onLocationRecieved(requestCode, location);
        }
    }
}
