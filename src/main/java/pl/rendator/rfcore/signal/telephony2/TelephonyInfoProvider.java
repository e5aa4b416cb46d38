/*
 * Gathers a snapshot of telephony state off the main thread and delivers it as LiveData.
 * fetchPhoneInfo hands collectPhoneInfo to the BackgroundTaskRunner. The runner's callback then
 * posts either the collected map or null into a fresh MutableLiveData, which is returned to the
 * caller immediately.
 */
package pl.rendator.rfcore.signal.telephony2;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.n.Reflections;
import pl.rendator.rfcore.n.Reflector;

/** Retrieves telephony information from TelephonyManager and ServiceState. */
@Singleton
public class TelephonyInfoProvider {

  private final TelephonyManager telephonyManager;
  private final BackgroundTaskRunner taskRunner;
  private final Reflector reflectionHelper;

  @Inject
  public TelephonyInfoProvider(
          Context context,
          Reflector reflectionHelper,
          BackgroundTaskRunner taskRunner) {
    // Null when the service is unavailable, in which case collectPhoneInfo returns an empty map
    // rather than failing.
    telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    this.taskRunner = taskRunner;
    this.reflectionHelper = reflectionHelper;
  }

  /**
   * Puts a dump of the object into the map under its simple class name.
   */
  private void putDeviceInfo(Map<String, String> infoMap, Object obj) {
    // Keys by simple class name, so a second object of the same class would overwrite the first
    // entry.
    infoMap.put(obj.getClass().getSimpleName(), Reflections.dumpObject(Object.class, obj));
  }

  /**
   * Collects information from TelephonyManager and, on API 26 and later, from its ServiceState.
   * Runs on the background executor.
   */
  private Map collectPhoneInfo() throws Exception {
    Map<String, String> info = new HashMap<>();
    if (telephonyManager != null) {
      putDeviceInfo(info, telephonyManager);
      // getServiceState exists from API 26, so older devices only get the TelephonyManager entry.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ServiceState state = telephonyManager.getServiceState();
        if (state != null) {
          putDeviceInfo(info, state);
        }
      }
    }
    return info;
  }

  public LiveData<Map<String, String>> fetchPhoneInfo() {
    // A new LiveData per call, so each caller observes its own result; it holds no value until the
    // task finishes.
    final MutableLiveData result = new MutableLiveData<>();
    taskRunner.execute(this::collectPhoneInfo, new BackgroundTaskRunner.Callback<Map<String, String>>() {
      @Override
      public void onError() {
        // Null marks failure, letting observers tell an error apart from an empty map.
        result.postValue(null);
      }
      @Override
      public void onSuccess(Map<String, String> map) {
        result.postValue(map);
      }
    });
    return result;
  }

}
