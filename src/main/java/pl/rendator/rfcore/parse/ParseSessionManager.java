/*
 * Wraps Parse SDK operations (object saves, cloud function calls, login, logout, password reset
 * and user refresh) in Bolts task chains that can race a timeout and pass most failures through
 * one session-error handler. Public methods return their chains, and only waitFor blocks. The
 * handler records the latest Parse error code in shared state. On an invalid session token it runs
 * logOut before passing the original failure on. A LiveData of the current user is seeded from
 * ParseUtils at construction, then posted to after logout, login and each user refresh.
 */
package pl.rendator.rfcore.parse;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import bolts.Task;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.signal.SignalStore;

/**
 * Runs Parse tasks and handles invalid session tokens by logging the user out.
 */
@Singleton
public class ParseSessionManager {
  private static final String tag = "f";

  /**
   * Maps numeric codes to names, covering several ParseException constants plus custom values from
   * 1001 up that this class raises; a code matching no constant maps to OTHER_ERROR.
   */
  public enum ParseErrorCode {
    OTHER_ERROR(-1),
    CONNECTION_FAILED(ParseException.CONNECTION_FAILED),
    INVALID_SESSION_TOKEN(ParseException.INVALID_SESSION_TOKEN),
    PASSWORD_MISSING(ParseException.PASSWORD_MISSING),
    USERNAME_MISSING(ParseException.USERNAME_MISSING),
    OBJECT_NOT_FOUND(ParseException.OBJECT_NOT_FOUND),
    PARSE_ERROR(1001),
    NO_VALID_LICENSE(1002),
    PREPARE_TO_SAVE_FAILED(1100),
    TIMEOUT(1102),
    UNKNOWN_USER(1103);

    public final int code;

    ParseErrorCode(int code) {
      this.code = code;
    }

    /**
     * Linear scan over values(): fromCode(1102) gives TIMEOUT, fromCode(-1) gives OTHER_ERROR, and
     * so does any code that matches no constant.
     */
    public static ParseErrorCode fromCode(int code) {
      for (ParseErrorCode errorCode : values()) {
        if (errorCode.code == code) {
          return errorCode;
        }
      }
      return OTHER_ERROR;
    }

    /**
     * Three cases all yield OTHER_ERROR: a task that succeeded, one that failed with a non-Parse
     * exception, and one with no error. So OTHER_ERROR alone does not show the task failed.
     */
    public static ParseErrorCode fromTask(Task<?> task) {
      if (!task.isFaulted()) {
        return OTHER_ERROR;
      }
      Exception error = task.getError();
      if (error == null || !(error instanceof ParseException)) {
        return OTHER_ERROR;
      }
      return fromCode(((ParseException) error).getCode());
    }
  }

  /**
   * A Parse failure that also keeps the task it concerns; createTaskError uses it for timeouts so
   * the caller can still reach the task that lost the race.
   */
  public static class ParseTaskException extends ParseException {
    public final Task<?> task;

    public ParseTaskException(int code, String message, Task<?> task) {
      super(code, message);
      this.task = task;
    }
  }

  private final MutableLiveData<ParseUser> userLiveData;

  /**
   * Code of the most recent ParseException seen by handleSessionError; it starts at -1 and a later
   * success does not reset it.
   */
  private int lastErrorCode;

  @Inject
  public ParseSessionManager(Context context, SignalStore store) {
    // Parse is initialised before the current user is read to seed the LiveData; afterwards this
    // class changes that LiveData only through postValue.
    pl.rendator.rfcore.cloud.ParseUtils.initParse(context);

    userLiveData = new MutableLiveData<>(pl.rendator.rfcore.cloud.ParseUtils.getCurrentUser());
    store.bind(store.user, userLiveData);
    this.lastErrorCode = -1;
  }

  /**
   * Runs off the calling thread inside saveObject's callInBackground. When
   * prepareForSave(maxTryCount) returns false, a pinned object is re-pinned first and then
   * PREPARE_TO_SAVE_FAILED is thrown, which turns the surrounding task into a failure.
   */
  private static PinnableParseObject checkPrepared(PinnableParseObject object, int maxTryCount) throws Exception {
    if (!object.prepareForSave(maxTryCount)) {
      if (object.isPinned()) {
        pl.rendator.rfcore.cloud.ParseUtils.pinObject(object);
      }
      throw new ParseException(ParseErrorCode.PREPARE_TO_SAVE_FAILED.code,
          "Save " + object.getClassName() + " failed (preparation)");
    }
    return object;
  }

  /**
   * Logs the code and message, then returns an already-failed task instead of throwing; for
   * example, refreshUser's missing-user case logs "(1103) User refresh failed".
   */
  private <T> Task<T> createParseError(int code, String message) {
    pl.rendator.rfcore.logging.Logs.debug(tag, String.format("(%d) %s", code, message));
    return Task.forError(new ParseException(code, message));
  }

