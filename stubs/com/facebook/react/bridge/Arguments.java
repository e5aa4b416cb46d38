// Stand-in for React Native's Arguments: creates the maps sent to JS.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
