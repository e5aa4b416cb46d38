/*
 * Dagger factory that builds a new MeasurementDatabase from the provided context on every get. The
 * static provideDatabase does the construction, and create wraps the context provider for the
 * object graph.
 */
package pl.rendator.rfcore.storage2;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MeasurementDatabaseProvider implements Factory<MeasurementDatabase> {
  private final Provider<Context> contextProvider;

  public MeasurementDatabaseProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MeasurementDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static MeasurementDatabaseProvider create(Provider<Context> contextProvider) {
    return new MeasurementDatabaseProvider(contextProvider);
  }

  public static MeasurementDatabase provideDatabase(Context context) {
    return new MeasurementDatabase(context);
  }
}
