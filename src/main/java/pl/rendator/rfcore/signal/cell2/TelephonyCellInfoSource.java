/*
 * Collects by asking the signal source for a cell info update and posting the list when the
 * callback delivers it. Posting still goes through postIfChanged, so empty or unchanged lists are
 * dropped.
 */
package pl.rendator.rfcore.signal.cell2;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

public class TelephonyCellInfoSource extends CellInfoSource {
  private static final String TAG = "d";
  /**
   * Used only to obtain the main executor for update callbacks.
   */
  private final Context context;

  @Inject
  public TelephonyCellInfoSource(final Context context, final SignalSourceRepository repository, @Named("MAIN") final Scheduler scheduler) {
    super(repository, scheduler);

    this.context = context;
  }

  @Override
  protected void collect(MutableLiveData<List<CellInfo>> target, SignalSource signalSource) {
    // The result arrives later, through the context's main executor, so postIfChanged can call
    // setValue on the main thread.
    signalSource.requestCellInfoUpdate(context.getMainExecutor(), new TelephonyManager.CellInfoCallback() {
      @Override
      public void onCellInfo(List<CellInfo> cellInfo) {
        postIfChanged(target, cellInfo);
      }
    });
  }
}
