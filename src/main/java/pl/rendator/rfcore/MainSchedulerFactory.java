/*
 * Supplies the main-thread Scheduler by calling SchedulerModule.provideMainScheduler() on each
 * get(), which builds a new HandlerScheduler on the main looper.
 */
package pl.rendator.rfcore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.rendator.rfcore.scheduler.Scheduler;

public final class MainSchedulerFactory implements Factory<Scheduler> {
  private final SchedulerModule module;

  public MainSchedulerFactory(SchedulerModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideMainScheduler(module);
  }

  public static MainSchedulerFactory create(SchedulerModule module) {
    return new MainSchedulerFactory(module);
  }

  public static Scheduler provideMainScheduler(SchedulerModule instance) {
    // Throws if the module method returns null instead of passing null on.
    return Preconditions.checkNotNullFromProvides(instance.provideMainScheduler());
  }
}
