package www.yolla.tr.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a phone field grouped as a Turkish mobile number, "0 (5##) ### ## ##": the digits fill
 * the '#' places in order, grouping characters go in up to the last digit, and digits past eleven
 * are dropped. Text that already reads that way, such as the text of a MaskedEditText with that
 * mask, is left unchanged.
 */
public class PhoneNumberFormatter implements TextWatcher {

    private static final String PATTERN = "# (###) ### ## ##";
    private final EditText editText;
    private boolean isFormatting;

    public PhoneNumberFormatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder formatted = new StringBuilder();
        int d = 0;
        for (int i = 0; i < PATTERN.length() && d < digits.length(); i++) {
            formatted.append(PATTERN.charAt(i) == '#' ? digits.charAt(d++) : PATTERN.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            isFormatting = true;
            s.replace(0, s.length(), formatted);
            isFormatting = false;
            editText.setSelection(s.length());
        }
    }
}
