/*
 * Lists network technologies, each with a fixed display label held in name, such as "5G" for NR or
 * "?" for UNKNOWN.
 */
package pl.rendator.sdk;

/**
 * Network technology of a measurement; name is the display label.
 */
public enum NetworkType {
    UNKNOWN("?"),
    GPRS("GPRS"),
    EDGE("EDGE"),
    UMTS("UMTS"),
    CDMA("CDMA"),
    EVDO_0("EVDO 0"),
    EVDO_A("EVDO A"),
    ONE_X_RTT("1xRTT"),
    HSDPA("HSDPA"),
    HSUPA("HSUPA"),
    HSPA("HSPA"),
    IDEN("iDEN"),
    EVDO_B("EVDO B"),
    LTE("LTE"),
    EHRPD("eHRPD"),
    HSPAP("HSPA+"),
    GSM("GSM"),
    SCDMA("SCDMA"),
    IWLAN("IWLAN"),
    LTE_CA("LTE+"),
    NR("5G"),
    WCDMA("WCDMA"),
    NR_NSA("5G NSA");

    /**
     * This field is separate from the enum's built-in name() method: for NR, name is "5G" while
     * name() returns "NR".
     */
    public final String name;

    NetworkType(String name) {
        this.name = name;
    }
}
