/*
 * Holds per-listing flags saying which lead form fields are shown (enabled) or mandatory
 * (required); RentalsPropertyModel fills them from the "lead_options" JSON object.
 */
package com.ellevio.rentals3.model.rentals;

public class LeadOptionsModel {
    public boolean phoneRequired;
    public boolean lastNameRequired;
    public boolean bedBathEnabled;
    public boolean bedBathRequired;
    public boolean confirmEmailEnabled;
    public boolean moveReasonEnabled;
    public boolean moveReasonRequired;
    public boolean moveDateEnabled;
    public boolean moveDateRequired;
    public boolean moveDateCalendarEnabled;
    public boolean moveDateCalendarRequired;
    public boolean priceRangeEnabled;
    public boolean priceRangeRequired;
}
