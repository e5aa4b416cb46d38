/*
 * Injected singleton that builds the three overlay kinds. Only window overlays receive the shared
 * context and permission checker. Activity and view-group overlays take just the host given by the
 * caller. Each call returns a new overlay instance.
 */
package pl.rendator.rfcore.overlay;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.permission.PermissionChecker;

@Singleton
public class OverlayFactory
{
	private final Context context;
	private final PermissionChecker checker;
	
	@Inject
	public OverlayFactory(Context context, PermissionChecker checker)
	{
		this.context = context;
		this.checker = checker;
	}
	
	public Overlay createWindowOverlay()
	{
		return new WindowOverlay(this.context, this.checker);
	}
	
	public Overlay createActivityOverlay(Activity activity)
	{
		return new ActivityOverlay(activity);
	}
	
	public Overlay createViewGroupOverlay(ViewGroup container)
	{
		return new ViewGroupOverlay(container);
	}
	
}
