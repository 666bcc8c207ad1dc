/*
 * Sets up an HTTP service for a caller that is both a Context and a LocationNameFetcher.Listener,
 * and registers itself as that service's result listener.
 */
package com.valtavel.hextools.Location;

import android.content.Context;

import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.HexHttpService;

import java.util.HashMap;

public class LocationNameFetcher implements HexHttpService.Listener {

    HexHttpService httpService;
    Context context;
    Listener listener;

    public LocationNameFetcher(final Listener listener){
        // The listener itself serves as the Context, so passing one that is not a Context throws
        // ClassCastException here.
        context = (Context) listener;
        this.listener = listener;
        httpService = new HexHttpService(context);
        httpService.setListener(this);
    }

    @Override
    public void onHttpResult(ColumnWiseResultHashMap data, int resultCode, int requestCode, String extraMsg) {

    }

    @Override
    public void onMultipleHttpResult(HashMap<String, ColumnWiseResultHashMap> listData, int resultCode, int requestCode, String extraMsg) {

    }

    /**
     * Callback for the caller, carrying the request and result codes along with the fetched
     * columns.
     */
    public interface Listener{
        void onLocationNameRecieved(int requestCode, int resultCode, ColumnWiseResultHashMap data);
    }
}
