/*
 * Adapts a Parse-backed session manager to IUserManager. logIn, refreshUserStatus and
 * resetPassword forward to ParseSessionManager and convert the finished task into a Reason through
 * mapError, each with its own fallback. current and status are LiveData mapped from the user
 * stream in SignalStore: a non-null ParseUser becomes a CurrentUser wrapper, while a null one
 * yields a null user and an error Reason built from the session manager's last error code.
 */
package pl.rendator.sdk.v1.factory;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import bolts.Task;

import com.parse.ParseUser;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.ParseSessionManager.ParseErrorCode;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.sdk.v1.Reason;

@Singleton
public class UserManager implements IUserManager {

    private class CurrentUser implements IUser {
        private final ParseUser user;

        private CurrentUser(ParseUser user) {
            this.user = user;
        }

        @Override
        public String getId() {
            // The Parse object id serves as the user id.
            return user.getObjectId();
        }
    }

    private final ParseSessionManager parseManager;
    private final LiveData<Reason> statusLive;
    private final LiveData<IUser> userLive;

    @Inject
    public UserManager(ParseSessionManager parseManager, SignalStore store) {
        this.parseManager = parseManager;
        // Transformations.map recomputes on each user change; a null user is treated as an error
        // and mapped with the last error code, a non-null one gives OK.
        statusLive = Transformations.map(store.user.getValue(), user -> loginResult(parseManager, user));
        userLive = Transformations.map(store.user.getValue(), user -> toUser(user));
    }

    private Task onResetContinuation(Task unused) throws Exception {
        return toReason(unused, Reason.PASSWORD_RESET_FAILED);
    }

    /**
     * Turns success or failure of src into an already completed Task holding a Reason rather than
     * passing on a fault; the error code is read even on success but is then ignored.
     */
    private Task<Reason> toReason(Task<?> src, Reason fallback) {
        boolean errored = src.isFaulted();
        int errorCode = ParseErrorCode.fromTask(src).code;

        return Task.forResult(mapError(errored, errorCode, fallback));
    }

    private IUser toUser(ParseUser user) {
        return user != null ? new CurrentUser(user) : null;
    }

    private Reason loginResult(ParseSessionManager parseManager, ParseUser user) {
        return mapError(user == null, parseManager.getLastErrorCode(), Reason.LOGIN_FAILED);
    }

    private Reason mapError(boolean errored, int parseError, Reason fallback) {
        if (!errored) {return Reason.OK;}

        // Example: a faulted login with OBJECT_NOT_FOUND gives WRONG_USERNAME_OR_PASSWORD, while a
        // faulted refresh with an unlisted code falls through to its fallback, UNKNOWN_USER.
        switch (ParseErrorCode.fromCode(parseError)) {
            case INVALID_SESSION_TOKEN:
                return Reason.INVALID_SESSION_TOKEN;

            case PASSWORD_MISSING:
            case USERNAME_MISSING:
            case OBJECT_NOT_FOUND:
                return Reason.WRONG_USERNAME_OR_PASSWORD;

            case NO_VALID_LICENSE:
                return Reason.NO_VALID_LICENSE;

            case CONNECTION_FAILED:
                return Reason.CONNECTION_FAILED;
        }

        return fallback;
    }

    private Task onLoginContinuation(Task task) throws Exception {
        return toReason(task, Reason.LOGIN_FAILED);
    }

    private Task onRefreshContinuation(Task task) throws Exception {
        return toReason(task, Reason.UNKNOWN_USER);
    }

    @Override
    public LiveData<IUser> current() {
        return userLive;
    }

    @Override
    public Task<Reason> logIn(String username, String password) {
        return parseManager.logIn(username, password).continueWithTask(task -> onLoginContinuation(task));
    }

    @Override
    public Task<Reason> refreshUserStatus() {
        return parseManager.refreshUser().continueWithTask(task -> onRefreshContinuation(task));
    }

    @Override
    public Task<Reason> resetPassword(String username) {
        return parseManager.requestPasswordReset(username)
                .continueWithTask(task -> onResetContinuation(task));
    }

    @Override
    public LiveData<Reason> status() {
        return statusLive;
    }
}
