/*
 * Targets one SIM on API 21 to 23 by calling TelephonyManager's hidden per-subscription overloads
 * through reflection, with the stored slot value as the int argument. Each getter tries the
 * reflective call first. If that call throws, the getter logs at info level and falls back to the
 * inherited default-manager query. The repository passes the subscription id as this slot value.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.n.Reflections;

/**
 * Inherits getCellInfo, getDataActivity and getDataState unchanged, so those report for the
 * default manager rather than the slot.
 */
public class SlotSignalSource extends CellInfoSignalSource {
	public static final String TAG;

	static {
		TAG = "d";
	}

	/**
	 * Passed as the single int argument to each hidden method and written into listeners; it never
	 * changes after construction.
	 */
	private final int slot;

	public SlotSignalSource(TelephonyManager telephonyManager, int slot) {
		super(telephonyManager);
		this.slot = slot;
	}

	@Override
	public void listen(PhoneStateListener phoneStateListener, int i) {
		// Binds the listener to the slot through the hidden mSubId field
		if (Reflections.trySetFieldValue(PhoneStateListener.class, "mSubId", phoneStateListener, slot)) {
			// This is logged at info level only; the registration below goes ahead whatever the
			// outcome of the field write.
			Logs.info(TAG, "Error setting mSubId for PhoneStateListener");
		}
		// The listener is registered on the default manager, so any per-slot binding comes only
		// from the field set above.
		getTelephonyManager().listen(phoneStateListener, i);
	}

	@Override
	public String getSoftwareVersion() {
		try {
			// Resolves the declared method that takes one int and asks for a String result; any
			// lookup, access or invocation error lands in the catch.
			return Reflections.invokeDeclaredMethod(
					TelephonyManager.class,
					"getDeviceSoftwareVersion",
					getTelephonyManager(),
					Integer.TYPE, slot,
					String.class);
		} catch (Exception e) {
			Logs.info(TAG, "Failed to obtain getDeviceSoftwareVersion for slot: " + slot, e);
		}
		// Reached only after a failure, this returns the device-wide value rather than the
		// per-slot one.
		return super.getSoftwareVersion();
	}

	@Override
	public String getNetworkCountryIso() {
		try {
			return Reflections.invokeDeclaredMethod(
					TelephonyManager.class,
					"getNetworkCountryIsoForSubscription",
					getTelephonyManager(),
					Integer.TYPE,
					slot,
					String.class);
		} catch (Exception e) {
			Logs.info(TAG, "Failed to obtain getNetworkCountryIsoForSubscription for slot: " + slot, e);
		}
		return super.getNetworkCountryIso();
	}

	@Override
	public String getNetworkOperator() {
		try {
			return Reflections.invokeDeclaredMethod(
					TelephonyManager.class,
					"getNetworkOperatorForSubscription",
					getTelephonyManager(),
					Integer.TYPE,
					slot,
					String.class);
		} catch (Exception e) {
			Logs.info(TAG, "Failed to obtain getNetworkOperatorForSubscription for slot: " + slot, e);
		}
		return super.getNetworkOperator();
	}

	@Override
	public String getNetworkOperatorName() {
		try {
			return Reflections.invokeDeclaredMethod(
					TelephonyManager.class,
					"getNetworkOperatorName",
					getTelephonyManager(),
					Integer.TYPE,
					slot,
					String.class);
		} catch (Exception e) {
			Logs.info(TAG, "Failed to obtain getNetworkOperatorName for slot: " + slot, e);
		}
		return super.getNetworkOperatorName();
	}

	@Override
	public boolean isRoaming() {
		try {
			// If the reflective call yields null, unboxing to boolean throws inside the try, so
			// the default-manager value is used instead.
			return Reflections.invokeDeclaredMethod(
					TelephonyManager.class,
					"isNetworkRoaming",
					getTelephonyManager(),
					Integer.TYPE,
					slot,
					Boolean.class);
		} catch (Exception e) {
			Logs.info(TAG, "Failed to obtain isNetworkRoaming for slot: " + slot, e);
		}
		return super.isRoaming();
	}

	@Override
	public String getSimCountryIso() {
		try {
			return Reflections.invokeDeclaredMethod(
					TelephonyManager.class,
					"getSimCountryIso",
					getTelephonyManager(),
					Integer.TYPE,
					slot,
					String.class);
		} catch (Exception e) {
			Logs.info(TAG, "Failed to obtain getSimCountryIso for slot: " + slot, e);
		}
		return super.getSimCountryIso();
	}

	@Override
	public String getSimOperator() {
		try {
			return Reflections.invokeDeclaredMethod(
					TelephonyManager.class,
					"getSimOperator",
					getTelephonyManager(),
					Integer.TYPE,
					slot,
					String.class);
		} catch (Exception e) {
			Logs.info(TAG, "Failed to obtain getSimOperator for slot: " + slot, e);
		}
		return super.getSimOperator();
	}

	@Override
	public String getSimOperatorName() {
		try {
			return Reflections.invokeDeclaredMethod(
					TelephonyManager.class,
					"getSimOperatorNameForSubscription",
					getTelephonyManager(),
					Integer.TYPE,
					slot,
					String.class);
		} catch (Exception e) {
			Logs.info(TAG, "Failed to obtain getSimOperatorNameForSubscription for slot: " + slot, e);
		}
		return super.getSimOperatorName();
	}

	@Override
	public int getCallState() {
		try {
			// The call state comes back as a boxed Integer and is unboxed on return, so a null
			// result also falls back.
			return Reflections.invokeDeclaredMethod(
					TelephonyManager.class,
					"getCallState",
					getTelephonyManager(),
					Integer.TYPE,
					slot,
					Integer.class);
		} catch (Exception e) {
			Logs.info(TAG, "Failed to obtain getCallState for slot " + slot, e);
		}
		return super.getCallState();
	}
}
