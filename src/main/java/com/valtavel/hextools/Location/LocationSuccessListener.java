/*
 * Handles a successful location Task for a HexLocationService and reports an HrLocation to that
 * service's listener. It reads and sets the service's locationRecieded flag, so within one
 * onSuccess call the listener gets at most one report. That report carries error code 5 for a mock
 * location when checking is on, error code 4 when handling throws, and otherwise the geocoded
 * location.
 */
package com.valtavel.hextools.Location;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.valtavel.hextools.Information.Information;

class LocationSuccessListener implements OnSuccessListener<Location> {

    final HexLocationService service;

    LocationSuccessListener(HexLocationService service){
        this.service = service;
    }

    @Override
    public void onSuccess(Location location) {
        final HrLocation hrLocation = new HrLocation();
        try{

            // A null location throws here or at getLatitude, and the catch below reports it.
            if (Information.getCheckMockLocation(service.context) && location.isFromMockProvider()){
                // Sets the flag before reporting, so the success branch below skips its own
                // report; the coordinates are still read and geocoded afterwards.
                service.locationRecieded = true;
                final HrLocation invalidLocation = new HrLocation();
                invalidLocation.setErrorCode(5);
                if (service.listener != null){
                    service.listener.onLocationRecieved(service.requestCode, invalidLocation);
                }
            }

            double lat = location.getLatitude();
            double lng = location.getLongitude();

            hrLocation.setLatLng(new LatLng(lat, lng), service.context);
            if (service.listener != null && !service.locationRecieded){
                service.locationRecieded = true;
                service.listener.onLocationRecieved(service.requestCode, hrLocation);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Reports error code 4 only if nothing has been sent yet in this call.
            if (service.listener != null && !service.locationRecieded){
                service.locationRecieded = true;
                final HrLocation errorLocation = new HrLocation();
                errorLocation.setErrorCode(4);
                if (service.listener != null){
                    service.listener.onLocationRecieved(service.requestCode, errorLocation);
                }
            }
        }
    }
}
