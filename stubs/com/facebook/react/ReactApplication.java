// Stand-in for React Native's ReactApplication: the app hands its host to the React Native runtime.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
