/*
 * Groups small integer level measurements that differ only in unit and in the inclusive range of
 * raw values they accept. Each class routes isNullValue through its own isOutOfRange, so a null or
 * out-of-range reading reports missing and formats as N/A. Four of them show the raw value
 * unchanged; RatioLevel alone converts it.
 */
package pl.rendator.rfcore.signal.metrics;

public class Levels {


    public static class RssiLevel extends RawMeasurement<Integer> {
        public RssiLevel(String name)
        {
            super(name, "dBm");
        }

        protected boolean isOutOfRange(Integer value) {
            // Accepts -120..0 inclusive.
            return value == null || value > 0 || value < -120;
        }

        @Override
        protected boolean isNullValue(Integer integer)
        {
            return isOutOfRange(integer);
        }
    }

    public static class SnrLevel extends RawMeasurement<Integer> {
        public SnrLevel(String name)
        {
            super(name, "dB");
        }

        protected boolean isOutOfRange(Integer value) {
            // Accepts -100..300 inclusive.
            return value == null || value < -100 || value > 300;
        }

        @Override
        protected boolean isNullValue(Integer integer)
        {
            return isOutOfRange(integer);
        }
    }

    public static class CorrelationLevel extends RawMeasurement<Integer> {
        public CorrelationLevel(String name)
        {
            super(name, "dB");
        }

        protected boolean isOutOfRange(Integer value) {
            // Accepts 0..8 inclusive.
            return value == null || value > 8 || value < 0;
        }

        @Override
        protected boolean isNullValue(Integer integer)
        {
            return isOutOfRange(integer);
        }
    }

    public static class MarginLevel extends RawMeasurement<Integer> {
        public MarginLevel(String name)
        {
            super(name, "dB");
        }

        protected boolean isOutOfRange(Integer value) {
            // Only -2 and lower are valid. -1, 0 and all positive values count as missing.
            return value == null || value >= -1;
        }

        @Override
        protected boolean isNullValue(Integer integer)
        {
            return isOutOfRange(integer);
        }
    }

    public static class RatioLevel extends Measurement2<Integer, Double> {
        public RatioLevel(String name)
        {
            super(name, "dB");
        }

        @Override
        protected Double convert(Integer rawValue) {
            return getDbValue(rawValue);
        }

        protected boolean isOutOfRange(Integer value) {
            // Accepts -160..0 inclusive, read as tenths of a dB.
            return value == null || value > 0 || value < -160;
        }

        protected Double getDbValue(Integer value)
        {
            if (isMissing()) return null;
            // Divides by 10.0 to get whole dB, so -125 becomes -12.5 and the accepted range maps
            // to -16.0..0.0.
            return value/10.0;
        }

        @Override
        protected boolean isNullValue(Integer integer)
        {
            return isOutOfRange(integer);
        }
    }

}
