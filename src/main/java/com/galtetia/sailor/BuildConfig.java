package com.galtetia.sailor;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
