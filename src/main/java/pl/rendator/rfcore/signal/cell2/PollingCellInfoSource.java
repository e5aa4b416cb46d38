/*
 * Collects by reading the current cell info list from the signal source synchronously. Each
 * scheduled refresh or signal strength event therefore posts right away, filtered by
 * postIfChanged.
 */
package pl.rendator.rfcore.signal.cell2;

import android.telephony.CellInfo;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

/**
 * LiveData for CellInfo.
 * 
 * Takes the cell info list directly from the signal source.
 */
public class PollingCellInfoSource extends CellInfoSource {
  @Inject
  public PollingCellInfoSource(final SignalSourceRepository repository, @Named("MAIN") final Scheduler scheduler) {
    super(repository, scheduler);
  }

  @Override
  protected void collect(MutableLiveData<List<CellInfo>> target, SignalSource signalSource) {
    // If getCellInfo returns null or an empty list, hasChanged leaves the previous value in place.
    postIfChanged(target, signalSource.getCellInfo());
  }
}
