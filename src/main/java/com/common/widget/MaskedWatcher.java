package com.common.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats typed text by a mask: each '#' takes the next typed digit, and every other mask
 * character is put in as the text reaches it, so "(###)###-####" turns "5551234567" into
 * "(555)123-4567". Digits past the mask are dropped.
 */
public class MaskedWatcher implements TextWatcher {
    private final String mask;
    private boolean formatting;

    public MaskedWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }

    /** The digits of text laid into the mask, up to the last digit typed. */
    public String format(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        StringBuilder result = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char c = mask.charAt(i);
            if (c == '#') {
                result.append(digits.charAt(next++));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
