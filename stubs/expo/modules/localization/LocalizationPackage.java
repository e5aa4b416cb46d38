// Stand-in for the Expo package LocalizationPackage, a part of the React Native host app.
package expo.modules.localization;

import org.unimodules.core.interfaces.Package;

public class LocalizationPackage implements Package {
}
