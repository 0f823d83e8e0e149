/*
 * Slide show delegate that adds no behavior; its constructor only hands the fragment to
 * PDPSlideShowFragmentDelegate.
 */
package com.ellevio.rentals3.delegate;

import com.common.delegate.PDPSlideShowFragmentDelegate;
import com.common.fragment.BaseFragment;

public class RentalsPDPSlideShowFragmentDelegate extends PDPSlideShowFragmentDelegate {

    public RentalsPDPSlideShowFragmentDelegate(BaseFragment baseFragment) {
        super(baseFragment);
    }
}
