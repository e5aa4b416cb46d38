package pl.rendator.rfcore;

import android.os.Handler;
import android.os.Looper;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

import pl.rendator.rfcore.scheduler.HandlerScheduler;
import pl.rendator.rfcore.scheduler.Scheduler;

/**
 * Dagger module that provides access to schedulers throughout the application.
 */
@Module
public class SchedulerModule {

  @Provides
  @Named("MAIN")
  public Scheduler provideMainScheduler() {
    // Work posted here runs on the main looper, that is, on the UI thread.
    return new HandlerScheduler(new Handler(Looper.getMainLooper()));
  }
}
