/*
 * Exposes the app's custom message permission name as a compile-time constant.
 */
package com.dralalix.course;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dralalix.course.permission.JPUSH_MESSAGE";
  }
}
