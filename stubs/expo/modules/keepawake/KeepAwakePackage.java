// Stand-in for the Expo package KeepAwakePackage, a part of the React Native host app.
package expo.modules.keepawake;

import org.unimodules.core.interfaces.Package;

public class KeepAwakePackage implements Package {
}