  /**
   * Same as createParseError, except the failure is a ParseTaskException that carries the given
   * task.
   */
  private <T> Task<T> createTaskError(int code, String message, Task<?> task) {
    pl.rendator.rfcore.logging.Logs.debug(tag, String.format("(%d) %s", code, message));
    return Task.forError(new ParseTaskException(code, message, task));
  }

  /**
   * Ignores the logout result and hands back the original task. After logging out, the chain
   * therefore still fails with the invalid-session error.
   */
  private static Task returnOrResult(Task task, Object result) {
    return task;
  }

  /**
   * Runs in the logout's continuation, off the main thread, so it posts the value.
   */
  private Task clearCurrentUser(Task task) {
    userLiveData.postValue(null);
    return null;
  }

  // Records the error code; on an invalid session token logs the user out and still returns the failed task.
  private Task handleSessionError(Task task) {
    if (!task.isFaulted()) {
      return task;
    }
    Exception error = task.getError();
    pl.rendator.rfcore.logging.Logs.debug(tag, "Handling parse error ", error);
    // A non-Parse failure is logged but leaves lastErrorCode unchanged.
    if (!(error instanceof ParseException)) {
      return task;
    }
    lastErrorCode = ((ParseException) error).getCode();

    if (lastErrorCode != ParseErrorCode.INVALID_SESSION_TOKEN.code) {
      return task;
    }
    pl.rendator.rfcore.logging.Logs.info(tag, "Handling invalid session token");
    // The returned task completes only after logout, whatever the logout's outcome, and it carries
    // the original failure.
    return logOut()
        .continueWithTask(logOutTask -> returnOrResult(task, logOutTask));
  }

  /**
   * Every per-operation handler from here down to handleLoginError delegates unchanged to
   * handleSessionError, so all operations get identical session handling.
   */
  private Task handleCloudError(Task task) {
    return handleSessionError(task);
  }

  private Task handleFunctionError(Task task) {
    return handleSessionError(task);
  }

  private Task handleSaveError(Task task) {
    return handleSessionError(task);
  }

  private Task handleRetryError(Task task) {
    return handleSessionError(task);
  }

  private Task handleFetchError(Task task) {
    return handleSessionError(task);
  }

  private Task handlePasswordResetError(Task task) {
    return handleSessionError(task);
  }

  private Task handleLoginError(Task task) {
    return handleSessionError(task);
  }

  /**
   * whenAny yields the first task to finish. If that is the delay, the result becomes a TIMEOUT
   * failure wrapping the original task. Otherwise the original task is returned, so its result or
   * error carries on. The original task is not cancelled either way.
   */
  private Task resolveTimeout(Task timeoutTask, Task task, Task result) throws Exception {
    Task winner = (Task) result.getResult();
    if (winner == timeoutTask) {
      return createTaskError(ParseErrorCode.TIMEOUT.code, "Task failed because of timeout", task);
    }
    return winner;
  }


  /**
   * saveInBackground yields no value, so on success the saved object itself becomes the result; a
   * failure is re-raised with the same error.
   */
  private static Task returnOrError(ParseObject object, Task task) {
    if (task.isFaulted()) {
      return Task.forError(task.getError());
    }
    return Task.forResult(object);
  }

  /**
   * The returned task ends after null has been posted to the user LiveData.
   */
  public <T> Task<Void> logOut() {
    pl.rendator.rfcore.logging.Logs.info(tag, "Logging user out");
    // The query cache is cleared before the server logout, even if that logout later fails.
    com.parse.ParseQuery.clearAllCachedResults();
    return ParseUser.logOutInBackground()
        .continueWithTask(task -> clearCurrentUser(task));
  }

  /**
   * The LiveData is posted only on success; a failed fetch leaves it holding the previous user.
   */
  private Task postCurrentUser(Task task) {
    if (task.isFaulted()) {
      return Task.forError(task.getError());
    }
    ParseUser user = (ParseUser) task.getResult();
    userLiveData.postValue(user);
    return Task.forResult(user);
  }

  /**
   * Discards the user that login produced and fetches the current user again, so logIn's result
   * and LiveData update come from refreshUser.
   */
  private Task refreshAfterLogin(Task task) {
    return refreshUser();
  }

  // Races the task against a delay of the given milliseconds; a negative value disables the timeout.
  public <T> Task<T> withTimeout(Task<T> task, int maxTryCount) {
    if (maxTryCount < 0) {
      return task;
    }
    List<Task<?>> tasks = new ArrayList<>();
    tasks.add(task);
    Task timeoutTask = null;
    // Zero adds no delay, so whenAny waits on the task alone and no timeout can fire; for example,
    // 5000 races the task against a 5000 ms Task.delay.
    if (maxTryCount > 0) {
      timeoutTask = Task.delay(maxTryCount);
      tasks.add(timeoutTask);
    }
    // The lambda needs an effectively final copy, because timeoutTask is reassigned above.
    Task finalTimeoutTask = timeoutTask;
    return Task.whenAny(tasks)
        .continueWithTask(result -> resolveTimeout(finalTimeoutTask, task, result));
  }

