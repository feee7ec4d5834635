package com.example.application.collage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Cute.Girl.Collages.Photo.Booth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comCuteGirlCollagesPhotoBooth";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "8.1.3";
}
