/*
 * Hosts overlay views inside one activity by adding a FrameLayout container directly to the
 * activity window's decor view and later removing it. BaseOverlay decides when attach and detach
 * happen. Equality and hashing follow the wrapped activity.
 */
package pl.rendator.rfcore.overlay;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import pl.rendator.rfcore.cloud.Util;

public class ActivityOverlay extends BaseOverlay
{
	private final Activity activity;
	
	ActivityOverlay(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	protected synchronized void detachContainer(ViewGroup container)
	{
		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView();
		rootView.removeView(container);	
	}

	@Override
	public boolean isAttached()
	{
		return this.activity != null;
	}
	
	@Override
	protected synchronized ViewGroup attachContainer()
	{
		// The container is added as a further child of the decor view, after the content the
		// activity already placed there.
		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView();
		ViewGroup container = new FrameLayout(activity);
		
        // WindowManager.LayoutParams is a ViewGroup.LayoutParams subtype, so the decor view
        // accepts it. The width wraps content and the height is fixed at 1.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = 1;
        layoutParams.alpha = 1;
        
        rootView.addView(container, layoutParams);
        
        return container;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || this.getClass() != o.getClass()) {
			return false;
		}
		ActivityOverlay that = (ActivityOverlay)o;
		
		return Util.equalsSafe(this.activity, that.activity);
	}
	
	@Override
	public int hashCode()
	{
		return Util.hashAll(this.activity);
	}
}
