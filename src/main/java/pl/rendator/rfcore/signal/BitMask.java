/*
 * Masks an Integer or Long down to a fixed number of low bits, but passes null and the type's
 * MAX_VALUE through unchanged. For example, MASK_6 turns 0x7F into 0x3F.
 */
package pl.rendator.rfcore.signal;

public enum BitMask {
    MASK_6(0x3F),
    MASK_9(0x1FF),
    MASK_16(0xFFFF),
    MASK_18(0x3FFFF),
    MASK_24(0xFFFFFF),
    MASK_28(0xFFFFFFF),
    MASK_36(0xFFFFFFFFFL)
    ;

    private final long mask;
    private final int maxInt = Integer.MAX_VALUE;
    private final long maxLong = Long.MAX_VALUE;

    BitMask(long mask){
        this.mask = mask;
    }

    public Integer apply(Integer value)
    {
        if (value == null) { return null; }
        if (value == maxInt) { return value; }
        return (int) (mask & value);
    }

    public Long apply(Long value)
    {
        if (value == null) { return null; }
        if (value == maxLong) { return value; }
        return mask & value;
    }
}
