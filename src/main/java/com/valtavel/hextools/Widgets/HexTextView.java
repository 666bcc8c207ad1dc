package com.valtavel.hextools.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtavel.hextools.R;

/**
 * It is a custom {@link EditText}, customized for additional features
 * like validation check, setting label name and providing helpText.
 * @see com.valtavel.hextools.R.layout#hex_textview
 */
public class HexTextView extends ConstraintLayout {

    /*---- Components ----*/
    public EditText valuetxt;
    TextView astrix;
    ImageButton helpBtn;
    TextView label, limit;
    View view;
    ImageView empPhoto;
    /*---- Variables ----*/
    String labelname;
    public String edittextHint = "Enter Value";
    int ImeOption = -1;
    int wordLimit = -1;
    int inputType = 1;
    int AllowBlank;
    boolean multipleLines = false;
    boolean enabled = true;
    String helpText = "";
    /**
     * Read during field initialisation, before the constructor body runs; the value is never used
     * by setError, which reads the color again.
     */
    int errorcolor = getResources().getColor(R.color.Red);
    int labelcolor = getResources().getColor(R.color.Black);
    Context context;

    public HexTextView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        context = mContext;
        initView(attrs);
    }

    /**
     * makes the HexTextView to function
     * or non-functional
     *
     * @param enabled - if true makes the HexTextView to enable
     *                else disable it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        valuetxt.setEnabled(enabled);
        label.setTextColor(getResources().getColor(enabled ? R.color.Black : R.color.gray));
    }

    /**
     * returns the EditText of HexTextView,
     * which is used for all manipulations
     * related to EditText of HexTextView.
     */
    public View getFocusView() {
        return valuetxt;
    }

    /**
     * Sets the Text in HexTextView
     *
     * @param text - String that is to be set.
     */
    public void setText(String text) {
        valuetxt.setText(text);
    }

    private void initView(AttributeSet attributeSet) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.hex_textview, this, true);

        valuetxt = view.findViewById(R.id.value);
        // Gives each instance's EditText a different id from its container id, so several
        // HexTextViews in one layout do not share one child id.
        valuetxt.setId(view.getId() + valuetxt.getId());
        label = view.findViewById(R.id.label);
        astrix = view.findViewById(R.id.astrix);
        limit = view.findViewById(R.id.limit);
        helpBtn = view.findViewById(R.id.help);
        empPhoto = view.findViewById(R.id.empPhoto);

        view.setHapticFeedbackEnabled(true);
        empPhoto.setVisibility(GONE);
        TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.HexTextView, 0, 0);
        initAttributes(array);
        array.recycle();
        // 1 means blank input is accepted and the required marker is hidden; any other value shows
        // it.
        if (AllowBlank == 1) {
            astrix.setVisibility(GONE);
        } else {
            astrix.setVisibility(VISIBLE);
        }

        // Codes 0 to 3 pick text, capitalized text, number and decimal; any other value gives a
        // password field.
        if (inputType == 0) {//Text
            valuetxt.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == 1) {//Text Capitalize
            valuetxt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        } else if (inputType == 2) {//Numeric
            valuetxt.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == 3) {//Decimal
            valuetxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            valuetxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        setLabel(labelname);
        valuetxt.setHint(edittextHint);
        // -1 means no limit; otherwise the counter is shown and input is cut at wordLimit
        // characters, not words.
        if (wordLimit == -1) {
            limit.setVisibility(GONE);
        } else {
            limit.setVisibility(VISIBLE);
            limit.setText("0/" + wordLimit);
            valuetxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wordLimit)});
        }
        valuetxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs even when no limit is set, in which case the hidden counter reads like
                // "5/-1".
                limit.setText(s.length() + "/" + wordLimit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 0 moves focus to the next field and 1 closes the keyboard; other values keep the default
        // action.
        if (ImeOption == 0) {
            valuetxt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (ImeOption == 1) {
            valuetxt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        if (multipleLines) {
            valuetxt.setSingleLine(false);
        }

        // Forwards focus to the EditText as a click when the EditText itself cannot take focus.
        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!valuetxt.isFocusable()) {
                        valuetxt.callOnClick();

                    }
                }
            }
        });
        // getString returns null when the attribute is absent, so this keeps the length check
        // below from failing.
        if (helpText == null) {
            helpText = "";
        }
        if (helpText.length() == 0) {
            helpBtn.setVisibility(GONE);
        } else {
            helpBtn.setVisibility(VISIBLE);
            helpBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }


    public void setLabel(String Label) {
        label.setText(Label);
    }


    /**
     * Displays the error to the HexTextView when the text is
     * not valid and will perform a short haptic feedback
     *
     * @see #checkValid()
     */
    public void setError() {
        view.performHapticFeedback(HapticFeedbackConstants.REJECT, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        label.setTextColor(getResources().getColor(R.color.Red));
    }

    /**
     * Removes the error from HexTextView, that when the text is
     * valid with respect to {@link #checkValid()}
     */
    public void removeError() {
        // Restores the enabled or disabled label color rather than always black.
        label.setTextColor(getResources().getColor(enabled ? R.color.Black : R.color.gray));
    }


    /**
     * Sets whether an empty value is accepted by {@link #checkValid()}
     *
     * @param allow Allows Blank Text when true
     */
    public void setAllowBlank(boolean allow) {
        if (allow) {
            AllowBlank = 1;
        } else {
            AllowBlank = 0;
        }
        if (AllowBlank == 1) {
            astrix.setVisibility(GONE);
        } else {
            astrix.setVisibility(VISIBLE);
        }
    }

    /**
     * Set attributes based on Resource declaration.
     *
     * @param array TypedArray
     */
    private void initAttributes(TypedArray array) {
        try {
            labelname = array.getString(R.styleable.HexTextView_LabelName);
        } catch (Exception e) {
        }
        try {
            helpText = array.getString(R.styleable.HexTextView_HelpText);
        } catch (Exception e) {
        }
        try {
            String texthint = array.getString(R.styleable.HexTextView_HintText);
            // A missing HintText yields null, which throws here and is swallowed, keeping the
            // default hint.
            if (texthint.length() != 0)
                edittextHint = texthint;
        } catch (Exception e) {
        }
        try {
            AllowBlank = array.getInteger(R.styleable.HexTextView_AllowBlank, 0);
        } catch (Exception e) {
        }
        try {
            // Defaults to 0, so fields without the attribute get IME_ACTION_NEXT.
            ImeOption = array.getInteger(R.styleable.HexTextView_ImeOption, 0x0);
        } catch (Exception e) {
        }
        try {
            inputType = array.getInteger(R.styleable.HexTextView_InputType, 1);
        } catch (Exception e) {
        }
        try {
            wordLimit = array.getInteger(R.styleable.HexTextView_WordLimit, -1);

        } catch (Exception e) {
        }
        try {
            multipleLines = array.getBoolean(R.styleable.HexTextView_MultipleLines, false);
        } catch (Exception e) {
        }
    }

    /**
     * Gets the Entered Value in EditText
     *
     * @return - String typed in EditText
     */
    public String getValue() {

        // Surrounding whitespace is dropped, so input of only spaces counts as empty in
        // checkValid.
        return valuetxt.getText().toString().trim();

    }

    /**
     * checks whether blank values are allowed
     * checks whether the EditText is empty and marks the text valid or invalid
     * returns false if the EditText is empty and blank values are not allowed
     *
     * @see #setError()
     * @see #removeError()
     */
    public boolean checkValid() {
        // A blank-allowed field always passes and any earlier error mark is cleared.
        if (AllowBlank == 1) {
            removeError();
            return true;

        } else {

            if (getValue().length() == 0) {
                setError();
                return false;
            }
            removeError();
            return true;

        }
    }

}
