/*
 * Source of a Logger; LoggerComponent extends it to expose getLogger.
 */
package pl.rendator.rfcore.logging;

public interface LoggerProvider {

	Logger getLogger();

}
