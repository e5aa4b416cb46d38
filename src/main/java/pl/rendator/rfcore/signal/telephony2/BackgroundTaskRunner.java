package pl.rendator.rfcore.signal.telephony2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import pl.rendator.rfcore.logging.Logs;

/**
 * Tasks run one at a time, in submission order, on one worker thread. Callbacks are delivered on
 * the main looper.
 */
public class BackgroundTaskRunner {

  public interface Callback<R> {
    void onSuccess(R result);
    void onError();
  }

  private static final String logTag = "c";
  /**
   * A single thread means a slow task delays every later one.
   */
  private final Executor executor = Executors.newSingleThreadScheduledExecutor();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Inject
  public BackgroundTaskRunner() {
  }

  /**
   * Runs the task and posts its result to onSuccess, or a failure to onError.
   * The callback is executed on the main thread.
   */
  private void runTask(Callable<?> task, final Callback callback) {
    try {
      final Object result = task.call();
      // A null callback is accepted on success, and the result is then dropped.
      if (callback != null) {
        mainHandler.post(() -> notifySuccess(callback, result));
      }
    } catch (Exception e) {
      // Only the fact of a failure is logged, not the exception.
      Logs.info(logTag, "Error while executing");
      if (callback != null) {
        mainHandler.post(() -> notifyFailure(callback));
      }
    }
  }

  private static void notifyFailure(Callback callback) {
    callback.onError();
  }

  private static void notifySuccess(Callback callback, Object result) {
    callback.onSuccess(result);
  }

  /**
   * Runs the task in the background and calls onSuccess if the task returned normally.
   * If an exception happened onError is called instead.
   */
  public <R> void execute(final Callable<R> task, final Callback<R> callback) {
    // Returns immediately; neither the task nor the callback runs on the calling thread.
    executor.execute(() -> runTask(task, callback));
  }

}
