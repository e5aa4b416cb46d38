/*
 * Gets an object id from the cloud function getId and keeps the first successful result in memory.
 * fetchId returns the cached id at once. Otherwise it checks that the remote config context is
 * ready, sends installation params, and then onIdResponse turns the response map into the id and
 * caches it.
 */
package pl.rendator.rfcore.objectid;

import bolts.Task;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.ParseSessionManager;

@Singleton
public class ObjectIdFetcher {

    public static final String TAG = "a";
    private final ParseSessionManager parseClient;
    private final RemoteConfig parseApp;
    /**
     * Set only by a successful response; it stays null after failures, so the next call asks the
     * server again.
     */
    private String cachedId;

    @Inject
    public ObjectIdFetcher(RemoteConfig app, ParseSessionManager client) {
        this.parseClient = client;

        this.parseApp = app;
    }

    private Task onIdResponse(Task result) throws Exception {
        Logs.info(TAG, "GetId response " + result.toString());
        // A failed cloud call passes its error on and leaves the cache untouched.
        if(result.isFaulted()) return Task.forError(result.getError());

        // The cloud result is cast to a string-keyed map, so another shape fails here and the task
        // faults.
        IdResponse response = new IdResponse((Map<String, Object>) result.getResult());
        return Task.forResult(this.cachedId = response.getId());
    }

    private Task<String> fetchId(boolean create) {
        if (this.cachedId != null) return Task.forResult(this.cachedId);

        Logs.info(TAG, "Getting id from parse");
        RemoteConfig.SdkState remoteConfigState = this.parseApp.getState();

        // Without a ready context no request is sent, and the task fails at once.
        if(!remoteConfigState.isContextReady())
            return Task.forError(new Exception("Context not ready"));

        InstallationParams params = new InstallationParams(remoteConfigState.getInstallation(), create);
        return this.parseClient.callCloudFunction("getId", params.getFields())
                .continueWithTask(task -> onIdResponse(task));
    }

    /**
     * Always passes create as true, so the request carries dontCreate false.
     */
    public Task<String> getId() {
        return fetchId(true);
    }

}
