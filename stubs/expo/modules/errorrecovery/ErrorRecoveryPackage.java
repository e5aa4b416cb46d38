// Stand-in for the Expo package ErrorRecoveryPackage, a part of the React Native host app.
package expo.modules.errorrecovery;

import org.unimodules.core.interfaces.Package;

public class ErrorRecoveryPackage implements Package {
}
