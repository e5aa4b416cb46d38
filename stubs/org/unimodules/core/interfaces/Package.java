// Stand-in for the unimodules Package interface: an Expo module package of the React Native host.
package org.unimodules.core.interfaces;

public interface Package {
}
