package com.ellevio.rentals3.factory;

import android.content.Context;

import com.common.factory.NotificationFactory;
import com.ellevio.rentals3.R;

/**
 * A factory class used for vending Rentals specific versions of Notification components.
 */
public class RentalsNotificationFactory extends NotificationFactory {

    /**
     * @see com.common.factory.NotificationFactory#getApplicationIconResource(android.content.Context)
     */
    @Override
    public int getApplicationIconResource(Context context) {
        // Rentals notifications always use the launcher icon, whatever the context.
        return R.drawable.ic_launcher;
    }
}
