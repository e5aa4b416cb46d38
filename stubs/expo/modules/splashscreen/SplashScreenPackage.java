// Stand-in for the Expo package SplashScreenPackage, a part of the React Native host app.
package expo.modules.splashscreen;

import org.unimodules.core.interfaces.Package;

public class SplashScreenPackage implements Package {
}
