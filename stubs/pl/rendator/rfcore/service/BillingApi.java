// Stand-in for the billing service the host app would bind: no store here, so it answers unpaid.
package pl.rendator.rfcore.service;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Purchase check for the locally known subscription. This build carries no billing client, so
 * no purchase can be confirmed and the check answers unpaid.
 */
@Singleton
public class BillingApi {

    @Inject
    public BillingApi() {
    }

    /** Answers whether a paid subscription is known on this device: never, without billing. */
    public boolean checkLocalSubscription() {
        return false;
    }
}
