// Stand-in for the Expo package ConstantsPackage, a part of the React Native host app.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}
