/*
 * Declares the Dagger bindings that select the signal-strength, cell-info and cell-mapping
 * implementations from the SDK level in BuildInfo. Candidates arrive as Provider instances, so
 * only the branch taken is constructed. The mapping bindings form a chain in which each mapper is
 * built around the previous one as its fallback. provideCellMapper returns the entry point of that
 * chain that matches the running SDK level.
 */
package pl.rendator.rfcore.signal.cell;

import dagger.Module;
import dagger.Provides;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.signal.cell2.CellInfoFeed;
import pl.rendator.rfcore.signal.cell2.PollingCellInfoSource;
import pl.rendator.rfcore.signal.cell2.TelephonyCellInfoSource;
import pl.rendator.rfcore.signal.cell2.TimestampCellInfoSource;
import pl.rendator.rfcore.signal.cell.mapping.AllGenerationsFactory;
import pl.rendator.rfcore.signal.cell.mapping.Cell234Factory;
import pl.rendator.rfcore.signal.cell.mapping.Cell234FactoryAlt;
import pl.rendator.rfcore.signal.cell.mapping.Cell24Factory;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.signal.cell.mapping.FallbackCellMapper;
import pl.rendator.rfcore.signal.cell.mapping.GsmLteCellInfoMapper;
import pl.rendator.rfcore.signal.cell.mapping.NrCellInfoMapper;
import pl.rendator.rfcore.signal.cell.mapping.WcdmaCellInfoMapper;
import pl.rendator.rfcore.signal.cellrepo.CellRepository;
import pl.rendator.rfcore.signal.cellrepo.CellSource;
import pl.rendator.rfcore.signal.cellrepo.DualCellRepository;
import pl.rendator.rfcore.signal.cell.strength.LegacyStrengthProvider;
import pl.rendator.rfcore.signal.cell.strength.ModernStrengthProvider;
import pl.rendator.rfcore.signal.cell.strength.StrengthProvider;
import pl.rendator.rfcore.storage.LiveDataTransforms;

@Module
public class SignalModule {

    // SIGNAL STRENGTH SOURCE ==========================================================

    @Provides
    static StrengthProvider provideStrengthSource(BuildInfo buildInfo, Provider<LegacyStrengthProvider> legacyStrength, Provider<ModernStrengthProvider> modernStrength) {
        // Level 29 and above gets the modern strength provider; anything lower, such as 28, gets
        // the legacy one.
        return (buildInfo.sdkVersion >= 29) ? modernStrength.get() : legacyStrength.get();
    }

    // CELL SOURCE (f.e., new API, ...) ================================================

    @Provides
    static CellInfoFeed provideCellStrategy(
            BuildInfo buildInfo,
            Provider<PollingCellInfoSource> oldScanner,
            Provider<TelephonyCellInfoSource> newScanner,
            Provider<TimestampCellInfoSource> extScanner) {
        // Checks run from the highest level down, so 30 must be tested before 29; reversing them
        // would send level 30 to the telephony source.
        if (buildInfo.sdkVersion >= 30) {
            return extScanner.get();
        } else if (buildInfo.sdkVersion >= 29) {
            return newScanner.get();
        }
        return oldScanner.get();
    }

    // CELL REPOSITORY =================================================================

    @Provides
    static CellSource provideCellSource(CellRepository repository, CellMapper mapper, LiveDataTransforms transformer) {
        // CellRepository here is the type imported from the cellrepo package, not this package's
        // CellRepository. DualCellRepository wraps it together with the mapper and the transforms
        // helper.
        return new DualCellRepository(repository, mapper, transformer);
    }

    // CELL INFO MAPPING (per API level: 18, 24, 26, 28, 29, 30) ======================

   @Provides
   static GsmLteCellInfoMapper provideGsmLteMapper(Provider<CellMapper> mapper, FallbackCellMapper fallback) {
        // This is the base of the chain: it wraps FallbackCellMapper and takes the CellMapper as a
        // Provider, so it reaches the selected mapper lazily.
        return new GsmLteCellInfoMapper(mapper, fallback);
   }

   @Provides
   static WcdmaCellInfoMapper provideWcdmaMapper(Provider<CellMapper> mapper, GsmLteCellInfoMapper fallback) {
        // Argument order differs from provideGsmLteMapper: here the fallback comes first, then the
        // CellMapper provider.
        return new WcdmaCellInfoMapper(fallback, mapper);
   }

   @Provides
   static Cell234Factory provideCell234Factory(WcdmaCellInfoMapper fallback) {
        // Each binding from here extends the chain by one step: Cell234Factory wraps the WCDMA
        // mapper, Cell24Factory wraps Cell234Factory, and Cell234FactoryAlt wraps Cell24Factory.
        return new Cell234Factory(fallback);
   }

   @Provides
   static Cell24Factory provideCell24Factory(Cell234Factory mapper) {
        return new Cell24Factory(mapper);
   }

   @Provides
   static Cell234FactoryAlt provideCell234FactoryAlt(Cell24Factory mapper) {
        return new Cell234FactoryAlt(mapper);
   }

   @Provides
   static NrCellInfoMapper provideNrMapper(Provider<CellMapper> mapper, Cell234FactoryAlt fallback) {
        // Like the WCDMA mapper, this takes its fallback first and the CellMapper provider second.
        return new NrCellInfoMapper(fallback, mapper);
   }

   @Provides
   static AllGenerationsFactory provideAllGenerationsFactory(NrCellInfoMapper fallback) {
        return new AllGenerationsFactory(fallback);
   }

   @Provides
   static CellMapper provideCellMapper(
            BuildInfo buildInfo,
            Provider<GsmLteCellInfoMapper> mapper,
            Provider<WcdmaCellInfoMapper> mapperWcdma,
            Provider<Cell234Factory> factory24,
            Provider<Cell24Factory> factory4,
            Provider<Cell234FactoryAlt> factory1_4,
            Provider<NrCellInfoMapper> nr5G,
            Provider<AllGenerationsFactory> fiveG
            ) {
        // Picks the head of the chain by level, highest first. For example, level 27 matches the
        // 26 branch and returns Cell24Factory, which falls back through Cell234Factory and
        // WcdmaCellInfoMapper to GsmLteCellInfoMapper. Below 18, the GsmLteCellInfoMapper alone is
        // used.
        if (buildInfo.sdkVersion >= 30) {
            return fiveG.get();
        } else if (buildInfo.sdkVersion >= 29) {
            return nr5G.get();
        } else if (buildInfo.sdkVersion >= 28) {
            return factory1_4.get();
        } else if (buildInfo.sdkVersion >= 26) {
            return factory4.get();
        } else if (buildInfo.sdkVersion >= 24) {
            return factory24.get();
        } else if (buildInfo.sdkVersion >= 18) {
            return mapperWcdma.get();
        }
        return mapper.get();
   }
}
