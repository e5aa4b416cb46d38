package pl.rendator.rfcore.parse.check.template.creator;

/**
 * Kinds of test a creator can build. Commands carry the int code; schedules keep the name.
 */
public enum TestType {
    UNKNOWN(0),
    PING(1),
    DOWNLOAD(2),
    UPLOAD(3),
    COMPOSITE(4),
    FULL(5),
    FULL_AND_YOUTUBE(6),
    FULL_AND_YOUTUBE_PRO(7),
    FULL_AND_VKONTAKTE(8),
    FULL_AND_VKONTAKTE_PRO(9),
    FULL_AND_VIDEO(10),
    FULL_AND_VIDEO_PRO(11),
    YOUTUBE(12),
    YOUTUBE_PRO(13),
    VKONTAKTE(14),
    VKONTAKTE_PRO(15),
    STREAMING(16),
    STREAMING_PRO(17),
    FEEDBACK(18);

    public final int code;

    TestType(int code) {
        this.code = code;
    }

    /**
     * Any code without a matching type maps to UNKNOWN.
     */
    public static TestType valueOf(int code) {
        for (TestType type : TestType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
