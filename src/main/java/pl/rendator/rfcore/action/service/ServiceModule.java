package pl.rendator.rfcore.action.service;

import dagger.Module;

/** Dagger module for {@link ServiceComponent}. */
@Module
public interface ServiceModule {
}