  /**
   * Plain ParseObject save with no preparation or pin handling, unlike the PinnableParseObject
   * overload. A null object yields a successful null result with no server call.
   */
  public <T extends ParseObject> Task<T> saveObject(T object, int maxTryCount) {
    if (object == null) {
      return Task.forResult(null);
    }
    return withTimeout(object.saveInBackground(), maxTryCount)
        .continueWithTask(this::handleSaveError)
        .continueWithTask(task -> returnOrError(object, task));
  }

  public Task<Void> requestPasswordReset(String email) {
    return ParseUser.requestPasswordResetInBackground(email)
        .continueWithTask(this::handlePasswordResetError);
  }

  /**
   * A null email becomes empty. The email is trimmed and lower-cased with Locale.ROOT so the
   * result does not depend on the device locale, while the password is passed as given.
   * onSuccessTask skips the refresh when login failed, so that error reaches the caller.
   */
  public Task<ParseUser> logIn(String email, String password) {
    if (email == null) {
      email = "";
    }
    return ParseUser.logInInBackground(email.trim().toLowerCase(Locale.ROOT), password)
        .continueWithTask(this::handleLoginError)
        .onSuccessTask(this::refreshAfterLogin);
  }

  public <T> Task<T> callCloudFunction(String function, Map<String, ?> parameters) {
    // Passing -1 means the call is never raced against a delay.
    return callCloudFunctionWithRetries(function, parameters, -1);
  }

  public <T> Task<T> callCloudFunctionWithRetries(String function, Map<String, ?> parameters, int maxTryCount) {
    return withTimeout(ParseCloud.callFunctionInBackground(function, parameters), maxTryCount)
        .continueWithTask(this::handleCloudError);
  }

  public <T> Task<T> callCloudFunctionNoArgs(String function) {
    // Sends an empty parameter map and applies no timeout.
    return callCloudFunction(function, new HashMap<>())
        .continueWithTask(this::handleFunctionError);
  }

  public <T extends PinnableParseObject> Task<T> save(T object) {
    // Because T is bounded only by PinnableParseObject, this call resolves to the preparing
    // overload below, with no timeout.
    return saveObject(object, -1);
  }

  public <T extends PinnableParseObject> Task<T> saveObject(T object, int maxTryCount) {
    if (object == null) {
      return Task.forResult(null);
    }
    // Preparation and save are split: checkPrepared runs in the background first, and
    // saveAndRefresh saves only if it succeeded.
    return Task.callInBackground(() -> checkPrepared(object, maxTryCount))
        .continueWithTask(task -> saveAndRefresh(object, maxTryCount, task));
  }

  /**
   * The task's own failure is not reported here. On interruption it logs, restores the thread's
   * interrupt flag and returns, possibly before the task has finished.
   */
  public void waitFor(Task<?> task) {
    try {
      task.waitForCompletion();
    } catch (InterruptedException e) {
      pl.rendator.rfcore.logging.Logs.debug(tag, "Error waiting for completion", e);
      Thread.currentThread().interrupt();
    }
  }


  /**
   * refreshFromObject runs only after a successful save, but a pinned object is re-pinned either
   * way, even when the save failed. The save's error or the object is then returned.
   */
  private static Task refreshAfterSave(PinnableParseObject object, Task task) throws Exception {
    if (!task.isFaulted()) {
      object.refreshFromObject();
    }
    if (object.isPinned()) {
      pl.rendator.rfcore.cloud.ParseUtils.pinObject(object);
    }
    if (task.isFaulted()) {
      return Task.forError(task.getError());
    }
    return Task.forResult(object);
  }

  private Task saveAndRefresh(PinnableParseObject object, int maxTryCount, Task task) throws Exception {
    // A failed preparation skips the save entirely and forwards its error, such as
    // PREPARE_TO_SAVE_FAILED from checkPrepared.
    if (task.isFaulted()) {
      return Task.forError(task.getError());
    }
    return withTimeout(object.saveInBackground(), maxTryCount)
        .continueWithTask(this::handleRetryError)
        .continueWithTask(saveTask -> refreshAfterSave(object, saveTask));
  }

  /**
   * Refreshes the user from the server and also posts this new user to the live data.
   *
   * @return Task with user value
   */
  public Task<ParseUser> refreshUser() {
    ParseUser user = ParseUser.getCurrentUser();
    // With no current user, the LiveData is cleared and an UNKNOWN_USER failure is returned
    // without any server call.
    if (user == null) {
      userLiveData.postValue(null);
      return createParseError(ParseErrorCode.UNKNOWN_USER.code, "User refresh failed");
    }
    return user.fetchInBackground()
        .continueWithTask(this::handleFetchError)
        .continueWithTask(this::postCurrentUser);
  }

  public int getLastErrorCode() {
    return lastErrorCode;
  }

}
