/*
 * Grades download, upload and latency tests into GradedValue results and formats raw rates and
 * latencies for display. Each evaluate method first asks preliminaryVerdict whether the test state
 * alone settles the grade. Only otherwise does it read the measured value, map it to a Rating
 * through fixed thresholds and hand value, second figure and rating to GradedValue.of. A negative
 * measured value is graded very bad.
 */
package pl.rendator.rfcore.result;

import java.util.Locale;

import javax.inject.Inject;

import pl.rendator.rfcore.parse.Rating;
import pl.rendator.rfcore.parse.check.BaseTargetTest;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Upload;

public class RatingEvaluator {

    @Inject
    public RatingEvaluator() {
    }

    private Rating qualityForLatency(double latency) {
        // Lower is better here: 27,599,999 is very good, 100,000,000 average, and 124,000,000 or
        // more very bad.
        if (latency < 27_600_000) {
            return Rating.VERY_GOOD;
        } else if (latency < 68_000_000) {
            return Rating.GOOD;
        } else if (latency < 108_000_000) {
            return Rating.AVERAGE;
        } else if (latency < 124_000_000) {
            return Rating.BAD;
        } else {
            return Rating.VERY_BAD;
        }
    }

    private GradedValue verdictFor(double rate, double rateMax, Rating rating) {
        if (rate < 0) {
            return GradedValue.veryBad;
        } else {
            return GradedValue.of(rate, rateMax, rating);
        }
    }

    // Returns a verdict when the test state alone decides it, otherwise null
    private GradedValue preliminaryVerdict(BaseTargetTest<?> test, boolean basicIsUnknown) {
        if (test == null) {
            return GradedValue.unknown;
        }
        switch (test.getState()) {
            case UNKNOWN:
            case NEW:
                return GradedValue.unknown;
            case STARTED:
                // All callers pass false, so a started test is graded from whatever values it
                // holds so far.
                return (basicIsUnknown) ? GradedValue.unknown : null;
            case FINISHED:
                // A finished test that failed is very bad regardless of its numbers; a successful
                // one goes on to be graded.
                return (test.getSuccess()) ? null : GradedValue.veryBad;
            default:
                return null;
        }

    }

    private Rating qualityForDownload(double rate) {
        // Thresholds work out to 1,845,000, 615,000, 180,000 and 77,500; for example, 700,000
        // grades good.
        if (rate >= 12_300 * 150) {
            return Rating.VERY_GOOD;
        } else if (rate >= 4_100 * 150) {
            return Rating.GOOD;
        } else if (rate >= 1_200 * 150) {
            return Rating.AVERAGE;
        } else if (rate >= 77_500) {
            return Rating.BAD;
        } else {
            return Rating.VERY_BAD;
        }
    }

    private String latencyUnit(Double latencyMs) {
        return "ms";
    }

    private double toMegabits(Double latencyMs) {
        if (latencyMs == null) {
            return 0.0;
        } else {
            // Divides by one million and rounds to a whole number, so 27,600,000 becomes 28 and
            // formatLatency prints "28.0 ms".
            return Math.round(latencyMs / 1e6);
        }
    }

    private Rating qualityForUpload(double rate) {
        // Thresholds work out to 172,500, 102,500, 90,000 and 4,960; for example, 95,000 grades
        // average.
        if (rate >= 23 * 7500) {
            return Rating.VERY_GOOD;
        } else if (rate >= 102_500) {
            return Rating.GOOD;
        } else if (rate >= 90_000) {
            return Rating.AVERAGE;
        } else if (rate >= 4_960) {
            return Rating.BAD;
        } else {
            return Rating.VERY_BAD;
        }
    }

    private double toDisplayRate(Double rate) {
        if (rate == null) {
            return 0.0;
        }
        // Treats the rate as bytes per second: dividing by 125,000 gives megabits and dividing by
        // 125 gives kilobits. For example, 1,845,000 shows as 14.76 Mbps and 12,500 as 100.00
        // kbps.
        return rate / ((rate > 12_500.0) ? (1_000_000 / 8.0) : (1000 / 8.0));
    }

    private String rateUnit(Double rate) {
        if (rate == null) {
            return "?";
        } else if (rate > 12_500.0) {
            return "Mbps";
        } else {
            return "kbps";
        }
    }

    public String formatLatency(Double latency) {
        if (latency == null) {
            return "?";
        } else {
            return String.format(Locale.US, "%.1f %s", toMegabits(latency), latencyUnit(latency));
        }
    }

    public GradedValue evaluateDownload(Download download) {
        GradedValue preliminaryVerdict = preliminaryVerdict(download, false);
        if (preliminaryVerdict != null) {
            return preliminaryVerdict;
        }
        double rate = download.getSpeed();
        // The maximum is converted with intValue before being widened back to double.
        return verdictFor(rate, download.getSpeedMax().intValue(), qualityForDownload(rate));
    }

    public GradedValue evaluateLatency(Latency latency) {
        GradedValue preliminaryVerdict = preliminaryVerdict(latency, false);
        if (preliminaryVerdict != null) {
            return preliminaryVerdict;
        }
        double rate = latency.getRttAvg();
        if (rate < 0) {
            return GradedValue.veryBad;
        } else {
            // Latency passes the minimum round-trip time where the rate tests pass their maximum
            // speed.
            return GradedValue.of(rate, latency.getRttMin().doubleValue(), qualityForLatency(rate));
        }
    }

    public GradedValue evaluateUpload(Upload upload) {
        GradedValue preliminaryVerdict = preliminaryVerdict(upload, false);
        if (preliminaryVerdict != null) {
            return preliminaryVerdict;
        }
        double rate = upload.getSpeed();
        return verdictFor(rate, upload.getSpeedMax().intValue(), qualityForUpload(rate));
    }

    public <T extends Enum> boolean contains(T state, T... states) {
        // Matches by identity; an empty states list gives false.
        for (T other : states) {
            if (other == state) {
                return true;
            }
        }
        return false;
    }

    public String formatRate(Double rate) {
        if (rate == null) {
            return "?";
        } else {
            return String.format(Locale.US, "%.2f %s", toDisplayRate(rate), rateUnit(rate));
        }
    }
}
