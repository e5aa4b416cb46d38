/*
 * Enumerates mobile network types, each with an integer code, a display label and two bandwidth
 * figures, and maps a raw code back to its constant. Codes 0 to 20 run in sequence, while WCDMA
 * and NR_NSA use 100 and 101. UNKNOWN, IDEN and EHRPD carry -1 for both bandwidths.
 */
package pl.rendator.rfcore.signal;

public enum NetworkType2 {
    UNKNOWN(0, "?", -1, -1),
    GPRS(1, "GPRS", 10000, 5000),
    EDGE(2, "EDGE", 29500, 14750),
    UMTS(3, "UMTS", 48000, 7500),
    CDMA(4, "CDMA", 48000, 7500),
    EVDO_0(5, "EVDO 0", 250000, 18000),
    EVDO_A(6, "EVDO A", 387500, 225000),
    ONE_X_RTT(7, "1xRTT", 18000, 18000),
    HSDPA(8, "HSDPA", 1800000, 712500),
    HSUPA(9, "HSUPA", 1800000, 712500),
    HSPA(10, "HSPA", 1800000, 712500),
    IDEN(11, "iDEN", -1, -1),
    EVDO_B(12, "EVDO B", 1800000, 712500),
    LTE(13, "LTE", 56250000, 12500000),
    EHRPD(14, "eHRPD", -1, -1),
    HSPAP(15, "HSPA+", 5275000, 2500000),
    GSM(16, "GSM", 56250000, 12500000),
    SCDMA(17, "SCDMA", 56250000, 12500000),
    IWLAN(18, "IWLAN", 56250000, 12500000),
    LTE_CA(19, "LTE+", 56250000, 12500000),
    NR(20, "5G", 312500000, 312500000),
    WCDMA(100, "WCDMA", 48000, 7500),

    // 5G Non Stand Alone
    NR_NSA(101, "5G NSA", 312500000, 312500000);

    /**
     * Does a linear scan of values(). A negative code returns UNKNOWN at once, and a code that no
     * constant holds, such as 50, also ends as UNKNOWN, so the result is never null.
     */
    public static NetworkType2 fromCode(int code) {
        if (code < 0) {
            return UNKNOWN;
        }

        for (NetworkType2 networkType : values()) {
            if (networkType.code == code) {
                return networkType;
            }
        }
        return UNKNOWN;
    }

    public final String label;
    public final int code;

    public final int downlinkBandwidth;
    public final int uplinkBandwidth;

    NetworkType2(int code, String label, int downlinkBandwidth, int uplinkBandwidth) {
        this.code = code;
        this.label = label;
        this.downlinkBandwidth = downlinkBandwidth;
        this.uplinkBandwidth = uplinkBandwidth;
    }
}
