/*
 * Turns a stream of SignalSource objects into one LiveData of CellInfo lists. Each time the
 * repository emits a source, switchMap stops observing the previous per-source LiveData and
 * observes a new CellInfoLiveData. That inner LiveData reacts to cell info and signal strength
 * events, and it also re-collects on the scheduler after a delay. Subclasses decide in collect how
 * a list is obtained. Every list goes through postIfChanged, which uses hasChanged and timestampOf
 * to drop empty or unchanged lists.
 */
package pl.rendator.rfcore.signal.cell2;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.PhoneStateLiveData;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSourceRepository;

/**
 * Provides access to CellInfo list via LiveData.
 * 
 * The class switches signal source based on availability. When newer signal source becomes available, the LiveData returns immediately
 * available cell info obtained from the newer source.
 * 
 * The value of LiveData is list of CellInfo reported by the source.
 * 
 * This class can be extended to use CellInfo timestamp as part of validation procedure. @see TimestampCellInfoSource
 */
public abstract class CellInfoSource implements CellInfoFeed {
  private static final String TAG = "a";

  private final Scheduler scheduler;
  private final LiveData<List<CellInfo>> cellInfo;

  public CellInfoSource(final SignalSourceRepository repository, final Scheduler scheduler) {
    this.scheduler = scheduler;
    // createLiveData runs once per emitted source, so overriding it changes what every source is
    // wrapped in.
    this.cellInfo = Transformations.switchMap(repository.getSources(), signal -> liveDataFor(signal));
  }

  private LiveData liveDataFor(SignalSource signal) {
    return createLiveData(signal);
  }

  protected long timestampOf(CellInfo cellInfo) {
    // A null entry counts as timestamp 0, so two null entries at the same index compare equal.
    return cellInfo == null ? 0 : cellInfo.getTimeStamp();
  }

  @Override
  public LiveData<List<CellInfo>> getCellInfo() {
    return cellInfo;
  }

  protected LiveData<List<CellInfo>> createLiveData(SignalSource signal) {
    return new CellInfoLiveData(signal);
  }

  @SuppressWarnings("unchecked")
  protected void postIfChanged(MutableLiveData<List<CellInfo>> target, List<CellInfo> value) {
    final List<CellInfo> oldValue = target.getValue();
    if (!hasChanged(oldValue, value)) {
      return;
    }

    // value is non-null and non-empty here, because hasChanged returned true.
    Logs.info(TAG, "Cell info obtained: " + value.size());
    target.setValue(value);
  }

  /**
   * Implementations must hand their list to postIfChanged on target, and they may do so later,
   * from a callback.
   */
  protected abstract void collect(MutableLiveData<List<CellInfo>> target, SignalSource signalSource);

  /**
   * A null or empty new list never counts as a change, so the last non-empty list stays visible.
   * Lists of equal size are compared index by index on timestamp only. For example, old [5, 7]
   * against new [5, 9] gives true at index 1, while [5, 7] against [5, 7] gives false even if
   * other fields differ.
   */
  protected boolean hasChanged(List<CellInfo> old, List<CellInfo> value) {
    if (value == null || value.size() == 0) {
      return false;
    }

    if (old == null || old.size() != value.size()) {
      return true;
    }

    for (int i = 0; i < old.size(); ++i) {
      final long oldTimestamp = timestampOf(old.get(i));
      final long newTimestamp = timestampOf(value.get(i));

      final boolean timestampChange = oldTimestamp != newTimestamp;
      if (timestampChange) {
        return true;
      }
    }

    return false;
  }

  private class CellInfoLiveData extends PhoneStateLiveData<List<CellInfo>> {
    /**
     * Kept as a single instance so that scheduler.cancel removes exactly the task that postDelayed
     * queued.
     */
    Runnable listener2 = () -> refresh();

    public CellInfoLiveData(final SignalSource source) {
      super(source);
    }

    // Collects cell info again from the current signal source.
    private void refresh() {
      collect(this, getSignal());
    }

    @Override
    protected PhoneStateListener createListener() {
      return new PhoneStateListener() {
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
          try {
            postIfChanged(CellInfoLiveData.this, cellInfo);
          } finally {
            // Placed in finally so a refresh is scheduled 2000 ms later even if postIfChanged
            // throws. Each cell info callback therefore queues one follow-up collect.
            scheduler.postDelayed(2000, listener2);
          }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
          // A signal strength event cancels the pending refresh and collects at once. It does not
          // queue a new refresh.
          scheduler.cancel(listener2);
          collect(CellInfoLiveData.this, getSignal());
        }
      };
    }

    @Override
    protected int getFlagMask() {
      // Both events are needed: cell info changes post a list directly, and signal strength
      // changes trigger a fresh collect.
      return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO;
    }

    @Override
    protected void onActive() {
      super.onActive();
      // The first refresh runs 1000 ms after the LiveData becomes active.
      scheduler.postDelayed(1000, listener2);
    }

    @Override
    protected void onInactive() {
      // Cancelling first means a queued refresh cannot collect after the LiveData has gone
      // inactive.
      scheduler.cancel(listener2);
      super.onInactive();
    }
  }
}
