package com.valtavel.hextools.Api;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Starts activities for a result and passes each result once to the listener added for its request code.
 */
public class AsynchronousResultHandler {

    //fields
    HashMap<Integer, Listener> listeners = new HashMap<>();
    Activity activity;

    //ctor
    public AsynchronousResultHandler(Activity activity){
        this.activity=activity;
    }

    public void addIntentListener(Intent intent, int requestCode, Listener eventListener){
        listeners.put(requestCode, eventListener);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Must be called from the activity's own onActivityResult, since nothing here receives results
     * by itself.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        Listener listener = listeners.remove(requestCode);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface Listener{
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

}
