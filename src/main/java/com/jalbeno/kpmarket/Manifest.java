/*
 * Holds the custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.jalbeno.kpmarket;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.jalbeno.kpmarket.permission.JPUSH_MESSAGE";
  }
}
