/*
 * Tracks the subscription id and keeps it current while observed. The constructor computes an
 * initial id. While ObserverCounter reports observers, refresh runs every 3 seconds: it calls
 * updateSubscriptionId and then reposts the same runnable, until onLastUnobserved cancels it.
 * Changes are written through the main-thread poster and announced with a local broadcast.
 */
package pl.rendator.rfcore.signal.subscription;

import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import pl.rendator.rfcore.n.Reflections;
import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.storage.MainThreadPoster;
import pl.rendator.rfcore.storage.ObservedLiveData;
import pl.rendator.rfcore.storage.ObserverCounter;

/**
 * Retrieves subscription identifier and monitors it for changes.
 * While observed, it polls every 3 seconds and broadcasts each change.
 */
@Singleton
public class SubscriptionMonitor extends ObserverCounter implements SubscriptionIdSource {

  private final LocalBroadcastManager broadcastManager;
  private final MainThreadPoster valueDispatcher;
  protected final Scheduler taskScheduler;
  protected final SubscriptionManager subscriptionManager;
  /**
   * When null, findSubscriptionId skips straight to the active-list lookup.
   */
  private final Method subIdMethod;
  private final ObservedLiveData<Integer> subscriptionIdValue;

  @Inject
  SubscriptionMonitor(
      Context context,
      LocalBroadcastManager broadcastManager,
      SubscriptionManager subscriptionManager,
      Reflector reflectionHelper,
      MainThreadPoster valueDispatcher,
      @Named("MAIN") Scheduler taskScheduler) {
    this.broadcastManager = broadcastManager;
    this.subscriptionManager = subscriptionManager;
    this.valueDispatcher = valueDispatcher;
    this.taskScheduler = taskScheduler;
    // These fields are assigned before findSubscriptionId runs below, because that call, and any
    // subclass override, reads them during construction.
    subIdMethod =
        reflectionHelper.getDeclaredMethod(SubscriptionManager.class, "getDefaultDataSubId", new Class[0]);
    int subscriptionId = findSubscriptionId();
    subscriptionIdValue = new ObservedLiveData<>(this, subscriptionId);
  }

  /**
   * Runs the subscription id lookup code that may cause SecurityException
   */
  private int readSubscriptionId() {
    int result;
    try {
      List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
      // The first active subscription wins. A null or empty list gives INVALID_SUBSCRIPTION_ID,
      // and so does the SecurityException caught below.
      result = (list != null && list.size() > 0 ? list.get(0).getSubscriptionId() : SubscriptionManager.INVALID_SUBSCRIPTION_ID);
    } catch (SecurityException ignored) {
      result = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }
    return result;
  }

  /**
   * Kept as one field instance so that cancel() in onLastUnobserved removes exactly the runnable
   * that schedulePoll posted.
   */
  private final Runnable pollRunnable = () -> {
    refresh();
  };

  private void schedulePoll() {
    taskScheduler.postDelayed(3000L, pollRunnable);
  }

  private void broadcastChange() {
    Intent intent = new Intent("pl.rendator.sdk.subscription.CHANGED");
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Reschedules after each update, so polling continues every 3 seconds until the runnable is
   * cancelled.
   */
  private void refresh() {
    updateSubscriptionId();
    schedulePoll();
  }

  @Override
  public LiveData<Integer> getSubscriptionId() {
    return subscriptionIdValue;
  }

  @Override
  protected void onFirstObserved() {
    // The first poll runs 3 seconds after the first observer arrives; until then, the last stored
    // id stays in place.
    schedulePoll();
  }

  @Override
  protected void onLastUnobserved() {
    taskScheduler.cancel(pollRunnable);
  }

  protected void updateSubscriptionId() {
    int subId = findSubscriptionId();
    Integer oldValue = subscriptionIdValue.getValue();
    // Example: stored 3 and found 3 returns with no write or broadcast; stored 3 and found 5 posts
    // 5 and sends the CHANGED broadcast.
    if (oldValue != null && oldValue == subId) {
      return;
    }
    valueDispatcher.setValue(subscriptionIdValue, subId);
    broadcastChange();
  }

  protected int findSubscriptionId() {
    if (subscriptionManager == null) {
      return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }
    if (subIdMethod != null) {
      // Example: if the reflective call gives 2, that is returned; a null or -1 result falls
      // through to readSubscriptionId.
      Integer id = Reflections.invokeIntMethod(subIdMethod, subscriptionManager);
      if (id != null && id != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
        return id;
      }
    }
    return readSubscriptionId();
  }
}
