/*
 * Turns the stream of active subscription ids into a stream of signal sources. Each emitted id
 * maps to a new source chosen by platform API level and wrapped in SafeSignalSource, so observers
 * of getSources get a fresh object whenever the subscription changes.
 */
package pl.rendator.rfcore.signal.telephony;

import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.signal.subscription.SubscriptionIdSource;
import pl.rendator.rfcore.storage.LiveDataTransforms;

@Singleton
public class SignalSourceRepository {
	public static final String TAG = "h";

	private final LiveData<SignalSource> sources;
	private final TelephonyManager telephonyManager;

	@Inject
	public SignalSourceRepository(
		SubscriptionIdSource subscriptionIdSource,
		TelephonyManager telephonyManager,
		LiveDataTransforms liveDataTransforms) {
		this.telephonyManager = telephonyManager;
		// The mapping runs once per emitted id, and the id is unboxed when passed to createSource,
		// so the id stream must not emit null.
		this.sources = liveDataTransforms.map(subscriptionIdSource.getSubscriptionId(), this::onSubscriptionChanged);
	}

	private SignalSource createSource(int subscriptionId) {
		return new SafeSignalSource(createSourceForApi(subscriptionId));
	}

	private SignalSource onSubscriptionChanged(Integer subscriptionId) {
		return createSource(subscriptionId);
	}

	/**
	 * Checks run from the newest API to the oldest, so the first match is the richest variant. For
	 * example, API 28 fails the Q check and gets a subscription-scoped source, while API 22 gets
	 * the slot-based reflection source.
	 */
	private SignalSource createSourceForApi(int subscriptionId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new CellInfoUpdateSignalSource(telephonyManager, subscriptionId);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return new SubscriptionSignalSource(telephonyManager, subscriptionId);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new SlotSignalSource(telephonyManager, subscriptionId);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return new CellInfoSignalSource(telephonyManager);
		}
		return new TelephonySignalSource(telephonyManager);
	}

	public LiveData<SignalSource> getSources() {
		return sources;
	}
}
