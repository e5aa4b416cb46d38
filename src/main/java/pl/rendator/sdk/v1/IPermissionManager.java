/*
 * Declares permission calls keyed by an activity or fragment, with an optional request code, each
 * answering with a boolean.
 */
package pl.rendator.sdk.v1;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public interface IPermissionManager {

    boolean handleRecommendedPermissions(Activity act);
    boolean handleRecommendedPermissions(Activity act, int reqCode);
    boolean isPermissionResponse(Activity act, int reqCode);
    boolean isPermissionResponse(Fragment frm, int reqCode);
}
