package pl.rendator.rfcore.action.service;

import dagger.Component;

import pl.rendator.rfcore.action.ActionSource;

/**
 * Dagger component that supplies the application's {@link ActionSource}.
 */
@Component(modules = ServiceModule.class)
public interface ServiceComponent extends ActionSource {
}
