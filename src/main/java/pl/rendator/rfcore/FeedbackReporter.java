/*
 * Sends a one-off problem report. report() takes the phone-info LiveData from the telephony
 * provider and posts its observation to the main scheduler, because observeForever has to run on
 * the main thread. The first map emitted is copied into a Feedback along with the message, the
 * current user, the device and a timestamp, and then queued for saving. The observer detaches
 * itself, so each report() call yields at most one Feedback.
 */
package pl.rendator.rfcore;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.parse.ParseUser;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.Feedback;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.telephony2.TelephonyInfoProvider;

/**
 * Reports issues detected in the application.
 *
 * The reports are sent to the server as instances of {@link Feedback}.
 */
public class FeedbackReporter {
  public static final String TAG = "p";

  private final Context context;
  private final RemoteConfig deviceInfo;
  private final Scheduler mainScheduler;
  private final TelephonyInfoProvider signalSource;

  @Inject
  public FeedbackReporter(Context context, RemoteConfig deviceInfo,
                          @Named("MAIN") Scheduler mainScheduler,
                          TelephonyInfoProvider signalSource) {
    this.context = context;
    this.deviceInfo = deviceInfo;
    this.mainScheduler = mainScheduler;
    this.signalSource = signalSource;
  }

  private void observeAndReport(final LiveData<Map<String, String>> liveData,
                                final String text) {
    liveData.observeForever(new Observer<Map<String, String>>() {

      // Lowercases only the first character: "Rsrp" gives "rsrp", "RSRP" gives "rSRP", and null or
      // empty gives "". Keys that differ only in that letter end up under the same Feedback key.
      private String capitalize(String name) {
        return ((name == null || name.length() == 0)? "" : name.substring(0, 1).toLowerCase()
            + name.substring(1));
      }

      @Override
      public void onChanged(Map<String, String> signal) {
        // Removed before any work so that later emissions never produce a second report.
        liveData.removeObserver(this);
        // The new Exception only supplies a stack trace from this point for the log.
        Logs.error(TAG, text, new Exception());
        Feedback feedback = new Feedback();
        feedback.setUser(ParseUser.getCurrentUser());
        for (Map.Entry<String, String> entry : signal.entrySet()) {
          feedback.put(capitalize(entry.getKey()), entry.getValue());
        }
        feedback.setText(text);
        feedback.setDevice(deviceInfo.getState().getDevice());
        feedback.setPreparedAt(new Date());
        feedback.saveEventually();
      }
    });

  }

  public void report(final String text) {
    final LiveData<Map<String, String>> liveData = this.signalSource.fetchPhoneInfo();
    mainScheduler.post(() -> FeedbackReporter.this.observeAndReport(liveData, text));
  }
}
