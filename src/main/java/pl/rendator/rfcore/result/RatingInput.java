/*
 * Immutable set of up to three measured values, each with a boolean flag, built through Builder.
 * ScoreCalculator reads primary as a Double and the other two as Integers. Any value may be null,
 * and EMPTY holds nulls with all flags false.
 */
package pl.rendator.rfcore.result;

public class RatingInput {
    public static final RatingInput EMPTY = new RatingInput(
            null, false,
            null, false,
            null, false
    );

    public final Double primary;
    public final Integer secondary;
    public final Integer tertiary;
    public final boolean primaryFlag;
    public final boolean secondaryFlag;
    public final boolean tertiaryFlag;

    /**
     * The argument order interleaves each value with its flag, unlike the field order;
     * Builder.build keeps them paired.
     */
    private RatingInput(Double primary, boolean primaryFlag, Integer secondary, boolean secondaryFlag, Integer tertiary, boolean tertiaryFlag) {
        this.primary = primary;
        this.primaryFlag = primaryFlag;
        this.secondary = secondary;
        this.secondaryFlag = secondaryFlag;
        this.tertiary = tertiary;
        this.tertiaryFlag = tertiaryFlag;
    }

    public static class Builder {
        private Double primary;
        private Integer secondary;
        private Integer tertiary;
        /**
         * The flags are public and can also be set directly; they default to false, and unset
         * values stay null.
         */
        public boolean primaryFlag = false;
        public boolean secondaryFlag = false;
        public boolean tertiaryFlag = false;

        public Builder setPrimary(Double primary) {
            this.primary = primary;
            return this;
        }

        public Builder setSecondary(Integer secondary) {
            this.secondary = secondary;
            return this;
        }

        public Builder setPrimaryFlag(boolean primaryFlag) {
            this.primaryFlag = primaryFlag;
            return this;
        }

        public RatingInput build() {
            // Each call builds a new RatingInput from the builder's current state, so a builder
            // can be reused after further setter calls.
            return new RatingInput(primary, primaryFlag, secondary, secondaryFlag, tertiary, tertiaryFlag);
        }

        public Builder setTertiary(Integer tertiary) {
            this.tertiary = tertiary;
            return this;
        }

        public Builder setSecondaryFlag(boolean secondaryFlag) {
            this.secondaryFlag = secondaryFlag;
            return this;
        }

        public Builder setTertiaryFlag(boolean tertiaryFlag) {
            this.tertiaryFlag = tertiaryFlag;
            return this;
        }
    }
}
