package com.dralalix.course;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
