/*
 * Dagger singleton component built from AppModule and LoggerModule, exposing getLogger;
 * DaggerLoggerComponent implements it.
 */
package pl.rendator.rfcore.logging.di;

import dagger.Component;

import javax.inject.Singleton;

import pl.rendator.rfcore.AppModule;
import pl.rendator.rfcore.logging.LoggerProvider;

@Singleton
@Component(modules = {AppModule.class, LoggerModule.class})
public interface LoggerComponent extends LoggerProvider {
}
