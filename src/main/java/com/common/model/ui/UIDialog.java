/*
 * Holds a dialog's title, a cancelable flag and an ordered list of UIDialogOption entries. Both
 * constructors start cancelable as true. addOption appends to whichever list is current, so a null
 * list passed to the second constructor makes addOption throw.
 */
package com.common.model.ui;

import java.io.Serializable;
import java.util.ArrayList;

public class UIDialog implements Serializable {
	private String title;
	private boolean cancelable;
	private ArrayList<UIDialogOption> options;
	
	public UIDialog() {
		options = new ArrayList<UIDialogOption>();
		this.cancelable = true;
	}
	
	/**
	 * Keeps the caller's list by reference, so later changes made through either reference are
	 * seen by both.
	 */
	public UIDialog(String title, ArrayList<UIDialogOption> options) {
		this.title = title;
		this.options = options;
		this.cancelable = true;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public ArrayList<UIDialogOption> getOptions() {
		return options;
	}
	
	public void setOptions(ArrayList<UIDialogOption> options) {
		this.options = options;
	}
	
	public void addOption(UIDialogOption option) {
		this.options.add(option);
	}
}
