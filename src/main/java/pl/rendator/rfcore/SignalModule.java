/*
 * Declares a provider of Void whose eight parameters make the injector build each listed signal
 * component, so requesting Void forces all of them to be created.
 */
package pl.rendator.rfcore;

import dagger.Module;
import dagger.Provides;

import pl.rendator.rfcore.signal.SystemLiveData;
import pl.rendator.rfcore.signal.ConnectivityLiveData;
import pl.rendator.rfcore.signal.CellInfoSource;
import pl.rendator.rfcore.signal.NetworkTypeProvider;
import pl.rendator.rfcore.signal.ServiceStateMonitor;
import pl.rendator.rfcore.signal.SignalStrengthMonitor;
import pl.rendator.rfcore.signal.status.SignalStatus;
import pl.rendator.rfcore.signal.cell.CellRepository;

@Module
public class SignalModule {

  /** Returns nothing; only depends on the signal components. */
  @Provides
  Void provideVoid(ServiceStateMonitor serviceStateMonitor, SystemLiveData systemLiveData,
                   SignalStatus signalStatus,
                   ConnectivityLiveData connectivityLiveData,
                   CellRepository cellRepository,
                   SignalStrengthMonitor strengthMonitor,
                   CellInfoSource cellInfoSource,
                   NetworkTypeProvider networkTypeProvider) {
    // The value is always null; only the construction of the parameters matters.
    return null;
  }
}
