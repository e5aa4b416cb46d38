/*
 * Declares user session access: an observable current user and status, plus login, refresh and
 * password-reset calls that each return a Reason task.
 */
package pl.rendator.sdk.v1;

import androidx.lifecycle.LiveData;

import bolts.Task;

public interface IUserManager {

    LiveData<IUser> current();
    Task<Reason> logIn(String username, String password);
    Task<Reason> refreshUserStatus();
    Task<Reason> resetPassword(String username);
    LiveData<Reason> status();

    interface IUser {
        String getId();
    }
}
