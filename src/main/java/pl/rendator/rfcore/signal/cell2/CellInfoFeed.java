/*
 * Exposes the current list of CellInfo entries as observable LiveData.
 */
package pl.rendator.rfcore.signal.cell2;

import android.telephony.CellInfo;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface CellInfoFeed {
  LiveData<List<CellInfo>> getCellInfo();
}
