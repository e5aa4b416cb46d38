/*
 * Dagger-style factory that builds a MeasurementExporter from a Context provider and a
 * MeasurementDatabase provider. get and createExporter read both providers on every call, so each
 * call yields a new exporter. newInstance skips the providers for callers that already hold the
 * dependencies, and create is the static entry point that wraps them.
 */
package pl.rendator.rfcore.storage2;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MeasurementExporterFactory implements Factory<MeasurementExporter> {
  private final Provider<Context> contextProvider;
  private final Provider<MeasurementDatabase> dataSourceProvider;

  public MeasurementExporterFactory(Provider<Context> contextProvider, Provider<MeasurementDatabase> dataSourceProvider) {
    this.contextProvider = contextProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  public MeasurementExporter createExporter() {
    return newInstance(contextProvider.get(), dataSourceProvider.get());
  }

  public static MeasurementExporter newInstance(Context aContext, MeasurementDatabase aDataSource) {
    return new MeasurementExporter(aContext, aDataSource);
  }

  public static MeasurementExporterFactory create(Provider<Context> contextProvider, Provider<MeasurementDatabase> dataSourceProvider) {
    return new MeasurementExporterFactory(contextProvider, dataSourceProvider);
  }

  @Override
  public MeasurementExporter get() {
    return createExporter();
  }
}
