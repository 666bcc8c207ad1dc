/*
 * A labelled text-entry widget that inflates its own layout into this container, reads its XML
 * attributes once, and then keeps the label colour, the required-field asterisk, the length
 * counter and an optional listener in step with the inner EditText. Every edit passes through the
 * TextWatcher into ontTextChanged, which refreshes the counter and, unless callTextChange is off,
 * notifies the listener. Validation state lives in the label colour and the validationError flag,
 * which checkValid, setError and removeError read and change.
 */
package com.valtavel.ems.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Html;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtavel.ems.R;

@SuppressLint("NonConstantResourceId")
public class EmsTextView extends ConstraintLayout {
    /**
     * Filled from the LabelName attribute and shown once during init; setLabel changes the label
     * text without updating this field.
     */
    public String labelname;
    public EditText valuetxt;
    /**
     * Replaced only by a non-empty HintText attribute, so a missing or empty hint keeps this
     * default.
     */
    public String edittextHint = "Enter Value";
    public String helpText = "";
    TextView label, astrix, limit, suffix;
    ImageView empPhoto;
    ProgressBar progress;
    /**
     * 1 means an empty value passes checkValid and the asterisk is hidden; any other value,
     * including the default 0, marks the field as required.
     */
    int AllowBlank;
    /**
     * 0 selects IME_ACTION_NEXT and 1 selects IME_ACTION_DONE; -1 or any other value leaves the
     * layout's own IME setting untouched.
     */
    int ImeOption = -1;
    /**
     * -1 means no length filter and a hidden counter; any other value is the maximum length in
     * characters.
     */
    int wordLimit = -1;
    /**
     * Code interpreted by updateInputType; the default 1 gives text with sentence capitals.
     */
    int inputType = 1;
    boolean multipleLines = false;
    boolean enabled = true;
    /**
     * When false, text changes still refresh the counter but do not reach textChangeListener;
     * setText(String, boolean) toggles it for a single call.
     */
    boolean callTextChange = true;
    /**
     * Externally raised error that makes checkValid fail until removeError clears it, whatever the
     * field contains.
     */
    boolean validationError = false;
    View view;
    ImageButton helpBtn;
    Context context;
    LinearLayout bg;


    /**
     * Context is stored before initView runs because initView uses it for the inflater and the
     * theme attributes.
     */
    public EmsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * The label turns grey when disabled and black when enabled, which also overwrites a red error
     * colour.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        valuetxt.setEnabled(enabled);
        label.setTextColor(getResources().getColor(enabled ? R.color.Black : R.color.gray));
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public View getFocusView() {
        return valuetxt;
    }

    /**
     * TextWatcher callbacks fire synchronously inside setText, so swapping the flag around the
     * call silences or forces the listener for this change only, then restores the previous
     * setting.
     */
    public void setText(String value, boolean callCallBack) {
        boolean lastTextChangeState = callTextChange;
        callTextChange = callCallBack;
        setText(value);
        callTextChange = lastTextChangeState;
    }

    /**
     * value must not be null. Markers are matched case-insensitively: for example "abc<#lock>"
     * disables the field, strips the marker and shows "abc"; a value containing both markers ends
     * up enabled because unlock is applied second.
     */
    public void setText(String value) {
        if (value.toLowerCase().contains("<#Lock>".toLowerCase())) {
            setEnabled(false);
        }
        if (value.toLowerCase().contains("<#UnLock>".toLowerCase())) {
            setEnabled(true);
        }
        // A clear marker empties the field and discards any other text in value, but lock or
        // unlock markers in the same value have already taken effect.
        if (value.toLowerCase().contains("<#Clear>".toLowerCase())) {
            valuetxt.setText("");
            return;
        }
        // The clear marker needs no stripping here because its presence returns earlier.
        value = value.replaceAll("(?i)<#Lock>", "");
        value = value.replaceAll("(?i)<#UnLock>", "");
        valuetxt.setText(value);
        // Places the cursor after the last character, e.g. at index 3 for "abc".
        valuetxt.setSelection(valuetxt.getText().length());
    }

