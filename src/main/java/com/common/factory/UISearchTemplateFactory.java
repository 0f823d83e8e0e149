package com.common.factory;

import android.content.Context;

import com.common.model.ui.UISearchTemplate;

/**
 * The base class only holds the template. Its create methods return null here, and subclasses
 * build the concrete request objects.
 */
public class UISearchTemplateFactory {

	private UISearchTemplate mTemplate;
	
	public UISearchTemplateFactory() {

	}
	
	public UISearchTemplateFactory(UISearchTemplate template) {
		setTemplate(template);
	}
	
	public void setTemplate(UISearchTemplate template) {
		mTemplate = template;
	}
	
	public UISearchTemplate getTemplate() {
		return mTemplate;
	}
	
	/**
	 * At this level sortOption is ignored and the template is returned unchanged.
	 */
	public UISearchTemplate updateUISearchTemplateWithNewSortOption(int sortOption) {
		return mTemplate;
	}
	
	/**
	 * Create the request object to send to the server for searching
	 * @param context
	 * @return Request object. Subclasses will construct specific implementations of request object
	 */
	public Object createSearchRequest(Context context) {
		// Returns null unless a subclass overrides it, so callers must handle null.
		return null;
	}
	
	/**
	 * Create the request object to send to the server for searching pins objects.
	 * 
	 * @param context
	 */
	public Object createPinsSearchRequest(Context context) {
		return null;
	}
	
	/**
	 * Generates string representation of filters in UISearchTemplate for front end display
	 * @param context
	 */
	public String createFilterText(Context context) {
		return null;
	}

	/**
	 * Take search request and convert back into UISearchTemplate
	 * @param context
	 * @param searchRequestObject
	 */
	public UISearchTemplate createTemplateFromSearchRequest(Context context, Object searchRequestObject) {
		return null;
	}
	
}
