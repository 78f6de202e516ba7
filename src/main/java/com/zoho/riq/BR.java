/*
 * Assigns integer ids to the binding variable names: _all is 0, text is 1.
 */
package com.zoho.riq;

public class BR {
  public static final int _all = 0;

  public static final int text = 1;
}
