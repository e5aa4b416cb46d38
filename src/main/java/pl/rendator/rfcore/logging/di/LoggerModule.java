/*
 * Empty Dagger module listed by LoggerComponent; it adds no bindings.
 */
package pl.rendator.rfcore.logging.di;

import dagger.Module;

@Module
public interface LoggerModule {
}
