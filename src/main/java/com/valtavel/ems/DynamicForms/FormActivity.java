/*
 * Builds a data-entry form from field rows returned by a database procedure, then checks, fills
 * and submits those fields through further procedure calls. onCreate reads a module ID and a row
 * of default values from the intent and calls loadFields. The reply reaches onMultipleDBResult,
 * which stores the field and form rows and calls inflateFields, and that creates one EmsTextView
 * per field row through applyFieldConfig. Each query goes through apiService with a request ID,
 * and OnDBResult switches on that ID to open a list picker, show a validation or submit message,
 * or create a procedure. The inputFields map, keyed by lowercased label, links the views to every
 * query builder.
 */
package com.valtavel.ems.DynamicForms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.R;
import com.valtavel.ems.Services.ApiService;
import com.valtavel.ems.Services.SqlObjectCreator;
import com.valtavel.ems.Widget.EmsTextView;
import com.valtavel.ems.Widget.GridListSelector;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.ResultColumn;
import com.valtavel.hextools.Api.SQLQueryResult;
import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.DateUtils.DateUtils;
import com.valtavel.hextools.Information.Information;
import com.valtavel.hextools.Widgets.HexAlertDialog;
import com.valtavel.hextools.Widgets.HexDatePicker;
import com.valtavel.hextools.Widgets.HexProgressDialog;
import com.valtavel.hextools.Widgets.HexTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own ApiService.Listener, so the replies to the queries it sends come back to
 * OnDBResult or onMultipleDBResult on this instance.
 */
public class FormActivity extends AppCompatActivity implements ApiService.Listener {

    /**
     * Starts as "-1", the same value onCreate treats as having no module.
     */
    String moduleID = "-1";

    LinearLayout mainLL;
    ImageButton backbtn;
    Button submit;
    TextView title;

    /**
     * Each request code comes from Information.getUniqueID. REQUEST_FIELDS tags the
     * form-definition load and is matched in onMultipleDBResult.
     */
    int REQUEST_FIELDS = Information.getUniqueID();

    /**
     * One-row module data handed in by getFormIntent. A column whose name equals a field's
     * LabelName pre-fills that field.
     */
    ColumnWiseResultHashMap defData;

    /**
     * Field rows, one per input, read for LabelName, DisplayName, InputType, Weight, SPG, SPV and
     * similar columns. Null until the REQUEST_FIELDS reply arrives.
     */
    ColumnWiseResultHashMap fieldsData;
    /**
     * One-row form data: DisplayName becomes the title and ModuleName is built into every
     * procedure name.
     */
    ColumnWiseResultHashMap formMasterData;

    HexProgressDialog progressDialog;

    ApiService apiService;

    /**
     * Maps each lowercased LabelName to its view, in field-row order. It stays null until
     * inflateFields runs, and onSubmitClick checks for that.
     */
    LinkedHashMap<String, EmsTextView> inputFields;

    /**
     * One timer is shared by the validation listeners of all fields, so a text change in any field
     * cancels whatever check is still pending.
     */
    Timer timer;

