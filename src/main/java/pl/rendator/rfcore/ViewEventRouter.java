/*
 * Keeps an ordered list of overlays that can host views and routes views to the active one, which
 * is the most recently added overlay that is attached. Adding or removing an overlay recomputes
 * the active one; when it changes, every view moves from the old active overlay to the new one.
 * The single instance starts with the window overlay from OverlayFactory as its first entry.
 */
package pl.rendator.rfcore;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.overlay.Overlay;
import pl.rendator.rfcore.overlay.OverlayFactory;

@Singleton
public class ViewEventRouter {

  private final List<Overlay> receivers = new ArrayList<>();
  private Overlay activeReceiver;

  @Inject
  public ViewEventRouter(OverlayFactory overlayFactory) {
    this.addReceiver(overlayFactory.createWindowOverlay());
  }

  /**
   * Iterates over a copy because removeView changes src's view list; when there is no destination,
   * the views are only removed.
   */
  private void transitionBetween(Overlay src, Overlay dst) {
    if (src == null) {
      return;
    }

    List<View> views = new ArrayList<>(src.getViews());
    for (View view : views) {
      src.removeView(view);
      if (dst != null) {
        dst.addView(view);
      }
    }
  }

  private Overlay findActiveReceiver() {
    int count = receivers.size();
    // Scans from the end so that later-added overlays win: with [window, A] both attached, A is
    // chosen, and if A is detached, window is.
    for (; count > 0; --count) {
      Overlay receiver = receivers.get(count - 1);
      if (receiver.isAttached()) {
        return receiver;
      }
    }

    return null;
  }

  private void updateActiveReceiver() {
    Overlay previousReceiver = this.activeReceiver;
    Overlay activeReceiver = findActiveReceiver();
    this.activeReceiver = activeReceiver;
    if (previousReceiver == activeReceiver) {
      return;
    }
    transitionBetween(previousReceiver, activeReceiver);
  }

  private void removeAll(Overlay receiver) {
    // List.remove drops only the first match, so this loops until no copy is left.
    while (this.receivers.remove(receiver)) {
    }
  }

  public void addReceiver(Overlay receiver) {
    if (receiver == activeReceiver) {
      return;
    }
    removeAll(receiver);
    // Appending gives this overlay the highest priority.
    receivers.add(receiver);
    Overlay previousReceiver = this.activeReceiver;
    Overlay activeReceiver = findActiveReceiver();
    this.activeReceiver = activeReceiver;
    if (previousReceiver == activeReceiver) {
      return;
    }
    transitionBetween(previousReceiver, activeReceiver);
  }

  public boolean hasActiveReceiver() {
    if (receivers.size() == 0) {
      return false;
    }

    for (Overlay receiver : receivers) {
      if (receiver.isAttached()) {
        return true;
      }
    }

    return false;
  }

  public boolean dispatchTouch(View view) {

    // When no overlay is cached, searches again, for example after one became attached later.
    if (activeReceiver == null) {
      activeReceiver = findActiveReceiver();
    }

    Overlay receiver = activeReceiver;
    if (receiver == null) {
      return false;
    }

    return receiver.addView(view);
  }

  public void forwardView(View view) {
    Overlay receiver = activeReceiver;
    if (receiver == null) {
      return;
    }

    receiver.removeView(view);
  }

  public void removeReceiver(Overlay receiver) {
    removeAll(receiver);
    updateActiveReceiver();
  }
}
