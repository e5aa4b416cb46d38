/*
 * Declares a Dagger module that has no bindings of its own.
 */
package pl.rendator.sdk.v2.impl;

import dagger.Module;

@Module
public interface MeasurementModule {
}
