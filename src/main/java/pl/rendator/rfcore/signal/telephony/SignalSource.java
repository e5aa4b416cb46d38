/*
 * Defines the telephony queries the app reads, letting the repository swap implementations per API
 * level and subscription behind one type.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Executor;

public interface SignalSource {

	void listen(PhoneStateListener phoneStateListener, int i);

	/**
	 * The default does nothing, so the callback is never called unless an implementation overrides
	 * this, as the API 29 source does.
	 */
	default void requestCellInfoUpdate(Executor executor, TelephonyManager.CellInfoCallback cellInfoCallback) {
	}

	List<CellInfo> getCellInfo();

	String getSoftwareVersion();

	String getNetworkCountryIso();

	String getNetworkOperator();

	String getNetworkOperatorName();

	boolean isRoaming();

	String getSimCountryIso();

	String getSimOperator();

	String getSimOperatorName();

	int getCallState();

	int getDataActivity();

	int getDataState();
}
