/*
 * Listing info delegate whose setupViews override only calls the parent's version, so it behaves
 * like PDPListingInfoFragmentDelegate.
 */
package com.ellevio.rentals3.delegate;

import com.common.delegate.PDPListingInfoFragmentDelegate;
import com.common.fragment.BaseFragment;

public class RentalsPDPListingInfoFragmentDelegate extends PDPListingInfoFragmentDelegate {

    public RentalsPDPListingInfoFragmentDelegate(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

}
