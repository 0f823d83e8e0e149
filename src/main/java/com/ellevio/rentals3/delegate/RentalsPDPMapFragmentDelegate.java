/*
 * Map delegate that adds nothing of its own; its constructor only passes the fragment to
 * PDPMapFragmentDelegate.
 */
package com.ellevio.rentals3.delegate;

import com.common.delegate.PDPMapFragmentDelegate;
import com.common.fragment.BaseFragment;

public class RentalsPDPMapFragmentDelegate extends PDPMapFragmentDelegate {

    public RentalsPDPMapFragmentDelegate(BaseFragment baseFragment) {
        super(baseFragment);
    }

}
