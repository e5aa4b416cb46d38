/*
 * Points every inherited query at one subscription by swapping in a TelephonyManager created for
 * that id. The invalid id keeps the default manager, so queries then cover the default
 * subscription.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class SubscriptionSignalSource extends CellInfoSignalSource {
	public static final String TAG = "e";

	public SubscriptionSignalSource(TelephonyManager telephonyManager, int subscriptionId) {
		super(selectManager(telephonyManager, subscriptionId));
	}

	private static TelephonyManager selectManager(TelephonyManager telephonyManager, int subscriptionId) {
		return subscriptionId == SubscriptionManager.INVALID_SUBSCRIPTION_ID ? telephonyManager : telephonyManager.createForSubscriptionId(subscriptionId);
	}
}
