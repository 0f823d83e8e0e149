/*
 * Collects the TextViews that failed one kind of check and turns them into a single English error
 * message. The list starts empty, which isValid reports as valid. Callers add to the list from
 * getInvalidTextViews or replace it with setInvalidTextViews.
 */
package com.common.util;

import android.widget.TextView;

import java.util.ArrayList;

public class ValidationInfo {
    private ArrayList<TextView> mInvalidTextViews;
    private ValidationManager.ValidationType mValidationType;

    /**
     * Defaults to required-field checking.
     */
    public ValidationInfo() {
        this(ValidationManager.ValidationType.HasText);
    }

    public ValidationInfo(ValidationManager.ValidationType validationType) {
        mValidationType = validationType;
        mInvalidTextViews = new ArrayList<TextView>();
    }

    public boolean isValid() {
        return (mInvalidTextViews.size() == 0);
    }

    public String getMessage() {
        String message = "";

        // Types other than ValidEmail and HasText yield "".
        switch (mValidationType) {
            case ValidEmail:
                message = getInvalidEmailMessage();
                break;
            case HasText:
                message = getEmptyMessage();
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * count is the index of the item just written. For n items, indexes below n-2 get a comma,
     * index n-2 gets " and ", and the last gets nothing; three items read "A, B and C".
     */
    private String getInvalidElementDivider(int count) {
        String message = "";
        if (count < mInvalidTextViews.size() - 2) {
            message += ", ";
        } else if (count < mInvalidTextViews.size() - 1) {
            message += " and ";
        }
        return message;
    }

    /**
     * Creates an empty field validation error message.
     * Example: "First Name is a required field."
     * Example: "First Name, Last Name and Phone are required fields."
     */
    private String getEmptyMessage() {
        String message = "";

        if (mInvalidTextViews.size() > 0) {
            if (mInvalidTextViews.size() == 1) {
                TextView tv = mInvalidTextViews.get(0);
                if ((tv != null) && (tv.getHint() != null)) {
                    message = tv.getHint().toString() + " is a required field.";
                }
            } else {
                int counter = 0;
                for (TextView tv : mInvalidTextViews) {
                    // A view with no hint is left out of the text but still advances counter.
                    if (tv.getHint() != null) {
                        message += tv.getHint().toString() + getInvalidElementDivider(counter);
                    }
                    counter++;
                }

                // Hints First Name and Last Name give "First Name and Last Name are required
                // fields."
                message += " are required fields.";
            }
        }

        return message;
    }

    /**
     * Creates an invalid email address error message.
     * Example: "The email address <address> is not valid."
     * Example: "The email addresses <address>, <address> and <address> are not valid."
     */
    private String getInvalidEmailMessage() {
        String message = "";

        if (mInvalidTextViews.size() > 0) {
            if (mInvalidTextViews.size() == 1) {
                TextView tv = mInvalidTextViews.get(0);
                if ((tv != null) && (tv.getText() != null)) {
                    message = "The email address " + tv.getText().toString() + " is not valid.";
                }
            } else {
                message = "The email addresses ";
                int counter = 0;
                for (TextView tv : mInvalidTextViews) {
                    if (tv.getText() != null) {
                        message += tv.getText().toString() + getInvalidElementDivider(counter);
                    }
                    counter++;
                }
                // Bad addresses X and Y give "The email addresses X and Y are not valid."
                message += " are not valid.";
            }
        }

        return message;
    }

    /**
     * Returns the list itself, so adding a view here makes isValid false.
     */
    public ArrayList<TextView> getInvalidTextViews() {
        return mInvalidTextViews;
    }

    public void setInvalidTextViews(ArrayList<TextView> invalidTextViews) {
        mInvalidTextViews = invalidTextViews;
    }
}
