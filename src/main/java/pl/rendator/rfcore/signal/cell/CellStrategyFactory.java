/*
 * Supplies Dagger with the CellInfoFeed picked by SignalModule.provideCellStrategy. Each provide()
 * resolves BuildInfo and forwards the polling, telephony and timestamp source providers
 * unresolved. Only the branch selected by the SDK level therefore creates an instance, and
 * newInstance rejects a null result.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.signal.cell2.CellInfoFeed;
import pl.rendator.rfcore.signal.cell2.PollingCellInfoSource;
import pl.rendator.rfcore.signal.cell2.TelephonyCellInfoSource;
import pl.rendator.rfcore.signal.cell2.TimestampCellInfoSource;

public final class CellStrategyFactory implements Factory<CellInfoFeed> {
  private final Provider<BuildInfo> buildInfoProvider;

  private final Provider<PollingCellInfoSource> pollingProvider;

  private final Provider<TelephonyCellInfoSource> telephonyProvider;

  private final Provider<TimestampCellInfoSource> timestampProvider;

  public CellStrategyFactory(
      Provider<BuildInfo> buildInfoProvider,
      Provider<PollingCellInfoSource> pollingProvider,
      Provider<TelephonyCellInfoSource> telephonyProvider,
      Provider<TimestampCellInfoSource> timestampProvider) {
    this.buildInfoProvider = buildInfoProvider;
    this.pollingProvider = pollingProvider;
    this.telephonyProvider = telephonyProvider;
    this.timestampProvider = timestampProvider;
  }

  @Override
  public CellInfoFeed get() {
    return provide();
  }

  public CellInfoFeed provide() {
    // With sdkVersion 30 or higher the timestamp source is returned, at 29 the telephony source,
    // and anything lower falls back to polling.
    return newInstance(buildInfoProvider.get(), pollingProvider, telephonyProvider, timestampProvider);
  }

  public static CellStrategyFactory create(Provider<BuildInfo> buildInfoProvider,
      Provider<PollingCellInfoSource> pollingProvider,
      Provider<TelephonyCellInfoSource> telephonyProvider,
      Provider<TimestampCellInfoSource> timestampProvider) {
    return new CellStrategyFactory(buildInfoProvider, pollingProvider, telephonyProvider, timestampProvider);
  }

  /**
   * telephony2 carries the telephony source and telephony3 the timestamp source, and they reach
   * the module in that order.
   */
  public static CellInfoFeed newInstance(BuildInfo buildInfo,
      Provider<PollingCellInfoSource> polling, Provider<TelephonyCellInfoSource> telephony2,
      Provider<TimestampCellInfoSource> telephony3) {
    return Preconditions.checkNotNullFromProvides(SignalModule.provideCellStrategy(buildInfo, polling, telephony2, telephony3));
  }
}
