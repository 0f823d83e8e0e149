package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;

import com.common.service.operation.Operation;
import com.ellevio.rentals3.model.rentals.data.MyRentalsManager;

/**
 * The base of the Rentals operations: My Rentals is kept on the device for its one user.
 */
public abstract class RentalsBaseOperation extends Operation {

    public RentalsBaseOperation(Context context) {
        super(context);
    }

    public MyRentalsManager getMyRentalsManager() {
        return MyRentalsManager.getInstance();
    }

    public String getCurrentUser() {
        return ANONYMOUS_USER;
    }
}
