/*
 * Builds the lead as a URL-encoded POST body: each value is paired with the field name at the same
 * position, the site name is added, and the whole is encoded as UTF-8. Nothing is cached and no
 * extra headers are sent. Completion is announced by an empty broadcast under the class's own
 * name.
 */
package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;
import android.content.Intent;

import com.ellevio.rentals3.util.RentalsServerUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts the check-availability form to the lead server. The request holds the form's values in
 * the order RentService.sendMessage is given them: first name, last name, listing id, message,
 * e-mail, phone, move-in date, beds index and endeca id.
 */
public class RentalsCheckAvailabilityOperation extends RentalsBaseOperation {
    /**
     * Field names by position in params: the value at index n goes under FIELDS[n].
     */
    private static final String[] FIELDS = {"first_name", "last_name", "listing_id", "message", "email", "phone", "move_date", "beds", "endeca_id"};
    private Object[] params;

    public RentalsCheckAvailabilityOperation(Context context) {
        super(context);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Object getRequest() {
        return params;
    }

    @Override
    public void setRequest(Object request) {
        params = (Object[]) request;
    }

    @Override
    public String getUrlRequest() {
        return RentalsServerUrls.LEAD_SERVICE_URL;
    }

    @Override
    public String getRequestBody() {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // Stops at the shorter of the two arrays. Extra params are dropped, and missing ones leave
        // their fields out. Example: five params fill first_name through email and send no phone,
        // move_date, beds or endeca_id.
        for (int i = 0; i < FIELDS.length && i < params.length; i++) {
            // A null value becomes an empty string, not "null".
            form.add(new BasicNameValuePair(FIELDS[i], params[i] == null ? "" : String.valueOf(params[i])));
        }
        // Always appended last, whatever params held.
        form.add(new BasicNameValuePair("website", RentalsServerUrls.LEAD_WEBSITE));
        return URLEncodedUtils.format(form, "UTF-8");
    }

    @Override
    public METHOD_TYPE getRequestMethod() {
        return METHOD_TYPE.POST;
    }

    @Override
    public Map<String, String> getRequestMessageHeaders() {
        return null;
    }

    @Override
    public String getRequestContentType() {
        return "application/x-www-form-urlencoded";
    }

    /**
     * The device id and user agent are not sent with this form.
     */
    @Override
    public void setDeviceParams(String deviceId, String deviceUa) {
    }

    @Override
    public String getIntentAction() {
        return RentalsCheckAvailabilityOperation.class.getName();
    }

    @Override
    public void completeOperation() {
        super.completeOperation();
        // The broadcast carries no extras, so listeners learn only that the post finished.
        sendBroadcast(new Intent(getIntentAction()));
    }
}