    public void setProgressing(boolean isProgressing) {
        progress.setVisibility(isProgressing ? VISIBLE : GONE);
    }

    public void setBGTint(int color) {
        bg.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true returns this widget itself, so view is the host, not
        // the layout's root child.
        view = inflater.inflate(R.layout.ems_textview, this, true);
        valuetxt = view.findViewById(R.id.value);
        bg = view.findViewById(R.id.bg);
        progress = view.findViewById(R.id.progress);
        // Gives the inner EditText an id derived from the host id, so two instances with different
        // ids do not share the same child id.
        valuetxt.setId(view.getId() + valuetxt.getId());
        label = view.findViewById(R.id.label);
        astrix = view.findViewById(R.id.astrix);
        limit = view.findViewById(R.id.limit);
        helpBtn = view.findViewById(R.id.help);
        empPhoto = view.findViewById(R.id.empPhoto);
        suffix = view.findViewById(R.id.suffix);
        view.setHapticFeedbackEnabled(true);
        // The photo, suffix and progress indicator start hidden; setSuffix and setProgressing
        // reveal the last two.
        empPhoto.setVisibility(GONE);
        suffix.setVisibility(GONE);
        progress.setVisibility(GONE);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Ems, 0, 0);
        initAttributes(typedArray);
        if (AllowBlank == 1)
            astrix.setVisibility(GONE);
        else
            astrix.setVisibility(VISIBLE);
        updateInputType();
        setLabel(labelname);
        valuetxt.setHint(edittextHint);
        // With a limit, the counter starts at "0/limit" and a LengthFilter caps how many
        // characters can be entered.
        if (wordLimit == -1) {
            limit.setVisibility(GONE);
        } else {
            limit.setVisibility(VISIBLE);
            limit.setText("0/" + wordLimit);
            valuetxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wordLimit)});
        }
        valuetxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, whether typed or set in code, goes through here.
                ontTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (ImeOption == 0)
            valuetxt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        else if (ImeOption == 1)
            valuetxt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Only the true case is applied here; otherwise the layout's single-line setting stays.
        if (multipleLines)
            valuetxt.setSingleLine(false);
        // When the host takes focus and the EditText cannot be focused, its click listener is
        // fired instead, so click-driven pickers still open.
        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!valuetxt.isFocusable())
                        valuetxt.callOnClick();
                }
            }
        });

        // getString yields null when the HelpText attribute is absent, so it is normalised before
        // the length check.
        if (helpText == null)
            helpText = "";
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

    /**
     * Unlike the attribute, which can only turn multi-line on, this switches single-line both
     * ways.
     */
    public void setMultipleLines(boolean flag) {
        this.multipleLines = flag;
        valuetxt.setSingleLine(!flag);
    }

    public void setHint(String text) {
        edittextHint = text;
        this.valuetxt.setHint(text);
    }

    public void updateInputType() {
        //0 text, 1 text with sentence caps, 2 number, 3 decimal, otherwise password
        if (inputType == 0) {
            valuetxt.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == 1) {
            valuetxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        } else if (inputType == 2) {
            valuetxt.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == 3) {
            valuetxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            valuetxt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Stores the code first because updateInputType reads the field, not a parameter.
     */
    public void setInputType(int inputType) {
        this.inputType = inputType;
        updateInputType();
    }

    public void setLabel(String labelname) {
        label.setText(labelname);
    }

    /**
     * Unlike setError, this sets the sticky flag, so the next checkValid fails even if the field
     * has text.
     */
    public void setValidationError() {
        validationError = true;
        setError();
    }

    /**
     * Vibrates with the reject pattern even when haptics are turned off system-wide, and paints
     * the label red; it does not set validationError.
     */
    public void setError() {
        view.performHapticFeedback(HapticFeedbackConstants.REJECT, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        label.setTextColor(getResources().getColor(R.color.Red));
    }

    public void ontTextChanged() {
        // The counter text is refreshed even when the counter is hidden; with no limit it reads
        // e.g. "5/-1" behind a GONE view.
        limit.setText(valuetxt.getText().length() + "/" + wordLimit);
        if (textChangeListener != null && callTextChange) {
            textChangeListener.onTextChanged();
        }
    }

    public void setSuffix(String text) {
        // The text is parsed as HTML, so markup such as tags is rendered rather than shown
        // literally.
        suffix.setText(Html.fromHtml(text));
        suffix.setVisibility(VISIBLE);
    }

    /**
     * Updates the counter and caps the input to the new limit, like the LengthFilter set at inflation.
     */
    public void setWordLimit(int WordLimit) {
        this.wordLimit = WordLimit;
        // Shows the counter even if it was hidden because no limit was set at inflation.
        limit.setVisibility(VISIBLE);
        valuetxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WordLimit)});
        // Refreshes the counter at once, e.g. "4/10" for four characters and a limit of 10, and
        // also notifies the listener if notifications are on.
        ontTextChanged();
    }

    public void removeError() {
        validationError = false;
        // Restores the same colour setEnabled would choose, so a disabled field returns to grey,
        // not black.
        label.setTextColor(getResources().getColor(enabled ? R.color.Black : R.color.gray));
    }

    public void setAllowBlank(boolean AllowBlank) {
        if (AllowBlank)
            this.AllowBlank = 1;
        else
            this.AllowBlank = 0;
        if (this.AllowBlank == 1)
            astrix.setVisibility(GONE);
        else
            astrix.setVisibility(VISIBLE);
    }

    // Indices into R.styleable.Ems
    private void initAttributes(TypedArray a) {
        // Each attribute is read in its own try block, so a failing read leaves only that field at
        // its default.
        try {
            labelname = a.getString(R.styleable.Ems_LabelName);
        } catch (Exception e) {
        }
        try {
            helpText = a.getString(R.styleable.Ems_HelpText);
        } catch (Exception e) {
        }
        try {
            String hint = a.getString(R.styleable.Ems_HintText);
            // A missing HintText makes hint null, and the resulting exception is swallowed,
            // keeping the default hint.
            if (hint.length() != 0)
                edittextHint = hint;
        } catch (Exception e) {
        }

        try {
            // Defaults mirror the field initialisers: required, no IME change, sentence text, no
            // length limit.
            AllowBlank = a.getInteger(R.styleable.Ems_AllowBlank, 0);
        } catch (Exception e) {
        }
        try {
            ImeOption = a.getInteger(R.styleable.Ems_ImeOption, -1);
        } catch (Exception e) {
        }
        try {
            inputType = a.getInteger(R.styleable.Ems_InputType, 1);
        } catch (Exception e) {
        }
        try {
            wordLimit = a.getInteger(R.styleable.Ems_WordLimit, -1);
        } catch (Exception e) {
        }
        try {
            multipleLines = a.getBoolean(R.styleable.Ems_MultipleLines, false);
        } catch (Exception e) {
        }
    }

    public String getValue() {
        // Leading and trailing whitespace is removed, so a value of only spaces counts as empty.
        return valuetxt.getText().toString().trim();
    }

    /**
     * Order matters: a raised validationError fails first; then blank-allowed fields pass; then
     * e.g. "  " trims to "" and fails with setError; any other value passes and clears the red
     * label.
     */
    public boolean checkValid() {
        if (validationError) return false;
        if (this.AllowBlank == 1) {
            removeError();
            return true;
        }
        if (getValue().length() == 0) {
            setError();
            return false;
        }
        removeError();
        return true;
    }

    /**
     * Stays null until setTextChangeListener is called, and ontTextChanged skips it while null.
     */
    TextChangeListener textChangeListener;

    public interface TextChangeListener {
        void onTextChanged();
    }
}
