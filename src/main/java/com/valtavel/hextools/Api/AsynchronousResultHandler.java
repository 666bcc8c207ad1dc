package com.valtavel.hextools.Api;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts activities for a result and passes every result to every listener added so far.
 */
public class AsynchronousResultHandler {

    //fields
    ArrayList<Listener> listeners = new ArrayList<>();
    Activity activity;

    //ctor
    public AsynchronousResultHandler(Activity activity){
        this.activity=activity;
    }

    public void addIntentListener(Intent intent, int requestCode, Listener eventListener){
        // Listeners are never removed, so each call adds one more receiver for all later results;
        // listeners must filter on requestCode themselves.
        listeners.add(eventListener);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Must be called from the activity's own onActivityResult, since nothing here receives results
     * by itself.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface Listener{
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

}
