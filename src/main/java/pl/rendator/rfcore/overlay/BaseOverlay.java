/*
 * Base for overlays that keep a list of added views inside one container ViewGroup. The container
 * is created by the subclass's attachContainer when the first view arrives and handed to
 * detachContainer when the last view leaves. Subclasses only supply these two hooks and
 * isAttached.
 */
package pl.rendator.rfcore.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import pl.rendator.rfcore.cloud.Util;

public abstract class BaseOverlay implements Overlay {
    /**
     * Mirrors the container's overlay children. Its size decides when the container is attached
     * and detached.
     */
    private final List<View> views = new ArrayList<>();

    private ViewGroup container;

    public boolean addView(View v) {
        // Duplicates are rejected by equals, so adding the same view twice returns false and
        // leaves the container unchanged.
        if (views.contains(v)) {
            return false;
        }

        if (views.size() == 0) {
            container = attachContainer();
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        // The view goes into the container before the list. If the container rejects it by
        // throwing, the list stays in step.
        this.container.addView(v, layoutParams);
        this.views.add(v);

        return true;
    }

    public void removeView(View view) {
        if (this.container == null) {
            return;
        }
        this.container.removeView(view);
        this.views.remove(view);

        // Removing the last view detaches the container and nulls it, so the next addView attaches
        // a fresh one.
        if (views.size() == 0) {
            detachContainer(this.container);
            this.container = null;
        }
    }

    public List<View> getViews() {
        // Returns the live list itself, not a copy.
        return views;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseOverlay that = (BaseOverlay) o;

        return Util.equalsSafe(this.container, that.container);
    }

    @Override
    public int hashCode() {
        return Util.hashAll(container);
    }

    protected abstract void detachContainer(ViewGroup container);

    protected abstract ViewGroup attachContainer();
}
