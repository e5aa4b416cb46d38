/*
 * Tracks the device location through the Google Play fused location client or, when Play services
 * is unavailable or fails to connect, through the platform LocationManager. The newest accepted
 * fix is kept as a LocationSnapshot with a trust flag. Callbacks and the public methods request
 * and stop pass Trigger values to stateMachine, whose transitions are declared in
 * createStateMachine. Each accepted fix replaces lastLocation and is announced by a local
 * "newLocationData" broadcast that carries the fix time. A non-null apiClient selects the fused
 * path in startUpdates, stopUpdates and disconnectAction, so onConnectionFailed clears it to fall
 * back to the platform providers.
 */
package pl.rendator.rfcore.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.a.a.a.b.f;
import com.a.a.a.c_2;
import com.a.a.a.d_2;
import com.a.a.a.e.e;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logs;

@Singleton
public class LocationProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "b";
    private final LocalBroadcastManager broadcastManager;

    private StateListener listener;
    private LocationManager locationManager;
    private GoogleApiClient apiClient;
    /**
     * Keyed by provider name, with a null name stored as "". Each value holds the time of the
     * trust check in milliseconds and its result, and is reused for five minutes.
     */
    private final ConcurrentMap<String, Pair<Long, Boolean>> trustCache = new ConcurrentHashMap<>();
    /**
     * Stays null until the first fix is stored, and becomes null again if updateLocation gets a
     * null Location; getLastLocation and isBetterLocation read it.
     */
    private LocationSnapshot lastLocation = null;
    private final e<Context, State, Trigger> contextHolder = new e<>(Trigger.INIT, Context.class);
    private Context context;

    /**
     * Gets the LocationManager first so the platform fallback is ready either way. Without Play
     * services it sends INIT_DONE at once with apiClient still null; otherwise INIT_DONE comes
     * later from onConnected or onConnectionFailed.
     */
    com.a.a.a.b.b<Context> initCallback = new com.a.a.a.b.b<Context>() {
        @Override
        public void a(Context context) {
            initLocationManager(context);
            int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (googlePlayServicesAvailable == ConnectionResult.SUCCESS) {
                connectFusedClient(context);
            } else {
                stateMachine.a(Trigger.INIT_DONE);
            }
        }
    };

    /**
     * connect returns before the outcome is known; the result arrives through this class's
     * onConnected, onConnectionSuspended or onConnectionFailed, registered here.
     */
    private void connectFusedClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    com.a.a.a.b.a_2 disconnectAction = new com.a.a.a.b.a_2() {
        @Override
        public void a() {
            // apiClient is null when Play services was unavailable or the connection failed, so it
            // is checked before isConnected.
            if (hasApiClient() && apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }
    };

    com.a.a.a.b.a_2 updateAction = new com.a.a.a.b.a_2() {
        @Override
        public void a() {
            // accuracy records the tier that was last started; the START guard in
            // createStateMachine compares it with requested.
            accuracy = requested;
            startUpdates(accuracy);
            Logs.info(TAG, "Location accuracy - " + accuracy);
        }
    };

    /**
     * Set by request just before START; null until request is first called.
     */
    private Accuracy requested;

    com.a.a.a.b.a_2 removeUpdatesAction = new com.a.a.a.b.a_2() {
        @Override
        public void a() {
            stopUpdates();
        }
    };

    /**
     * Unlike platformListener, this accepts every non-null fused fix without comparing it against
     * lastLocation.
     */
    final LocationListener fusedListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            updateLocation(location);
            broadcastNewLocation(location.getTime());
        }
    };
    /**
     * requestLegacyUpdates can register this listener with up to three providers at once, so each
     * fix is compared with the stored one before it replaces it.
     */
    final android.location.LocationListener platformListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (isBetterLocation(location, lastLocation)) {
                updateLocation(location);
                // A null fix only passes isBetterLocation when no fix was stored; the snapshot
                // stays null and nothing is broadcast.
                if (location != null) {
                    broadcastNewLocation(location.getTime());
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    // built after the trigger and callbacks it refers to have been initialized
    private final c_2<State, Trigger> stateMachine = createStateMachine();

    /**
     * The context is kept for the mock-location setting lookup in isLocationTrusted before it is
     * handed to stateMachine together with contextHolder.
     */
    @Inject
    public LocationProvider(Context context) {
        this.context = context;
        broadcastManager = LocalBroadcastManager.getInstance(context);
        stateMachine.a(contextHolder, context);
    }

    /**
     * Only the fix time in milliseconds goes out as the long extra "date"; receivers read the
     * coordinates through getLastLocation.
     */
    private void broadcastNewLocation(long date) {
        Intent intent = new Intent("newLocationData");
        intent.putExtra("date", date);
        broadcastManager.sendBroadcast(intent);
    }

    private void updateLocation(Location location) {
        // LocationSnapshot.of returns null for a null Location, so a null fix clears lastLocation;
        // onConnected can pass null when the fused client has no cached fix.
        lastLocation = LocationSnapshot.of(location, isLocationTrusted(context, location));
    }

    /**
     * Trust depends only on the device mock-location setting, not on the fix. It is cached per
     * provider for 300000 ms: a check at t=0 is reused at t=299999 and repeated at t=300000. A
     * null context returns false and caches nothing.
     */
    private boolean isLocationTrusted(Context context, Location location) {
        if (location == null) {
            return false;
        }
        String provider = location.getProvider();
        if (provider == null) {
            provider = "";
        }
        Pair<Long, Boolean> trustedStatus = trustCache.get(provider);
        long now = System.currentTimeMillis();
        if (trustedStatus != null && now - trustedStatus.first < 5 * 60 * 1000) {
            // cached result for this provider is still fresh
            return trustedStatus.second;
        }
        if (context == null) {
            return false;
        }
        boolean trusted = isMockLocationDisabled(context);
        trustCache.put(provider, new Pair<>(now, trusted));
        return trusted;
    }

    /**
     * Example: the old fix is at t=0 with accuracy 10 and the new fix is at t=60000 with accuracy
     * 150. The time delta of 60000 is within 120000, and the accuracy delta of 140 is worse but
     * not over 200. So the new fix is accepted only if it comes from the same provider.
     */
    private boolean isBetterLocation(Location location, LocationSnapshot oldLocation) {
        if (oldLocation == null) {
            return true;
        }

        // Check whether the new location fix is newer or older
        final long TIME_DELTA_THRESHOLD = 2 * 60 * 1000;
        long timeDelta = location.getTime() - oldLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TIME_DELTA_THRESHOLD;
        boolean isSignificantlyOlder = timeDelta < -TIME_DELTA_THRESHOLD;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - oldLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = stringsEqual(location.getProvider(), oldLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private boolean requestProviderUpdates(String provider, long minTime, float minDistance) {
        // Any exception is logged and turned into false, so the caller still tries its remaining
        // providers.
        try {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, platformListener);
            return true;
        } catch (Exception e) {
            Logs.error(TAG, Logs.messageOf(e), e);
        }
        return false;
    }

    /**
     * Null-safe equality; two null provider names compare equal.
     */
    private boolean stringsEqual(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equals(s2);
        }
    }

    private void initLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A SecurityException from either path, including the one requestLegacyUpdates throws when no
     * provider registered, is turned into the PERMISSION_ERROR trigger.
     */
    private void startUpdates(Accuracy accuracy) {
        try {
            if (hasApiClient()) {
                requestFusedUpdates(accuracy);
            } else {
                requestLegacyUpdates(accuracy);
            }
        } catch (SecurityException e) {
            Logs.error(TAG, Logs.messageOf(e), e);
            stateMachine.a(Trigger.PERMISSION_ERROR);
        }
    }

    @SuppressWarnings({ "MissingPermission" })
    private void requestLegacyUpdates(Accuracy accuracy) {
        boolean registered = false;
        switch (accuracy) {
            case VERY_LOW:
                registered |= requestProviderUpdates(LocationManager.PASSIVE_PROVIDER, Accuracy.VERY_LOW.getInterval(),
                        Accuracy.VERY_LOW.getSmallestDisplacement());
                registered |= requestProviderUpdates(LocationManager.NETWORK_PROVIDER, Accuracy.VERY_LOW.getInterval(),
                        Accuracy.VERY_LOW.getSmallestDisplacement());
                registered |= requestProviderUpdates(LocationManager.GPS_PROVIDER, Accuracy.VERY_LOW.getInterval(),
                        Accuracy.VERY_LOW.getSmallestDisplacement());
                break;
            case LOW:
                registered |= requestProviderUpdates(LocationManager.PASSIVE_PROVIDER, Accuracy.HIGH.getInterval(),
                        Accuracy.HIGH.getSmallestDisplacement());
                registered |= requestProviderUpdates(LocationManager.NETWORK_PROVIDER, Accuracy.LOW.getInterval(),
                        Accuracy.LOW.getSmallestDisplacement());
                registered |= requestProviderUpdates(LocationManager.GPS_PROVIDER, Accuracy.LOW.getInterval(),
                        Accuracy.LOW.getSmallestDisplacement());
                break;
            case HIGH:
                registered |= requestProviderUpdates(LocationManager.NETWORK_PROVIDER, Accuracy.HIGH.getInterval(),
                        Accuracy.HIGH.getSmallestDisplacement());
                registered |= requestProviderUpdates(LocationManager.GPS_PROVIDER, Accuracy.HIGH.getInterval(),
                        Accuracy.HIGH.getSmallestDisplacement());
                break;
        }
        // One successful registration is enough; the exception is thrown only when every provider
        // failed.
        if (!registered) {
            throw new SecurityException("No location provider allowed");
        }
    }

    /**
     * Returns true only when the setting string is exactly "0"; a null or any other value yields
     * false.
     */
    private static boolean isMockLocationDisabled(Context context) {
        if (context == null) {
            return false;
        }
        // check if mock location is disabled in device settings
        return "0".equals(android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    /**
     * The fastest interval is set equal to the interval, so for LOW the fixes are requested every
     * 60000 ms and not faster.
     */
    private void requestFusedUpdates(Accuracy accuracy) {
        LocationRequest request = LocationRequest.create();
        request.setPriority(accuracy.getPriority());
        request.setInterval(accuracy.getInterval());
        request.setFastestInterval(accuracy.getInterval());
        request.setSmallestDisplacement(accuracy.getSmallestDisplacement());
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, fusedListener);
    }

    private boolean hasApiClient() {
        return apiClient != null;
    }

    /**
     * Removes updates on the same path startUpdates chose; if the fused client exists but is
     * disconnected, nothing is removed.
     */
    private void stopUpdates() {
        if (hasApiClient()) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, fusedListener);
            }
        } else if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    /**
     * Called once from the stateMachine field initializer. The transitions refer to contextHolder,
     * initCallback, disconnectAction, updateAction and removeUpdatesAction, which are declared
     * above that field.
     */
    public c_2<State, Trigger> createStateMachine() {
        @SuppressWarnings("unchecked") d_2<State, Trigger> builder =
                new d_2<>();
        builder.c(State.NEW).a(contextHolder, new com.a.a.a.b.e<Context, State>() {

            @Override
            public State a(Context context) {
                return State.INIT_STOPPED;
            }
        });
        builder.c(State.INIT).a(contextHolder, initCallback, Context.class).b(disconnectAction)
                .a(Trigger.OFF, State.OFF);
        builder.c(State.INIT_STOPPED).b(State.INIT).a(Trigger.INIT_DONE, State.STOPPED).a(Trigger.START,
                State.INIT_WORKING);
        builder.c(State.INIT_WORKING).b(State.INIT).a(Trigger.INIT_DONE, State.WORKING).a(Trigger.STOP,
                State.INIT_STOPPED);
        builder.c(State.WORKING).b(State.INIT).a(Trigger.START, new f() {

            @Override
            public boolean a() {
                // True only when the accuracy passed to request differs from the tier last started
                // by updateAction.
                return requested != accuracy;
            }
        }).a(updateAction).b(removeUpdatesAction)
                .a(Trigger.STOP, State.STOPPED)
                .a(Trigger.SUSPEND, State.INIT_WORKING)
                .a(Trigger.PERMISSION_ERROR, State.WAITING_FOR_PERMISSION);
        builder.c(State.STOPPED).b(State.INIT).a(Trigger.START, State.WORKING);
        builder.c(State.WAITING_FOR_PERMISSION).b(State.STOPPED);
        builder.c(State.OFF);
        // Reads the state field that stateAction writes.
        com.a.a.a.b.d<State> stateSupplier = new com.a.a.a.b.d<State>() {

            @Override
            public State a() {
                return state;
            }
        };
        @SuppressWarnings("unchecked")
        com.a.a.a.b.b<State> stateAction = new com.a.a.a.b.b<State>() {
            @Override
            public void a(State state) {
                LocationProvider.this.state = state;
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        };
        c_2<State, Trigger> machine =
                new c_2<>(State.NEW, stateSupplier, stateAction, builder);
        machine.a(new com.a.a.a.b.c<State, Trigger>() {
            @Override
            public void a(State state, Trigger trigger) {
                // Triggers that the current state does not handle are only logged at debug level.
                Logs.debug(TAG, "State " + state + " does not support trigger " + trigger);
            }
        });
        machine.a(new com.a.a.a.c.a_2() {
            @Override
            public void a(String tag, String msg) {
                Logs.info(TAG, msg);
            }
        });
        return machine;
    }

    /**
     * Starts at VERY_LOW and changes only in updateAction.
     */
    private Accuracy accuracy = Accuracy.VERY_LOW;
    /**
     * Null until stateAction first writes it.
     */
    private State state;

    public void request(Accuracy accuracy) {
        // requested must be set before START so the START guard and updateAction see the new tier.
        this.requested = accuracy;
        stateMachine.a(Trigger.START);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void stop() {
        stateMachine.a(Trigger.OFF);
    }

    /**
     * May return null when no fix has been stored yet.
     */
    public LocationSnapshot getLastLocation() {
        return lastLocation;
    }

    public enum State {
        NEW, OFF, INIT, INIT_STOPPED, INIT_WORKING, WAITING_FOR_PERMISSION, WORKING, STOPPED
    }

    private enum Trigger {
        INIT, INIT_DONE, START, SUSPEND, PERMISSION_ERROR, STOP, OFF
    }

    public interface StateListener {
        void onStateChanged(State state);
    }

    /**
     * Seeds lastLocation from the fused client's cached fix without broadcasting, then reports
     * INIT_DONE.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        Logs.info(TAG, "Google play location connected");
        if (apiClient != null) {
            updateLocation(LocationServices.FusedLocationApi.getLastLocation(apiClient));
        }
        stateMachine.a(Trigger.INIT_DONE);
    }

    @Override
    public void onConnectionSuspended(int i) {
        stateMachine.a(Trigger.SUSPEND);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logs.info(TAG, "Google play location init failed - using default");
        // Clearing apiClient switches startUpdates, stopUpdates and disconnectAction to the
        // platform path before INIT_DONE is sent.
        apiClient = null;
        stateMachine.a(Trigger.INIT_DONE);
    }

    /**
     * The interval is in milliseconds; the displacement is in metres, and 0 applies no distance
     * filter.
     */
    public enum Accuracy {
        HIGH(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000, 0), // updates every second
        LOW(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 60000, 0), // updates every 60 seconds
        VERY_LOW(LocationRequest.PRIORITY_LOW_POWER, 600000, 0); // updates every 10 minutes

        private final int priority;
        private final int interval;
        private final int displacement;

        Accuracy(int priority, int interval, int displacement) {
            this.priority = priority;
            this.interval = interval;
            this.displacement = displacement;
        }

        public int getPriority() {
            return priority;
        }

        public int getInterval() {
            return interval;
        }

        public int getSmallestDisplacement() {
            return displacement;
        }
    }

}
