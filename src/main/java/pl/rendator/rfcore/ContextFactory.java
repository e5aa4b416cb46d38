/*
 * Dagger factory that returns the context held by an AppModule on each get call; a null context
 * from the module makes checkNotNullFromProvides throw instead of returning null.
 */
package pl.rendator.rfcore;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }

  public static Context provideContext(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
