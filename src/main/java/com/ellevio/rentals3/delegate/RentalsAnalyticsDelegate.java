/*
 * Rentals analytics delegate that adds nothing to the shared one.
 */
package com.ellevio.rentals3.delegate;

import com.common.delegate.AnalyticsDelegate;

public class RentalsAnalyticsDelegate extends AnalyticsDelegate {
}
