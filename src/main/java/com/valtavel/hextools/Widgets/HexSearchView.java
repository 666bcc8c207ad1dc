/*
 * A search field with a clear button that is shown only while the field holds text and empties the
 * field when tapped. Each edit cancels any pending Timer and schedules a new one 200 ms ahead, so
 * only the last edit in a burst reaches the listener. That callback is posted to the UI thread of
 * the hosting Activity, where it updates query and notifies the listener.
 */
package com.valtavel.hextools.Widgets;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtavel.hextools.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A search field with a clear button, that reports
 * text changes to its listener after a short delay.
 * @see com.valtavel.hextools.R.layout#hex_searchview
 *
 */
public class HexSearchView extends ConstraintLayout {
    View view;
    Context context;
    EditText searchView;

    /**
     * Holds the last text delivered to the listener; it stays "" until a delay elapses with a
     * listener set, and is not updated while the listener is null.
     */
    public String query = "";

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    Listener listener;
    Timer timer;

    /**
     * It will call when the text in search is changed after sometime.
     */
    public interface Listener {

        void onTextChanged(String Query);
    }


    ImageButton cancelSearchBtn;

    /**
     * It will initialize the search and setup the appearance
     */
    public HexSearchView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // The timer callback casts this context to Activity to reach its UI thread, so the view
        // must be created with an Activity context.
        context = mContext;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.hex_searchview, this, true);
        searchView = findViewById(R.id.searchView);
        cancelSearchBtn = findViewById(R.id.cancelSearchBtn);
        cancelSearchBtn.setVisibility(GONE);
        cancelSearchBtn.setOnClickListener(view -> {
            searchView.setText("");
        });


        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    cancelSearchBtn.setVisibility(VISIBLE);
                } else {
                    cancelSearchBtn.setVisibility(GONE);
                }
                // Cancelling the previous Timer drops its pending task, so typing "abc" within 200
                // ms gives one callback with "abc" rather than three.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    // s is the text captured at the edit that scheduled this task,
                                    // not the field's text when the task runs.
                                    query = String.valueOf(s);
                                    listener.onTextChanged(String.valueOf(s));
                                }
                            }
                        });
                    }
                }, 200);
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

        });
    }
}
