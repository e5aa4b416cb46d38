// Stand-in for the Expo package LocationPackage, a part of the React Native host app.
package expo.modules.location;

import org.unimodules.core.interfaces.Package;

public class LocationPackage implements Package {
}
