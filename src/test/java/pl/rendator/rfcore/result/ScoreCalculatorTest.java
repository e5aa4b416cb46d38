package pl.rendator.rfcore.result;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The scores are the smallest partial ratio of the measured values to their goals. */
public class ScoreCalculatorTest {

    private final ScoreCalculator calculator = new ScoreCalculator();

    private static RatingInput input(Double latencyNanos, Integer download, Integer upload) {
        return new RatingInput.Builder().setPrimary(latencyNanos).setSecondary(download).setTertiary(upload).build();
    }

    @Test
    public void theWeakestPartDecidesTheScore() {
        // 100 ms against a 50 ms goal gives 50; 250 kB/s against 125 kB/s gives 200.
        assertEquals(50, calculator.scoreWithUpload(input(100_000_000., 250_000, 250_000)));
        assertEquals(200, calculator.scoreDefault(input(50_000_000., 250_000, null)));
    }

    @Test
    public void missingOrZeroValuesScoreZero() {
        assertEquals(0, calculator.scoreWithLatency(input(0., 250_000, 250_000)));
        assertEquals(0, calculator.scoreSlowLinkBoth(input(150_000_000., 8_000, null)));
        assertEquals(0, calculator.scoreDefault(RatingInput.EMPTY));
    }
}
