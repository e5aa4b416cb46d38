// Stand-in for the Expo package UpdatesPackage, a part of the React Native host app.
package expo.modules.updates;

import org.unimodules.core.interfaces.Package;

public class UpdatesPackage implements Package {
}
