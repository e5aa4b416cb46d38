// Stand-in for the Expo package AdMobPackage, a part of the React Native host app.
package expo.modules.ads.admob;

import org.unimodules.core.interfaces.Package;

public class AdMobPackage implements Package {
}
