/*
 * Wraps another signal source so that no telephony query can escape with an exception. Each method
 * delegates to the wrapped source inside a try, logs the message at debug level on failure, and
 * returns a fixed fallback instead. The repository puts every source it builds inside this
 * wrapper, so callers must treat null, false and -1 as possible results.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Executor;

import pl.rendator.rfcore.logging.Logs;

public class SafeSignalSource implements SignalSource {
	private static final String TAG = "g";
	/**
	 * Wrapped source; every call is forwarded to it unchanged.
	 */
	private final SignalSource source;

	public SafeSignalSource(SignalSource signalSource) {
		this.source = signalSource;
	}

	@Override
	public void listen(PhoneStateListener phoneStateListener, int i) {
		// A failed registration is only logged, so the listener may silently receive no updates.
		try {
			source.listen(phoneStateListener, i);
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
	}

	@Override
	public void requestCellInfoUpdate(Executor executor, TelephonyManager.CellInfoCallback cellInfoCallback) {
		// On failure the callback is never invoked, and the caller gets no error signal.
		try {
			source.requestCellInfoUpdate(executor, cellInfoCallback);
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
	}

	@Override
	public List<CellInfo> getCellInfo() {
		// Null here covers both a thrown exception and the wrapped source returning null itself,
		// as the plain telephony source always does.
		try {
			return source.getCellInfo();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return null;
	}

	@Override
	public String getSoftwareVersion() {
		try {
			return source.getSoftwareVersion();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return null;
	}

	@Override
	public String getNetworkCountryIso() {
		try {
			return source.getNetworkCountryIso();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return null;
	}

	@Override
	public String getNetworkOperator() {
		try {
			return source.getNetworkOperator();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return null;
	}

	@Override
	public String getNetworkOperatorName() {
		try {
			return source.getNetworkOperatorName();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return null;
	}

	@Override
	public boolean isRoaming() {
		try {
			return source.isRoaming();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		// Failure reads as not roaming, which cannot be told apart from a real false.
		return false;
	}

	@Override
	public String getSimCountryIso() {
		try {
			return source.getSimCountryIso();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return null;
	}

	@Override
	public String getSimOperator() {
		try {
			return source.getSimOperator();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return null;
	}

	@Override
	public String getSimOperatorName() {
		try {
			return source.getSimOperatorName();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return null;
	}

	@Override
	public int getCallState() {
		try {
			return source.getCallState();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		// -1 is the fallback for all three int queries, so callers should check for it before
		// mapping the value to platform state constants.
		return -1;
	}

	@Override
	public int getDataActivity() {
		try {
			return source.getDataActivity();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return -1;
	}

	@Override
	public int getDataState() {
		try {
			return source.getDataState();
		} catch (Exception e) {
			Logs.debug(TAG, "Error calling " + e.getMessage());
		}
		return -1;
	}
}
