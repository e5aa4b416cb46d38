/*
 * Adds on-demand cell info refresh to the subscription-scoped source by forwarding to
 * requestCellInfoUpdate, so results reach the callback on the given executor. The repository
 * builds it only on API 29 and up.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.TelephonyManager;

import java.util.concurrent.Executor;

public class CellInfoUpdateSignalSource extends SubscriptionSignalSource {
	public static final String TAG7 = "f";

	public CellInfoUpdateSignalSource(TelephonyManager telephonyManager, int subscriptionId) {
		super(telephonyManager, subscriptionId);
	}

	@Override
	public void requestCellInfoUpdate(Executor executor, TelephonyManager.CellInfoCallback cellInfoCallback) {
		getTelephonyManager().requestCellInfoUpdate(executor, cellInfoCallback);
	}
}
