package pl.rendator.rfmodulern.observable;

import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Manages subscription to LiveData.
 *
 * <p>This class uses a Handler to execute operations on main loop in asynchronous manner.
 */
public abstract class BaseObservable<T> {
  private final Handler mainLoopHandler;
  private LiveData<T> observable;
  private final Observer<T> observer;

  public BaseObservable(final Handler mainLoopHandler) {
    this.mainLoopHandler = mainLoopHandler;
    this.observer = o -> observableChanged(o);
  }

  public void cancel() {
    // The null check is made on the main loop, where observable is written, so a subscribe queued
    // before this cancel is undone too.
    mainLoopHandler.post(BaseObservable.this::unsubscribeFromObservableOnMainLoop);
  }

  private void unsubscribeFromObservableOnMainLoop() {
    if (observable == null) {
      return;
    }

    observable.removeObserver(observer);
    observable = null;
  }

  public T getObservable() {
    // The field is read once into a local so a main-loop unsubscribe cannot null it between the
    // check and getValue.
    final LiveData<T> current = observable;
    if (current == null) {
      return null;
    }
    return current.getValue();
  }

  protected abstract void observableChanged(T value);

  public void subscribe(final LifecycleOwner lifecycleOwner, final LiveData<T> obsrevable) {
    mainLoopHandler.post(() -> {
      // The previous LiveData is dropped first, so at most one source drives observableChanged at
      // a time.
      unsubscribeFromObservableOnMainLoop();

      observable = obsrevable;
      observable.observe(lifecycleOwner, observer);
    });
  }
}
