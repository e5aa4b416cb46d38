package pl.rendator.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.rendator.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "branded";
  public static final int VERSION_CODE = 222;
  public static final String VERSION_NAME = "2.1.12-full";
  public static final int LOG_LEVEL = 2;
  public static final boolean IS_CRASHLYTICS_RELEASE = true;
  public static final String[] PARSE_SERVER = { "https://parse.example/parse/" };
}
