/*
 * An edit text limited to PIN_LENGTH numeric characters by its input type and a length filter,
 * with a text watcher that hands the whole text to the registered listener whenever a change
 * leaves exactly that many characters.
 */
package com.bradalia.luna.commons.libextensions;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a numeric code of {@link #PIN_LENGTH} digits; the listener hears the code once the last digit is typed.
 */
public class PinEntryView extends AppCompatEditText {

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    public static final int PIN_LENGTH = 6;

    private OnPinEnteredListener listener;

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Runs after every edit, so deleting and retyping the sixth digit calls the listener
            // again; with no listener set, a full code is dropped.
            @Override public void afterTextChanged(Editable pin) {
                if (pin.length() == PIN_LENGTH && listener != null) {
                    listener.onPinEntered(pin.toString());
                }
            }
        });
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.listener = listener;
    }

    /**
     * Empty text also passes through the watcher, but length 0 never equals PIN_LENGTH, so no
     * callback fires.
     */
    public void clearText() {
        setText("");
    }
}
