/*
 * Immutable graded result pairing an optional value and extra number with a Rating. The constant
 * unknown is marked complete but not failed, veryBad is marked failed but not complete, and of()
 * builds ordinary results with both flags false and any of its fields possibly null.
 */
package pl.rendator.rfcore.result;

import pl.rendator.rfcore.parse.Rating;

public class GradedValue {

    public static final GradedValue unknown = new GradedValue(false, true, null, null, Rating.UNKNOWN);
    public static final GradedValue veryBad = new GradedValue(true, false, null, null, Rating.VERY_BAD);
    public final Double value;
    public final Double extra;
    public final Rating grade;
    public final boolean failed;
    public final boolean complete;

    private GradedValue(boolean failed, boolean complete, Double value, Double extra, Rating grade) {
        this.value = value;
        this.extra = extra;
        this.grade = grade;
        this.failed = failed;
        this.complete = complete;
    }

    public static GradedValue of(Double value, Double extra, Rating grade) {
        return new GradedValue(false, false, value, extra, grade);
    }

    @Override
    public String toString() {
        return "ValueM{" +
                "value='" + value + '\'' +
                ", extra='" + extra + '\'' +
                ", grade=" + grade +
                '}';
    }

}
