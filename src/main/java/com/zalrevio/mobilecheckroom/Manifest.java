/*
 * Declares the custom permission name string as a constant nested under a permission class.
 */
package com.zalrevio.mobilecheckroom;

public final class Manifest {
  public static final class permission {
    public static final String mobilecheckroom = "getui.permission.GetuiService.com.mysoft.mobilecheckroom";
  }
}
