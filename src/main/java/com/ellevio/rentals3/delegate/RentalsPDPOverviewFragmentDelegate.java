package com.ellevio.rentals3.delegate;

import com.common.delegate.PDPOverviewFragmentDelegate;
import com.common.fragment.BasePDPFragment;

/**
 * The Rentals overview of a listing, as the common one shows it.
 */
public class RentalsPDPOverviewFragmentDelegate extends PDPOverviewFragmentDelegate {

    public RentalsPDPOverviewFragmentDelegate(BasePDPFragment fragment) {
        super(fragment);
    }
}
