/*
 * Implements IPermissionManager by forwarding every call unchanged to the injected
 * PermissionChecker and returning its boolean.
 */
package pl.rendator.sdk.v1.factory;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import pl.rendator.rfcore.permission.PermissionChecker;
import pl.rendator.sdk.v1.IPermissionManager;

public class PermissionManager implements IPermissionManager {

    private final PermissionChecker permissions;

    @Inject
    public PermissionManager(PermissionChecker permissions) {
        this.permissions = permissions;
    }

    @Override
    public boolean handleRecommendedPermissions(Activity act) {
        // Without a request code the checker's checkPermissions is used; the overload below goes
        // to checkGroup instead.
        return permissions.checkPermissions(act);
    }

    @Override
    public boolean handleRecommendedPermissions(Activity act, int reqCode) {
        return permissions.checkGroup(act, reqCode);
    }

    @Override
    public boolean isPermissionResponse(Activity act, int reqCode) {
        // The cast to Object selects the isGrantedFor overload that takes Object; the Fragment
        // version passes frm with its Fragment type.
        return permissions.isGrantedFor((Object) act, reqCode);
    }

    @Override
    public boolean isPermissionResponse(Fragment frm, int reqCode) {
        return permissions.isGrantedFor(frm, reqCode);
    }
}