    /**
     * Used both to write picked dates into fields and to parse a field's text back to millis for
     * the picker, so date text must keep this pattern to round-trip.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");

    /**
     * These codes are compared against requestCode in onActivityResult or against queryID in the
     * database callbacks. CREATE_PROCEDURE tags every procedure-creation call.
     */
    int REQUEST_DATEPICKER = Information.getUniqueID();
    int REQUEST_TIMEPICKER = Information.getUniqueID();
    int REQUEST_SUBMIT = Information.getUniqueID();
    int REQUEST_SPG = Information.getUniqueID();
    int REQUEST_SPV = Information.getUniqueID();
    int CREATE_PROCEDURE = Information.getUniqueID();
    int REQUEST_LIST = Information.getUniqueID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        progressDialog = new HexProgressDialog(this);
        moduleID = getIntent().getStringExtra("ModuleID");
        defData = (ColumnWiseResultHashMap) getIntent().getSerializableExtra("defData");
        if (moduleID == null || moduleID.equalsIgnoreCase("-1")) {
            finish();
        }
        apiService = new ApiService(this, this);
        mainLL = findViewById(R.id.mainLL);
        title = findViewById(R.id.title);
        submit = findViewById(R.id.submit);
        backbtn = findViewById(R.id.backbtn);
        backbtn.setOnClickListener(view -> onBackPressed());
        // Runs after the views are found, because loadFields clears mainLL and sets the title
        // text.
        loadFields();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });
    }

    /**
     * Joins every field row's LabelName with commas and appends UserID, giving the submit
     * procedure's parameter names. For example, labels Name and Qty give "Name,Qty,UserID".
     * getSubmitQuery splits this string again, and createSubmitStoredProc passes it as the
     * parameter list of a new procedure.
     */
    public String getSubmitParams() {
        String postSubmitParams = "";
        for (int i = 0; i < fieldsData.getRowCount(); i++) {
            // A comma goes in only once something has already been added, so labels are separated
            // without a leading comma.
            if (!postSubmitParams.equalsIgnoreCase("")) {
                postSubmitParams = postSubmitParams + ",";
            }
            postSubmitParams = postSubmitParams + fieldsData.getColumnValue("LabelName", i);
        }
        postSubmitParams = postSubmitParams + ",UserID";
        return postSubmitParams;
    }


    /**
     * Does nothing until the fields are built. Otherwise it checks every field and sends the
     * submit query only if all of them pass.
     */
    public void onSubmitClick() {
        if (inputFields == null) return;
        boolean validateStatus = true;
        // The loop clears a flag instead of breaking, so checkValid runs on every field, not just
        // up to the first failure.
        for (int i = 0; i < fieldsData.getRowCount(); i++) {
            // Uses the lowercased key that applyFieldConfig stored.
            if (!inputFields.get(fieldsData.getColumnValue("LabelName", i).toLowerCase()).checkValid()) {
                validateStatus = false;
            }
        }
        if (validateStatus) {
            progressDialog.setMessage("Submitting...");
            progressDialog.show();
            String query = getSubmitQuery();
            // The reply arrives in OnDBResult under REQUEST_SUBMIT, which dismisses this progress
            // dialog.
            apiService.getApi().execSql(query, REQUEST_SUBMIT, "Submit", "Submit");
        }
    }

    /**
     * ModuleID is taken from row 0 of moduleData, and the whole map travels as defData so the form
     * can pre-fill from it.
     */
    public static Intent getFormIntent(Activity context, ColumnWiseResultHashMap moduleData) {
        Intent formActivity = new Intent(context, FormActivity.class);
        formActivity.putExtra("ModuleID", moduleData.getColumnValue("ModuleID", 0));
        formActivity.putExtra("defData", moduleData);
        return formActivity;
    }

    /**
     * Asks for the form definition for the current user and module. The reply comes to
     * onMultipleDBResult under REQUEST_FIELDS, with FormFields and FormData result sets. A failure
     * there offers a retry that calls this method again.
     */
    public void loadFields() {
        mainLL.removeAllViews();
        title.setText("Loading...");
        String query = SqlString.format("EmsMobile_Proc_DynamicForm_GetData @USerID='%s',@ModuleID='%s'", UserInformation.getUserID(getApplicationContext()), moduleID);
        apiService.getApi().execSql(query, REQUEST_FIELDS, "", "");
    }

    public void inflateFields() {
        // Runs only after formMasterData and fieldsData have been set by the REQUEST_FIELDS reply.
        title.setText(formMasterData.getColumnValue("DisplayName", 0));
        mainLL.removeAllViews();
        // Recreated on each build, so a reload drops the views of the previous layout.
        inputFields = new LinkedHashMap<>();
        LinearLayout currentLL = null;
        for (int i = 0; i < fieldsData.getRowCount(); i++) {
            // Weight is "start,weight". A first part of "1" begins a new horizontal row, any other
            // value joins the current row, and the first field always opens a row. For example,
            // Weights "1,2", "0,1", "1,1" give a row with fields 0 and 1 split two to one, then a
            // row holding field 2 alone.
            if (currentLL == null || fieldsData.getColumnValue("Weight", i).split(",")[0].equalsIgnoreCase("1")) {
                currentLL = new LinearLayout(this);
                currentLL.setOrientation(LinearLayout.HORIZONTAL);
                currentLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mainLL.addView(currentLL);
            }
            // Kept when Weight has no second part or that part is not a number. The catch covers
            // both the missing array index and the parse failure.
            float layoutWeight = 1.0f;
            try {
                layoutWeight = Float.parseFloat(fieldsData.getColumnValue("Weight", i).split(",")[1]);
            } catch (Exception ignored) {

            }
            View fieldElement = LayoutInflater.from(this).inflate(R.layout.form_textfield_view, null);
            // A width of 0 plus a weight makes the fields in a row share its width in proportion
            // to their weights.
            fieldElement.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, layoutWeight));
            EmsTextView emsTextView = fieldElement.findViewById(R.id.field);
            applyFieldConfig(emsTextView, fieldsData, i);
            currentLL.addView(fieldElement);
        }
    }

    /**
     * Sets up the view for row dataPosition and registers it in inputFields. It then wires the
     * behaviour chosen by InputType and, when the row has an SPV column, a delayed validation
     * query.
     */
    public void applyFieldConfig(EmsTextView textView, ColumnWiseResultHashMap fieldDetails, int dataPosition) {
        String labelName = fieldDetails.getColumnValue("LabelName", dataPosition);

        // Registration happens before any listener is attached, so the queries built later can
        // find this field and the others by lowercased name.
        inputFields.put(labelName.toLowerCase(), textView);

        textView.setLabel(fieldDetails.getColumnValue("DisplayName", dataPosition));

        // Only the exact string "1" turns AllowBlank and Enabled on.
        textView.setAllowBlank(fieldDetails.getColumnValue("AllowBlank", dataPosition).equals("1"));

        textView.setEnabled(fieldDetails.getColumnValue("Enabled", dataPosition).equals("1"));

        // In debug mode a hidden field stays visible but tinted. Otherwise GONE removes it from
        // layout. It still stays in inputFields, so it is still validated and submitted.
        if (fieldDetails.getColumnValue("Hidden", dataPosition) != null && fieldDetails.getColumnValue("Hidden", dataPosition).equalsIgnoreCase("1")) {
            if (UserInformation.getDebugMode(getApplicationContext())) {
                textView.setBGTint(getResources().getColor(R.color.quantum_yellow));
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        String inputType = fieldDetails.getColumnValue("InputType", dataPosition);
        int spvDelay = 0;

        // Only typed inputs get the 700 ms validation delay. Date, Time and List fields keep 0, so
        // their check is scheduled at once after a change.
        if (inputType.equalsIgnoreCase("Text") || inputType.equalsIgnoreCase("Number") || inputType.equalsIgnoreCase("Numeric")) {
            if (inputType.equalsIgnoreCase("Number")) {
                textView.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (inputType.equalsIgnoreCase("Numeric")) {
                // Numeric uses the phone keypad input class, while Number uses the plain number
                // class.
                textView.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (inputType.equalsIgnoreCase("Text")) {
                textView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                textView.setInputType(InputType.TYPE_NULL);
            }
            spvDelay = 700;
        }

        // "-1" in Suffix or WordLimit means no setting.
        if (fieldDetails.getColumnValue("Suffix", dataPosition) != null && !fieldDetails.getColumnValue("Suffix", dataPosition).equalsIgnoreCase("-1")) {
            textView.setSuffix(fieldDetails.getColumnValue("Suffix", dataPosition));
        }

        if (fieldDetails.getColumnValue("WordLimit", dataPosition) != null && !fieldDetails.getColumnValue("WordLimit", dataPosition).equalsIgnoreCase("-1")) {
            // A WordLimit that does not parse as an integer is skipped without error.
            try {
                int length = Integer.parseInt(fieldDetails.getColumnValue("WordLimit", dataPosition));
                textView.setWordLimit(length);
            }catch (Exception ignored){

            }
        }

        // Pre-fills from row 0 of defData when defData has a column named after this field's
        // label.
        if (defData.getColumn(labelName) != null) {
            textView.setText(defData.getColumnValue(labelName, 0));
        }

        if (inputType.equalsIgnoreCase("Date")) {
            // Making the text not focusable means a tap opens a picker instead of the keyboard.
            // The Time and List branches below do the same.
            textView.valuetxt.setFocusable(false);
            textView.valuetxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                    // When Values is "Lock", the field is set straight to the current date and no
                    // picker opens.
                    if (fieldDetails.getColumnValue("Values", dataPosition).equalsIgnoreCase("Lock")) {
                        inputFields.get(labelName.toLowerCase()).setText(dateFormat.format(new Date()));
                    } else {
                        Intent datepicker = new Intent(FormActivity.this, HexDatePicker.class);
                        // The label goes out with the picker and comes back in its result, so
                        // onActivityResult can find which field to fill.
                        datepicker.putExtra("label", labelName);
                        if (textView.getValue() != null && textView.getValue().length() != 0) {
                            try {
                                // If the existing text does not parse with dateFormat, no millis
                                // extra is sent. An empty field starts the picker at the current
                                // time.
                                datepicker.putExtra("millis", dateFormat.parse(textView.getValue()).getTime());
                            } catch (Exception ignored) {

                            }
                        } else {
                            datepicker.putExtra("millis", new Date().getTime());
                        }
                        startActivityForResult(datepicker, REQUEST_DATEPICKER);
                    }
                }
            });
        } else if (inputType.equalsIgnoreCase("Time")) {
            textView.valuetxt.setFocusable(false);
            textView.valuetxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                    Intent timepicker = new Intent(FormActivity.this, HexTimePicker.class);
                    timepicker.putExtra("label", labelName);
                    timepicker.putExtra("24Hr", true);
                    if (textView.getValue() != null && textView.getValue().length() != 0) {
                        try {
                            // Existing text is converted to minutes through
                            // DateUtils.stringTimeToMins. Text that fails to convert sends no
                            // starting value.
                            timepicker.putExtra("data", DateUtils.stringTimeToMins(textView.getValue()));
                        } catch (Exception ignored) {

                        }
                    }
                    startActivityForResult(timepicker, REQUEST_TIMEPICKER);
                }
            });
        } else if (inputType.equalsIgnoreCase("List")) {
            textView.valuetxt.setFocusable(false);
            textView.valuetxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                    // A list lookup runs only when the row has an SPG column. The field shows
                    // progress until OnDBResult clears it, and labelName rides with the query so
                    // the reply can find the field.
                    if (fieldDetails.getColumnValue("SPG", dataPosition) != null) {
                        textView.setProgressing(true);
                        // copyRowToBlank gives a one-row copy, which is why the query builders
                        // read row 0.
                        String spgQuery = getLabelSPGQuery(fieldDetails.copyRowToBlank(dataPosition));
                        apiService.getApi().execSql(spgQuery, REQUEST_SPG, labelName, "SPG");
                    }
                }
            });
        }

        if (fieldDetails.getColumnValue("SPV", dataPosition) != null) {
            int spvDelayFinal = spvDelay;
            textView.setTextChangeListener(new EmsTextView.TextChangeListener() {

                @Override
                public void onTextChanged() {
                    // Debounces validation. For example, with a 700 ms delay, three keystrokes 200
                    // ms apart cancel the first two schedules, and one check runs 700 ms after the
                    // last keystroke.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public boolean cancel() {
                            return super.cancel();
                        }

                        @Override
                        public void run() {
                            // A TimerTask runs on the Timer's own thread, so reading the view and
                            // sending the query are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A blank or whitespace-only value sends no validation query.
                                    if (textView.getValue().trim().equalsIgnoreCase("")) {
                                        return;
                                    }
                                    textView.setProgressing(true);
                                    String spvQuery = getLabelSPVQuery(fieldDetails.copyRowToBlank(dataPosition));
                                    apiService.getApi().execSql(spvQuery, REQUEST_SPV, labelName, "SPV");
                                }
                            });
                        }
                    }, spvDelayFinal);

                }

            });

        }
    }

    public String getLabelSPVProc(ColumnWiseResultHashMap labelDetails) {
        // For example, ModuleName Stock and LabelName Qty give
        // "EmsMobile_Proc_Stock_Qty_Validation ". The trailing space separates the name from the
        // parameters the query builders append.
        return "EmsMobile_Proc_" + formMasterData.getColumnValue("ModuleName", 0) + "_" + labelDetails.getColumnValue("LabelName", 0) + "_Validation ";
    }

    public String getLabelSPGProc(ColumnWiseResultHashMap labelDetails) {
        // Same pattern as the validation name, ending in _GetList, for the procedure that supplies
        // a List field's choices.
        return "EmsMobile_Proc_" + formMasterData.getColumnValue("ModuleName", 0) + "_" + labelDetails.getColumnValue("LabelName", 0) + "_GetList ";
    }

    // Doubles single quotes so a value cannot terminate its SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String getLabelSPGQuery(ColumnWiseResultHashMap labelDetails) {
        String spgProc = getLabelSPGProc(labelDetails);
        // A blank SPG yields the bare procedure name with no parameters.
        if (!labelDetails.getColumnValue("SPG", 0).trim().equalsIgnoreCase("")) {
            String[] spgFields = labelDetails.getColumnValue("SPG", 0).split(",");
            for (int i = 0; i < spgFields.length; i++) {
                String field = spgFields[i];
                // UserID is always the logged-in user's ID, not a field value. Any other name is
                // looked up in inputFields by its lowercased form.
                String value = field.equalsIgnoreCase("UserID") ? UserInformation.getUserID(getApplicationContext())
                        : inputFields.get(field.toLowerCase()).getValue();
                if (i != 0) {
                    spgProc = spgProc + ",";
                }
                spgProc = spgProc + "@" + field + "='" + escapeSql(value) + "'";
            }
        }
        return spgProc;
    }

    public String getSubmitProc() {
        String moduleName = formMasterData.getColumnValue("ModuleName", 0);
        // No underscore is added between the module name and MainForm. For example, Stock gives
        // "EmsMobile_Proc_StockMainForm_Button_Submit_Execute ".
        return "EmsMobile_Proc_" + moduleName + "MainForm_Button_Submit_Execute ";
    }

    /**
     * Builds the submit call by pairing each name from getSubmitParams with its value. Field
     * values come in field-row order, and the user ID comes last.
     */
    public String getSubmitQuery() {
        String submitParams = getSubmitParams();
        String submitProc = getSubmitProc();
        String[] submitFields = submitParams.split(",");
        for (int i = 0; i < submitFields.length; i++) {
            String field = submitFields[i];
            String value = field.equalsIgnoreCase("UserID") ? UserInformation.getUserID(getApplicationContext())
                    : inputFields.get(field.toLowerCase()).getValue();
            if (i != 0) {
                submitProc = submitProc + ",";
            }
            submitProc = submitProc + "@" + field + "='" + escapeSql(value) + "'";
        }
        return submitProc;
    }

    /**
     * Builds the validation call in the same way getLabelSPGQuery builds a list call, but from the
     * SPV column and the _Validation procedure name.
     */
    public String getLabelSPVQuery(ColumnWiseResultHashMap labelDetails) {
        String spvProc = getLabelSPVProc(labelDetails);
        if (!labelDetails.getColumnValue("SPV", 0).trim().equalsIgnoreCase("")) {
            String[] spvFields = labelDetails.getColumnValue("SPV", 0).split(",");
            for (int i = 0; i < spvFields.length; i++) {
                String field = spvFields[i];
                String value = field.equalsIgnoreCase("UserID") ? UserInformation.getUserID(getApplicationContext())
                        : inputFields.get(field.toLowerCase()).getValue();
                if (i != 0) {
                    spvProc = spvProc + ",";
                }
                spvProc = spvProc + "@" + field + "='" + escapeSql(value) + "'";
            }
        }
        return spvProc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancelled picker returns another result code and leaves the field as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_DATEPICKER) {
                String label = result.getStringExtra("label");
                // -1 is the default used when no millis extra came back, and then the field is
                // left unchanged.
                Long millis = result.getLongExtra("millis", -1);
                if (millis != -1) {
                    inputFields.get(label.toLowerCase()).setText(dateFormat.format(new Date(millis)));
                }
            } else if (requestCode == REQUEST_TIMEPICKER) {
                String label = result.getStringExtra("label");
                int mins = result.getIntExtra("data", -1);
                if (mins != -1) {
                    inputFields.get(label.toLowerCase()).setText(DateUtils.minsToTimeString(mins, false));
                    // The tag keeps the chosen minutes alongside the formatted time text.
                    inputFields.get(label.toLowerCase()).setTag(mins);
                }
            } else if (requestCode == REQUEST_LIST) {
                String label = result.getStringExtra("label");
                // ontTextChanged is called on the list field before the selected row's columns are
                // copied into matching fields with callTextChange false.
                inputFields.get(label.toLowerCase()).ontTextChanged();
                setDataToFields((ColumnWiseResultHashMap) result.getSerializableExtra("data"), false);
            }
        }
    }

    @Override
    public void OnDBResult(ColumnWiseResultHashMap dbResult, int queryID, SQLQueryResult queryResult, String labelname, String type) {
        // The label and type arguments are those passed to execSql when the query was sent, which
        // is how each branch finds its field.
        if (queryID == REQUEST_SPG) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is cleared whether the lookup succeeded or failed.
                    inputFields.get(labelname.toLowerCase()).setProgressing(false);
                }
            });
            if (queryResult.getErrorCode().get() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent gridList = new Intent(FormActivity.this, GridListSelector.class);
                        gridList.putExtra("data", dbResult);
                        gridList.putExtra("label", labelname);
                        // The caption uses the field's DisplayName. The list result returns under
                        // REQUEST_LIST with the same label.
                        gridList.putExtra("caption", "Select " + getLabelDetailsFromLabel(labelname).getColumnValue("DisplayName", 0));
                        startActivityForResult(gridList, REQUEST_LIST);
                    }
                });
            } else {
                // Only SQL error code 2812 leads to creating the procedure. Other failures only
                // stop the progress indicator.
                if (queryResult.getSqlErrorCode() == 2812) {
                    createSPGStoredProc(labelname);
                }
            }
        } else if (queryID == REQUEST_SUBMIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
            if (queryResult.getErrorCode().get() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog submitDialog = new HexAlertDialog().getBuilder(FormActivity.this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When getCommand is false, OK only closes the dialog and the form
                                // stays open for changes.
                                if (dbResult.getCommand()) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }).create();
                        // This default text is shown when the result carries no message.
                        submitDialog.setMessage(dbResult.getMsg("Type Msg in proc!"));
                        submitDialog.show();
                    }
                });
            } else {
                if (queryResult.getSqlErrorCode() == 2812) {
                    createSubmitStoredProc();
                }
            }
        } else if (queryID == REQUEST_SPV) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inputFields.get(labelname.toLowerCase()).setProgressing(false);
                }
            });
            if (queryResult.getErrorCode().get() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing validation clears the field's error and copies any returned
                        // columns into matching fields. Failing marks the field and shows the
                        // returned message.
                        if (dbResult.getCommand()) {
                            inputFields.get(labelname.toLowerCase()).removeError();
                            setDataToFields(dbResult, false);
                        } else {
                            inputFields.get(labelname.toLowerCase()).setValidationError();
                            AlertDialog validationDialog = new HexAlertDialog().getBuilder(FormActivity.this).setPositiveButton("OK", null).create();
                            validationDialog.setMessage(dbResult.getMsg("Type Msg in validation!"));
                            validationDialog.show();
                        }
                    }
                });
            } else {
                // Any failed validation query marks the field with an error. Code 2812 also
                // triggers creation of the validation procedure.
                runOnUiThread(() -> inputFields.get(labelname.toLowerCase()).setError());
                if (queryResult.getSqlErrorCode() == 2812) {
                    createSPVStoredProc(labelname);
                }
            }
        } else if (queryID == CREATE_PROCEDURE) {
            // For creation calls, type holds the procedure name passed by the create methods, so
            // the message names the procedure that was made.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog warningDialog = new HexAlertDialog().getBuilder(FormActivity.this).setPositiveButton("OK", null).create();
                    warningDialog.setMessage(type + " created, kindly write logic");
                    warningDialog.show();
                }
            });
        }
    }

    /**
     * Copies row 0 of each result column into the field with the same name, ignoring case, and
     * skips columns with no matching field. For example, columns Rate and Unit with only a rate
     * field set just Rate.
     */
    public void setDataToFields(ColumnWiseResultHashMap dbResult, Boolean callTextChange) {
        for (ResultColumn resultColumn : dbResult.getValues()) {
            if (inputFields.get(resultColumn.getColumnID().toLowerCase()) != null) {
                inputFields.get(resultColumn.getColumnID().toLowerCase()).setText(resultColumn.getValues().get(0), callTextChange);
            }
        }
    }

    /**
     * Matches LabelName ignoring case and returns that row as a one-row copy. It returns null when
     * no row matches.
     */
    public ColumnWiseResultHashMap getLabelDetailsFromLabel(String label) {
        for (int i = 0; i < fieldsData.getRowCount(); i++) {
            if (fieldsData.getColumnValue("LabelName", i).equalsIgnoreCase(label)) {
                return fieldsData.copyRowToBlank(i);
            }
        }
        return null;
    }

    /**
     * Builds a creation query from the GetList name and the SPG name list through
     * SqlObjectCreator, and tags it CREATE_PROCEDURE with the procedure name as type.
     */
    public void createSPGStoredProc(String label) {
        ColumnWiseResultHashMap labeldetails = getLabelDetailsFromLabel(label);
        if (labeldetails != null) {
            String labelSPG = getLabelSPGProc(labeldetails);
            String query = SqlObjectCreator.getCreateProcQuery(labelSPG, labeldetails.getColumnValue("SPG", 0));
            apiService.getApi().execSql(query, CREATE_PROCEDURE, label, labelSPG, false, true);
        }
    }

    /**
     * The parameter list is the same one getSubmitQuery fills, so the created procedure's
     * parameters match the submit call.
     */
    public void createSubmitStoredProc() {
        String submitProc = getSubmitProc();
        String query = SqlObjectCreator.getCreateProcQuery(submitProc, getSubmitParams());
        apiService.getApi().execSql(query, CREATE_PROCEDURE, "", submitProc, false, true);
    }

    /**
     * Same as createSPGStoredProc, but for the _Validation procedure and the SPV name list.
     */
    public void createSPVStoredProc(String label) {
        ColumnWiseResultHashMap labeldetails = getLabelDetailsFromLabel(label);
        if (labeldetails != null) {
            String labelSPV = getLabelSPVProc(labeldetails);
            String query = SqlObjectCreator.getCreateProcQuery(labelSPV, labeldetails.getColumnValue("SPV", 0));
            apiService.getApi().execSql(query, CREATE_PROCEDURE, label, labelSPV, false, true);
        }
    }

    @Override
    public void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> dbResult, int queryID, SQLQueryResult queryResult, String labelname, String type) {
        // The form-definition reply must hold the FormFields and FormData result sets. The views
        // are built on the UI thread.
        if (queryID == REQUEST_FIELDS) {
            if (queryResult.getErrorCode().get() == 0) {
                fieldsData = dbResult.get("FormFields");
                formMasterData = dbResult.get("FormData");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inflateFields();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Retry runs loadFields again. Cancel closes the activity.
                        new HexAlertDialog().getBuilder(FormActivity.this).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadFields();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setMessage("An error occured, Kindly retry!").show();
                    }
                });
            }
        } else {
            // Other multi-set replies are passed on to OnDBResult with only the EmsMobile set, and
            // only when the map holds more than one set. A map holding EmsMobile alone is not
            // passed on.
            if (dbResult != null && dbResult.get("EmsMobile") != null && dbResult.size() > 1) {
                OnDBResult(dbResult.get("EmsMobile"), queryID, queryResult, labelname, type);
            }
        }
    }
}
