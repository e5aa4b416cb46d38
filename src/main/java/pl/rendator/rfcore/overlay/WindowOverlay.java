/*
 * Shows overlay views in a separate system window that floats over other apps, added through the
 * application context's WindowManager. BaseOverlay calls attachContainer when the first view
 * arrives and detachContainer when the last view leaves. Both hooks reach the same WindowManager,
 * so the container added by one is the one removed by the other. isAttached reports only whether
 * the PermissionChecker finds the overlay permission granted.
 */
package pl.rendator.rfcore.overlay;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import pl.rendator.rfcore.permission.PermissionChecker;

public class WindowOverlay extends BaseOverlay {
    private final Context context;
    private final PermissionChecker checker;

    WindowOverlay(Context context, PermissionChecker checker) {

        this.context = context;
        this.checker = checker;
    }

    private WindowManager getWindowManager(Context context) {
        // Uses the application context so the window is not tied to the lifetime of an activity
        // context.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void detachContainer(ViewGroup container) {
        WindowManager windowManager = getWindowManager(this.context);
        windowManager.removeView(container);
    }

    @Override
    public boolean isAttached() {
        return !checker.lacksOverlayPermission(this.context);
    }

    @Override
    protected ViewGroup attachContainer() {
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        // On API 26 (O) and later TYPE_APPLICATION_OVERLAY is used, and on earlier levels
        // TYPE_SYSTEM_ALERT. These are the window types each level offers apps for overlays.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = 1;
        params.alpha = 1;

        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.packageName = context.getPackageName();
        params.buttonBrightness = 1f;
        params.windowAnimations = android.R.style.Animation_Dialog;
        // FLAG_NOT_FOCUSABLE lets key input go to the windows underneath. The other flags keep the
        // screen on while shown, and let the window appear over, and wake, the lock screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        ViewGroup container = new FrameLayout(this.context);
        // Needs the overlay permission, which isAttached reports.
        windowManager.addView(container, params);

        return container;
    }
}
