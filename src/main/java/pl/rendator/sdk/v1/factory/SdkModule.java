/*
 * Declares an empty Dagger module that contributes no bindings of its own.
 */
package pl.rendator.sdk.v1.factory;

import dagger.Module;

@Module
public interface SdkModule {

}
