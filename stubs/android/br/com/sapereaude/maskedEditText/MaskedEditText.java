// Stand-in for br.com.sapereaude.maskedEditText.MaskedEditText, written for this project; not the
// real library. An EditText that keeps its text in the layout's mask (app:mask): each '#' takes a
// typed digit, every other mask character is literal and is put in by the view.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {

    private final String mask;
    private String oldText = "";
    private int editStart, editBefore, editCount;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int maskAttr = context.getResources().getIdentifier("mask", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{maskAttr});
        mask = a.getString(0);
        a.recycle();
        if (mask != null) {
            addTextChangedListener(new MaskWatcher());
        }
    }

    private class MaskWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            oldText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            editStart = start;
            editBefore = before;
            editCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (fitsMask(text)) {
                return;
            }
            // Digits standing in the mask's slots before the edit, digits typed in it, then the
            // slot digits after it. Deleting only literals deletes the digit before them.
            StringBuilder raw = new StringBuilder();
            int caretDigits;
            if (fitsMask(oldText)) {
                raw.append(slotDigits(oldText, 0, editStart));
                if (editCount == 0 && editBefore > 0 && raw.length() > 0
                        && slotDigits(oldText, editStart, editStart + editBefore).isEmpty()) {
                    raw.setLength(raw.length() - 1);
                }
                raw.append(digitsOf(text.substring(editStart, Math.min(editStart + editCount, text.length()))));
                caretDigits = raw.length();
                raw.append(slotDigits(oldText, editStart + editBefore, oldText.length()));
            } else {
                raw.append(digitsOf(text));
                caretDigits = raw.length();
            }

            // The new text fits the mask, so the change this makes comes back here and is kept.
            String formatted = format(raw.toString());
            s.replace(0, s.length(), formatted);
            setSelection(positionAfterDigits(caretDigits, s.length()));
        }
    }

    /** Text that is a beginning of the mask: digits in its '#' slots, its literals elsewhere. */
    private boolean fitsMask(String text) {
        if (text.length() > mask.length()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#' ? !Character.isDigit(text.charAt(i)) : text.charAt(i) != m) {
                return false;
            }
        }
        return true;
    }

    private String slotDigits(String text, int from, int to) {
        StringBuilder digits = new StringBuilder();
        for (int i = from; i < to && i < text.length(); i++) {
            if (mask.charAt(i) == '#') {
                digits.append(text.charAt(i));
            }
        }
        return digits.toString();
    }

    private String digitsOf(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /** Fills the '#' slots in order; literals are put in up to the last digit. */
    private String format(String raw) {
        StringBuilder out = new StringBuilder();
        int r = 0;
        for (int i = 0; i < mask.length() && r < raw.length(); i++) {
            out.append(mask.charAt(i) == '#' ? raw.charAt(r++) : mask.charAt(i));
        }
        return out.toString();
    }

    private int positionAfterDigits(int digits, int length) {
        if (digits == 0) {
            return 0;
        }
        int seen = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '#' && ++seen == digits) {
                return Math.min(i + 1, length);
            }
        }
        return length;
    }
}
