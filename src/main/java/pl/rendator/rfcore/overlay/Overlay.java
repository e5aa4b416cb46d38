/*
 * Contract for a surface that holds overlay views and reports whether it can show them.
 */
package pl.rendator.rfcore.overlay;

import android.view.View;

import java.util.List;

public interface Overlay
{
	public boolean isAttached();
	
	public boolean addView(View v);
	public void removeView(View view);
    public List<View> getViews();
}
