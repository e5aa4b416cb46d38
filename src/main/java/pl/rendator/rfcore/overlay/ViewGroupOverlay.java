/*
 * Places overlay views straight into a ViewGroup supplied by the caller. The base class's attach
 * simply returns that group, and detach leaves it where it is in the hierarchy.
 */
package pl.rendator.rfcore.overlay;

import android.view.ViewGroup;

import pl.rendator.rfcore.cloud.Util;

public class ViewGroupOverlay extends BaseOverlay
{
	private final ViewGroup container;
	
	ViewGroupOverlay(ViewGroup container)
	{
		this.container = container;
	}
	
	@Override
	protected void detachContainer(ViewGroup container)
	{
	}

	@Override
	public boolean isAttached()
	{
		return this.container != null;
	}
	
	@Override
	protected ViewGroup attachContainer()
	{
		return this.container;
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
		if (!super.equals(o)) {
			return false;
		}
		
		ViewGroupOverlay that = (ViewGroupOverlay)o;
		
		// Equal only when both the base container and this wrapped group match.
		return Util.equalsSafe(this.container, that.container);
	}
	
	@Override
	public int hashCode()
	{
		return Util.hashAll(super.hashCode(), this.container);
	}
}
