/*
 * Holds one serializable location result: an error code, optional coordinates and a display name.
 * setLatLng fills in the coordinates and reverse-geocodes them into a name, falling back to the
 * coordinate text. getCoordinates, getLatLng and getLocationUrl read the stored pair.
 */
package com.valtavel.hextools.Location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class HrLocation implements Serializable {
    //0:None, 1:Lack Of Permission, 2:Location Fetcher Failed, 3: Null location recieved, 4: Location name fetch failed, 5: Fake location
    int errorCode;
    /**
     * Stays "-1" until setLatLng assigns a name.
     */
    String locationName = "-1";
    /**
     * Boxed so that null means no coordinates have been set.
     */
    Double lat;
    Double lng;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Unboxing a null lat or lng throws, and the catch turns that into a null return.
     */
    public LatLng getLatLng(){
        try{
            return new LatLng(lat, lng);
        }catch (Exception e){
            return null;
        }
    }

    public String getLocationUrl(){
        String coords = getCoordinates();
        return HexLocationService.getLocationUrl(coords);
    }

    /**
     * Formats as "lat,lng" using Double's default text, or "-1" when either value is missing;
     * getLocationUrl passes that string on unchanged.
     */
    public String getCoordinates(){
        if (lat != null && lng != null){
            return lat + "," + lng;
        }else{
            return "-1";
        }
    }

    public void setLatLng(LatLng latLng, Context context){
        lat = latLng.latitude;
        lng = latLng.longitude;

        // getFromLocation runs on the calling thread and may block on the network. An empty result
        // list makes get(0) throw, and any failure sets the name to the coordinate text; a null
        // list leaves the name and error code unchanged.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;

        try{
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null){
                this.locationName = addresses.get(0).getAddressLine(0);
                errorCode = 0;
            }
        }catch (Exception e){
            e.printStackTrace();
            locationName = getCoordinates();
            errorCode = 0;
        }

    }
}
