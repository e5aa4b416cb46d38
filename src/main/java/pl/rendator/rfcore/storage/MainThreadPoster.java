/*
 * Runs LiveData observe, removeObserver and setValue calls, or any Runnable, on the main thread.
 * When already on the main thread each call runs at once. Elsewhere it is handed to the Scheduler
 * injected under the name "MAIN", so the effect happens later and the method returns before it.
 */
package pl.rendator.rfcore.storage;

import android.os.Build;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import javax.inject.Inject;
import javax.inject.Named;

import pl.rendator.rfcore.scheduler.Scheduler;

public class MainThreadPoster {
  private final Scheduler scheduler;

  @Inject
  public MainThreadPoster(@Named("MAIN") Scheduler scheduler) {
    this.scheduler = scheduler;
  }

  private boolean isMainThread() {
    // Uses isCurrentThread on API 23 and up. Older versions compare the main looper with this
    // thread's looper, which is null on a thread that has none.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
            Looper.getMainLooper().isCurrentThread() :
            Looper.getMainLooper() == Looper.myLooper();
  }

  private static <T> void observeData(
          LiveData<T> data,
          LifecycleOwner lifecycleOwner,
          Observer<? super T> observer
  ) {
    data.observe(lifecycleOwner, observer);
  }

  public <T> void observe(
          LiveData<T> data,
          LifecycleOwner lifecycleOwner,
          Observer<? super T> observer
  ) {
    if (isMainThread()) {
      data.observe(lifecycleOwner, observer);
    } else {
      // Posted calls keep the given references, so the LiveData, owner and observer stay reachable
      // until the scheduler runs them.
      scheduler.post(() -> observeData(data, lifecycleOwner, observer));
    }
  }

  private static <T> void removeObserverData(LiveData<T> data, Observer<? super T> observer) {
    data.removeObserver(observer);
  }

  public <T> void unobserve(
          LiveData<T> data,
          Observer<? super T> observer
  ) {
    if (isMainThread()) {
      data.removeObserver(observer);
    } else {
      scheduler.post(() -> removeObserverData(data, observer));
    }
  }

  private static <T> void setValueData(MutableLiveData<T> data, T value) {
    data.setValue(value);
  }

  public <T> void setValue(
          MutableLiveData<T> data,
          T value
  ) {
    if (isMainThread()) {
      data.setValue(value);
    } else {
      // The value is captured now, so a posted update writes exactly this value even if other
      // updates are queued after it.
      scheduler.post(() -> setValueData(data, value));
    }
  }

  public void runOnMain(Runnable runnable) {
    if (isMainThread()) {
      runnable.run();
    } else {
      scheduler.post(runnable);
    }
  }
}
