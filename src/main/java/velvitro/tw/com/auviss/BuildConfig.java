package velvitro.tw.com.auviss;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
