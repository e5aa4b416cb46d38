// Stand-in for the Expo package ImageLoaderPackage, a part of the React Native host app.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

public class ImageLoaderPackage implements Package {
}
