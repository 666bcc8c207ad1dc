/*
 * Shows a titleless dialog with a transparent background that asks the user to confirm accepting
 * or rejecting a request, with the verb set by the "positive" extra. Tapping yes returns the
 * launching intent, with the remarks added, as a RESULT_OK result. Tapping no or touching outside
 * closes it without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.valtavel.ems.Approvals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavel.ems.R;
import com.valtavel.hextools.Widgets.HexTextView;

public class ApprovalActionDialog extends AppCompatActivity {


    HexTextView remarks;
    TextView yes,no,msg;
    boolean positive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // requestFeature must run before setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_approval_action_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setFinishOnTouchOutside(true);

        remarks=findViewById(R.id.remarksTxt);
        yes=findViewById(R.id.yes);
        no=findViewById(R.id.no);
        msg=findViewById(R.id.msg);
        // A missing extra defaults to true, so the dialog asks to accept.
        positive=getIntent().getBooleanExtra("positive",true);

        msg.setText("Are you sure you want to "+(positive?"accept":"reject")+" this request?");


        // The 200 ms delay lets the layout attach first, so the remarks field can take focus
        // before the keyboard is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openKeyboard(remarks.valuetxt,ApprovalActionDialog.this);

            }
        }, 200);




        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // When remarks.checkValid() fails, nothing happens and the dialog stays open.
                    if (remarks.checkValid()) {
                        // This reuses the caller's own intent, so every extra it sent, including
                        // "positive", comes back along with "remarks".
                        Intent returnIntent = getIntent();
                        returnIntent.putExtra("remarks", remarks.getValue());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




    }

    public static void openKeyboard(View v, Context con){
        // request focus on the input view
        v.requestFocus();

        InputMethodManager imm=(InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as not a direct user request, so the system may decline to show
        // the keyboard.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }


}
