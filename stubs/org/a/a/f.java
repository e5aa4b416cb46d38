// Stand-in for the hidden-API exemption call of the reflectors: the exemption is a matter of the
// phone's runtime, which this build does not have, so there is nothing to exempt.
package org.a.a;

public class f {
    public static boolean b(String... signaturePrefixes) {
        return true;
    }
}
