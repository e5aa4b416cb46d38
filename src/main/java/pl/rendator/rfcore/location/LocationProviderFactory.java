/*
 * Builds LocationProvider instances for Dagger, reading the Context from the injected Provider on
 * every get call; newInstance constructs one directly from a given Context.
 */
package pl.rendator.rfcore.location;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationProviderFactory implements Factory<LocationProvider> {
  private final Provider<Context> provider;

  public LocationProviderFactory(Provider<Context> provider) {  
    this.provider = provider;
  }

  @Override 
  public LocationProvider get() {  
    return newInstance(provider.get());
  }

  public static LocationProviderFactory create(Provider<Context> provider) {  
    return new LocationProviderFactory(provider);
  }

  public static LocationProvider newInstance(Context context) {  
    return new LocationProvider(context);
  }
}
