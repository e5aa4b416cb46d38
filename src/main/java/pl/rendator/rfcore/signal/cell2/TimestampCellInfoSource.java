/*
 * Changes only how list entries are compared: the timestamp from getTimestampMillis replaces the
 * one the base class reads, while collecting stays the same as in TelephonyCellInfoSource.
 */
package pl.rendator.rfcore.signal.cell2;

import android.content.Context;
import android.telephony.CellInfo;

import javax.inject.Inject;
import javax.inject.Named;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

/**
 * CellInfoSource supporting timestamp updates.
 * 
 * Uses CellInfo.getTimestampMillis() when comparing cell info lists.
 */
public class TimestampCellInfoSource extends TelephonyCellInfoSource {
  private static final String TAG = "f";

  @Inject
  public TimestampCellInfoSource(Context context, SignalSourceRepository repository, @Named("MAIN") final Scheduler scheduler) {
    super(context, repository, scheduler);
  }

  @Override
  protected long timestampOf(CellInfo cellInfo) {
    // Only equality is tested. Millisecond values therefore treat two entries stamped within the
    // same millisecond as unchanged, and a null entry still counts as 0.
    return cellInfo == null ? 0 : cellInfo.getTimestampMillis();
  }
}
