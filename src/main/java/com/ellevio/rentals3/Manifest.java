/*
 * Holds the name of a custom permission as a string constant for use in permission checks.
 */
package com.ellevio.rentals3;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.ellevio.rentals3.permission.MAPS_RECEIVE";
  }
}
