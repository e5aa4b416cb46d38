/*
 * Walks the recommended-permission flow of the `IPermissionManager` through one activity. The
 * manager asks for one permission at a time and checks whether a result's request code belongs to
 * it. When the system says a rationale is due, it shows a dialog first and asks for the permission
 * only after the positive button. It returns false once nothing is left to ask.
 */
package pl.rendator.sdk.v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import pl.rendator.rfbenchmarklite.Host;
import pl.rendator.sdk.SdkFactory;

/** The recommended permissions are asked for in turn, the second after a rationale. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void recommendedPermissionsAreAskedForInTurn() {
        Host host = new Host().start();
        Activity activity = host.activity;
        IPermissionManager permissions = SdkFactory.getInstance().getPermissionManager();
        // Fine location starts denied, so it is the first permission requested.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(permissions.handleRecommendedPermissions(activity));
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, first.requestedPermissions);
        assertTrue(permissions.isPermissionResponse(activity, first.requestCode));
        // Code 1 is not the manager's request code in this run, so the manager ignores it.
        assertFalse(permissions.isPermissionResponse(activity, 1));

        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location is now granted, and the package manager is told that background location
        // needs a rationale.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
        assertTrue(permissions.handleRecommendedPermissions(activity, first.requestCode));
        // The last request is unchanged, so the manager showed the dialog instead of requesting.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the positive button posts the request, and idling the main looper lets it run.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION}, second.requestedPermissions);
        assertTrue(permissions.isPermissionResponse(activity, second.requestCode));

        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // With both permissions granted, false means there is nothing more to ask.
        assertFalse(permissions.handleRecommendedPermissions(activity, second.requestCode));
    }
}
