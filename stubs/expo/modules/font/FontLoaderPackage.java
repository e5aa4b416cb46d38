// Stand-in for the Expo package FontLoaderPackage, a part of the React Native host app.
package expo.modules.font;

import org.unimodules.core.interfaces.Package;

public class FontLoaderPackage implements Package {
}
