/*
 * Declares a single permission name string constant, nested in a holder class.
 */
package com.minelor.brutalage_test;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.minelor.brutalage_test.permission.C2D_MESSAGE";
  }
}
