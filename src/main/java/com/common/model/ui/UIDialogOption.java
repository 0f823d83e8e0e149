package com.common.model.ui;

import java.io.Serializable;

/**
 * One choice of a UIDialog: its label, and the local broadcast action sent when it is picked.
 */
public class UIDialogOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label;
    private String intentName;

    public UIDialogOption(String label, String intentName) {
        this.label = label;
        this.intentName = intentName;
    }

    public String getLabel() {
        return label;
    }

    public String getIntentName() {
        return intentName;
    }
}
