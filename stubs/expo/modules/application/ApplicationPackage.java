// Stand-in for the Expo package ApplicationPackage, a part of the React Native host app.
package expo.modules.application;

import org.unimodules.core.interfaces.Package;

public class ApplicationPackage implements Package {
}
