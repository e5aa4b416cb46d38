/*
 * Holds an immutable snapshot of app and build metadata: package name, version, label, SDK level,
 * debug and test flags, theme and main activity class. Values are gathered through the nested
 * Builder, whose fromContext reads package data and whose setters fill in the rest, and build()
 * then freezes them.
 */
package pl.rendator.rfcore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class BuildInfo {

    public final boolean debuggable;
    public final Class<?> mainActivity;

    public final int sdkVersion;

    public final String appLabel;
    public final String packageName;
    public final String versionName;
    public final int versionCode;
    public final String libVersion;
    public final boolean testMode;
    public final int buildNumber;
    public final int themeRes;

    /**
     * Private, so instances come only from Builder.build(); all fields are final and set once
     * here.
     */
    private BuildInfo(boolean debuggable, int themeRes, Class<?> mainActivity, boolean testMode, int sdkVersion, String appLabel, String packageName, String versionName, int versionCode, String libVersion, int buildNumber) {
        this.debuggable = debuggable;
        this.themeRes = themeRes;
        this.mainActivity = mainActivity;
        this.testMode = testMode;
        this.sdkVersion = sdkVersion;
        this.appLabel = appLabel;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.libVersion = libVersion;
        this.buildNumber = buildNumber;
    }

    public static class Builder {

        private boolean debuggable = false;
        private boolean testMode = false;
        private Class<?> mainActivity;

        /**
         * Read from the running device when the builder is created, and it cannot be overridden
         * because no setter exists.
         */
        private int sdkVersion  = Build.VERSION.SDK_INT;
        private String appLabel = "";
        private String packageName = "";
        private String versionName = "unknown";
        private int versionCode = 0;
        /**
         * libVersion and buildNumber are fixed defaults with no setters, so every BuildInfo
         * carries these values.
         */
        private String libVersion = "2.1.12-full";
        private int buildNumber = 222;
        /**
         * Left at 0 unless setThemeRes is called.
         */
        private int themeRes;

        /**
         * Flag 0 requests no optional package details; returns null when the package manager does
         * not know the name, and fromContext then keeps the version defaults.
         */
        private PackageInfo loadPackageInfo(Context context) {
            PackageManager pm = context.getPackageManager();
            try {
                return pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        public Builder setThemeRes(int themeRes) {
            this.themeRes = themeRes;
            return this;
        }

        /**
         * Always overwrites the package name, but changes the version fields only when package
         * info loads, so a failed lookup leaves versionName as unknown and versionCode as 0. The
         * label is resolved through labelRes, so the manifest label must be a string resource for
         * getString to find it.
         */
        public Builder fromContext(Context context) {
            packageName = context.getPackageName();

            PackageInfo pinfo = loadPackageInfo(context);
            if (pinfo != null) {
                versionName = pinfo.versionName;
                versionCode = pinfo.versionCode;
            }

            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            appLabel = context.getString(applicationInfo.labelRes);
            return this;
        }

        public Builder setMainActivity(Class<?> mainActivity) {
            this.mainActivity = mainActivity;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        /**
         * Can be called at any point; unset values keep their defaults, so mainActivity is null if
         * setMainActivity was never called.
         */
        public BuildInfo build() {
            return new BuildInfo(debuggable, themeRes, mainActivity, testMode, sdkVersion, appLabel, packageName, versionName, versionCode, libVersion, buildNumber);
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }
    }
}
