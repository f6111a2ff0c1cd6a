package www.yolla.tr.OTPView;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Code entry: one field that takes up to six digits. When the sixth digit is typed, the listener's
 * onDataEntered is called.
 */
public class Pinview extends LinearLayout {

    private static final int PIN_LENGTH = 6;
    private final EditText editText;
    private PinViewEventListener mListener;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        editText.setGravity(Gravity.CENTER);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PIN_LENGTH && mListener != null) {
                    mListener.onDataEntered(Pinview.this, true);
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The digits entered so far; empty when none.
     */
    public String getValue() {
        return editText.getText().toString();
    }

    /**
     * Puts a code in the field as if typed; six digits call the listener's onDataEntered.
     */
    public void setValue(String value) {
        editText.setText(value);
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        mListener = listener;
    }

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }
}
