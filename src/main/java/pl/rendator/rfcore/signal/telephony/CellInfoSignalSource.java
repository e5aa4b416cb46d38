/*
 * Extends the plain telephony source with a real cell list from getAllCellInfo, which the
 * repository uses from API 17 on.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class CellInfoSignalSource extends TelephonySignalSource {
	public CellInfoSignalSource(TelephonyManager telephonyManager) {
		super(telephonyManager);
	}

	@Override
	public List<CellInfo> getCellInfo() {
		return getTelephonyManager().getAllCellInfo();
	}
}
