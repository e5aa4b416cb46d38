/*
 * Turns a RatingInput into a single score in percent for several link profiles. Each profile
 * scores the primary value with ratioPercent, where smaller is better, and the secondary and
 * tertiary values with intRatioPercent, where larger is better, each against a fixed goal.
 * combineScores then keeps the lowest. A missing value scores 0 and so decides the result.
 */
package pl.rendator.rfcore.result;

import javax.inject.Inject;

public class ScoreCalculator {

    @Inject
    public ScoreCalculator() {
    }

    // Smallest of the non-null partial scores, never below zero
    private int combineScores(Integer... values) {
        Integer score = null;
        for (Integer value : values) {
            score = minOf(score, value);
        }
        // Example: partial scores of 200 and 50 give 50. A negative minimum becomes 0, and nothing
        // caps the score at 100.
        return (score == null || score < 0) ? 0 : score;
    }

    // Percentage of goal relative to the measured value (smaller values score higher)
    private Integer ratioPercent(Double goal, Double rate) {
        if (rate == null || rate == 0.0) {
            return 0;
        } else {
            // A goal of 200,000,000 against 100,000,000 gives 200. A tiny positive rate overflows
            // the cast and saturates at Integer.MAX_VALUE.
            return (int) (goal * 100. / rate);
        }
    }

    private Integer minOf(Integer old, Integer value) {
        if (old == null) {
            return value;
        } else if (value == null) {
            return old;
        } else {
            return Math.min(old, value);
        }
    }

    private Integer intRatioPercent(Integer goal, Integer rate) {
        if (rate == null) {
            return 0;
        } else {
            // Multiplying by 100. first switches to double arithmetic, so large values cannot
            // overflow int; for example, 62,500 against a goal of 125,000 gives 50.
            return (int) Math.round(rate * 100. / goal);
        }
    }

    public int scoreDefault(RatingInput input) {
        // The goal 1,000 * 1,000 / 8 is 125,000 in integer arithmetic; the other profiles' goals
        // work out to 750,000, 250,000, 187,500 and 8,000.
        return combineScores(
                ratioPercent(200_000_000., input.primary),
                intRatioPercent(1_000 * 1_000 / 8, input.secondary)
        );
    }

    public int scoreFastLink(RatingInput input) {
        return combineScores(
                ratioPercent(200_000_000., input.primary),
                intRatioPercent(6_000 * 1_000 / 8, input.secondary)
        );
    }

    public int scoreMediumLink(RatingInput input) {
        return combineScores(
                ratioPercent(200_000_000., input.primary),
                intRatioPercent(2_000 * 1_000 / 8, input.secondary)
        );
    }

    public int scoreSlowLinkWithLatency(RatingInput input) {
        return combineScores(
                ratioPercent(150_000_000., input.primary),
                intRatioPercent(1_500 * 1_000 / 8, input.secondary),
                intRatioPercent(1_500 * 1_000 / 8, input.tertiary)
        );
    }

    public int scoreSlowLinkBoth(RatingInput input) {
        return combineScores(
                ratioPercent(150_000_000., input.primary),
                intRatioPercent(64_000 / 8, input.secondary),
                intRatioPercent(64_000 / 8, input.tertiary)
        );
    }

    public int scoreWithUpload(RatingInput input) {
        return combineScores(
                ratioPercent(50_000_000., input.primary),
                intRatioPercent(2_000 * 1_000 / 8, input.secondary),
                intRatioPercent(1_000 * 1_000 / 8, input.tertiary)
        );
    }

    public int scoreWithLatency(RatingInput input) {
        return combineScores(
                ratioPercent(200_000_000., input.primary),
                intRatioPercent(1_000 * 1_000 / 8, input.secondary),
                intRatioPercent(1_000 * 1_000 / 8, input.tertiary)
        );
    }
}
