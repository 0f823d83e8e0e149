/*
 * Static validation helpers that check strings against fixed patterns and check groups of
 * TextViews for empty or badly formed input. getInfo runs one ValidationType over the given views
 * and returns a ValidationInfo listing the views that failed. When asked, it also repaints the
 * views: every view is reset to a gray hint and black text, then the failing views are tinted with
 * errorColor. The one-shot watchers it attaches are kept in a shared static map, so each getInfo
 * call first detaches the watchers left by the previous call.
 */
package com.common.util;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ValidationManager {
    /**
     * ARGB value applied to both the hint and the text colour of invalid views; it is public and
     * mutable, so callers may replace it before calling getInfo.
     */
    public static int errorColor = 0xf7f4b7b7;
    private static final String logTag = ValidationManager.class.getSimpleName();
    private ValidationManager() {

    }
    public static enum ValidationType {
        HasText,
        ValidEmail
    }
    /*
     * textViewTextWatcherHashMap
     * Keeps references to all text views that have TextChangedListener registered
     *
     *
     * */
    private static HashMap<TextView, TextWatcher> textViewTextWatcherHashMap;
    /**
     * The map is created on first use, and the same map is shared by every getInfo call, which
     * lets a later call detach the watchers added by an earlier one.
     */
    public static HashMap<TextView, TextWatcher> getTextViewTextWatcherHashMap() {
        if (textViewTextWatcherHashMap == null) {
            textViewTextWatcherHashMap = new HashMap<TextView, TextWatcher>();
        }
        return textViewTextWatcherHashMap;
    }
    public static boolean isValidEmail(String str) {
        Pattern p = Pattern.compile("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static boolean isValidUserEmail(String str) {
        // Null and empty input are rejected before the regex runs, and addresses containing the
        // fixed domain substring are rejected even when they are well formed.
        if (str == null || str.isEmpty() || str.contains("@mobile.listings.example")) return false;
        return isValidEmail(str);
    }

    public static boolean isValidPhone(String str) {
        // Accepts ten digits with optional parentheses around the first three and an optional
        // space, dot or hyphen between groups, so both "(555) 123-4567" and "5551234567" pass.
        Pattern p = Pattern.compile("^(\\(?[0-9]{3}\\)?[ .-]?[0-9]{3}[ .-]?[0-9]{4})$");
        Matcher m = p.matcher(str);
        return m.find();
    }
    public static boolean isValidSearchTerm(String str) {
        // Accepts only letters, digits, commas, hyphens, apostrophes and whitespace, at least 3 characters
        Pattern p = Pattern.compile("^[A-Z0-9a-z\\,\\-\\'\\s]{3,}$");
        Matcher m = p.matcher(str);
        return m.find();
    }
    public static boolean isValidZip(String str) {
        // Exactly five digits are required, so a ZIP+4 form such as "12345-6789" fails.
        Pattern p = Pattern.compile("^[0-9]{5}$");
        Matcher m = p.matcher(str);
        return m.find();
    }
    public static boolean isValidCityState(String str) {
        // The input is trimmed first; a letters-and-spaces city, a comma, at most one space and a
        // two-letter code is required, as in "Springfield, IL".
        Pattern p = Pattern.compile("^([A-Za-z\\s]+),(\\s)?[A-Za-z]{2}$");
        Matcher m = p.matcher(str.trim());
        return m.find();
    }
    /**
     * Returns true only when splitting on commas gives exactly two parts that both parse as
     * doubles: "40.7, -74.0" gives true and "40.7" gives false; a parse failure or a null input
     * prints a stack trace and returns false.
     */
    public static boolean isLatLong(String str) {
        boolean isLatLong = false;
        try {
            String[] latlong = str.split(",");
            if (latlong.length == 2) {
                Double.parseDouble(latlong[0].trim());
                Double.parseDouble(latlong[1].trim());
                isLatLong = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isLatLong;
    }
    /**
     * Text made only of whitespace counts as having no text.
     */
    public static boolean hasText(TextView textView) {
        return (textView.getText() != null
                && textView.getText().toString().trim().length() > 0);
    }
    /**
     * Watchers from the previous call are cleared even when updateDisplay is false. When the
     * display is updated, resetting every view before tinting the failures removes old error
     * colours from views that now pass.
     */
    public static ValidationInfo getInfo(ValidationType validationType, boolean updateDisplay, TextView...  textViews) {
        clearTextChangeListeners();
        ValidationInfo validationInfo = new ValidationInfo(validationType);
        switch (validationType) {
            case HasText:
                validationInfo.setInvalidTextViews(getEmptyTextViews(textViews));
                break;
            case ValidEmail:
                validationInfo.setInvalidTextViews(getInvalidEmailTextViews(textViews));
                break;
        }
        if (updateDisplay) {
            resetTextViews(textViews); // Reset Validation Colors set previously
            attachTextChangeListeners(textViews); // Attach listeners to the passing input text views
            updateInvalidTextViews(validationInfo.getInvalidTextViews()); // Update invalid input text views with the error color
        }
        return validationInfo;
    }
    private static void clearTextChangeListeners() {
        for (Map.Entry<TextView, TextWatcher> entry : getTextViewTextWatcherHashMap().entrySet()) {
            entry.getKey().removeTextChangedListener(entry.getValue());
        }
        getTextViewTextWatcherHashMap().clear();
    }
    private static void attachTextChangeListeners(final TextView... textViews) {
        for (final TextView textView : textViews) {
            // Each watcher acts once: the first text change resets the view's colours and detaches
            // the watcher, so an error tint lasts only until the user edits that field.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    ValidationManager.resetTextViews(textView); // reset text view validation color when the input text view has text change
                    textView.removeTextChangedListener(this);
                    getTextViewTextWatcherHashMap().remove(textView);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            getTextViewTextWatcherHashMap().put(textView, textWatcher);
            textView.addTextChangedListener(textWatcher);
        }
    }
    private static ArrayList<TextView> getEmptyTextViews(TextView... textViews) {
        ArrayList<TextView> emptyTextViews = new ArrayList<TextView>();
        for (TextView t : textViews) {
            if (!hasText(t)) emptyTextViews.add(t);
        }
        return emptyTextViews;
    }
    private static ArrayList<TextView> getInvalidEmailTextViews(TextView... textViews) {
        ArrayList<TextView> invalidEmailTextViews = new ArrayList<TextView>();
        for (TextView t : textViews) {
            // A null text is treated as valid and skipped, while empty text fails the email regex
            // and is reported as invalid.
            if (!(t.getText() == null || isValidEmail(t.getText().toString()))) invalidEmailTextViews.add(t);
        }
        return invalidEmailTextViews;
    }
    public static void resetTextViews(TextView...textViews) {
        for (TextView t : textViews) {
            t.setHintTextColor(Color.GRAY);
            t.setTextColor(Color.BLACK);
        }
    }
    private static void updateInvalidTextViews(ArrayList<TextView> textViews) {
        for (TextView t : textViews) {
            t.setHintTextColor(errorColor);
            t.setTextColor(errorColor);
        }
    }
}
