/*
 * Base signal source that forwards each query straight to the TelephonyManager it holds, with no
 * error handling. Subclasses reuse these calls and change behavior by supplying a different
 * manager or overriding single methods.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;

class TelephonySignalSource implements SignalSource {
	public static final String NAME = "a";
	private final TelephonyManager telephonyManager;

	public TelephonySignalSource(TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
	}

	/**
	 * Subclasses reach the manager only through this accessor; for the subscription-scoped
	 * variants it returns the per-subscription manager picked in their constructor.
	 */
	protected TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	@Override
	public void listen(PhoneStateListener phoneStateListener, int i) {
		telephonyManager.listen(phoneStateListener, i);
	}

	/**
	 * Always null here, because cell listing starts with the API 17 subclass, so callers must
	 * handle a missing list.
	 */
	@Override
	public List<CellInfo> getCellInfo() {
		return null;
	}

	@Override
	public String getSoftwareVersion() {
		return telephonyManager.getDeviceSoftwareVersion();
	}

	@Override
	public String getNetworkCountryIso() {
		return telephonyManager.getNetworkCountryIso();
	}

	@Override
	public String getNetworkOperator() {
		return telephonyManager.getNetworkOperator();
	}

	@Override
	public String getNetworkOperatorName() {
		return telephonyManager.getNetworkOperatorName();
	}

	@Override
	public boolean isRoaming() {
		return telephonyManager.isNetworkRoaming();
	}

	@Override
	public String getSimCountryIso() {
		return telephonyManager.getSimCountryIso();
	}

	@Override
	public String getSimOperator() {
		return telephonyManager.getSimOperator();
	}

	@Override
	public String getSimOperatorName() {
		return telephonyManager.getSimOperatorName();
	}

	@Override
	public int getCallState() {
		return telephonyManager.getCallState();
	}

	@Override
	public int getDataActivity() {
		return telephonyManager.getDataActivity();
	}

	@Override
	public int getDataState() {
		return telephonyManager.getDataState();
	}
}
