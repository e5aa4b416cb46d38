// Stand-in for the Expo package FileSystemPackage, a part of the React Native host app.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

public class FileSystemPackage implements Package {
}
