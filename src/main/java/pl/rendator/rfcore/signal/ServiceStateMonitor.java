/*
 * Turns the stream of platform ServiceState objects into derived LiveData values bound into the
 * shared SignalStore: the service state, channel number, manual-selection flag, data registration
 * state, registration state, NR details and a merged restriction state. Platform members that may
 * be absent are looked up by name through Reflector, and each value is bound only when its lookups
 * succeed. The constructor does all the wiring once, so which values get bound depends on the
 * running platform. The restriction state goes to signalStore.dataConnectionState, the holder that
 * NetworkTypeProvider reads.
 */
package pl.rendator.rfcore.signal;

import android.telephony.ServiceState;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.BuildInfo;
import pl.rendator.rfcore.n.Reflections;
import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.result.RatingEvaluator;
import pl.rendator.rfcore.storage.LiveDataTransforms;

@Singleton
public class ServiceStateMonitor {
    public static final String TAG = "q";

    private final Reflector reflection;

    private final LiveDataTransforms liveDataMapper;
    private final RatingEvaluator enumHelper;
    private final SignalStore signalStore;
    /**
     * Holds the cell identity of the selected data registration. It is an empty MutableLiveData
     * with no value when getCellIdentity can't be resolved.
     */
    public final LiveData<Object> cellIdentity;

    @Inject
    public ServiceStateMonitor(ServiceStateMonitor2 serviceState, LiveDataTransforms liveDataTransforms, Reflector reflection, SignalStore signalStore, RatingEvaluator enumHelper, BuildInfo buildInfo) {
        this.reflection = reflection;
        this.liveDataMapper = liveDataTransforms;
        this.enumHelper = enumHelper;
        this.signalStore = signalStore;

        signalStore.bind(signalStore.serviceState, liveDataTransforms.map(serviceState.serviceState, ServiceStateMonitor::readServiceState));

        // ServiceState.getChannelNumber exists from API level 28, so older releases skip the
        // channel binding.
        if (buildInfo.sdkVersion >= 28) {
            signalStore.bind(signalStore.cellId, liveDataTransforms.map(serviceState.serviceState, ServiceStateMonitor::readChannelNumber));
        }
        signalStore.bind(signalStore.roaming, liveDataTransforms.map(serviceState.serviceState, ServiceStateMonitor::isManualSelection));

        observeDataRegState(serviceState.serviceState);

        // A null class means NetworkRegistrationInfo isn't available. In that case none of the
        // registration-based values are bound and nrState stays null.
        Class<?> networkRegistrationInfoClass = reflection.forName("android.telephony.NetworkRegistrationInfo");
        LiveData<Object> registrationInfo = null;
        LiveData<RestrictionState> nrState =  null;
        if (networkRegistrationInfoClass != null) {
            registrationInfo = createRegistrationLiveData(networkRegistrationInfoClass, serviceState.serviceState);
            if (registrationInfo != null) {
                nrState = observeNrState(networkRegistrationInfoClass, registrationInfo);
                observeRegistrationState(networkRegistrationInfoClass, registrationInfo);
                observeDataSpecificInfo(networkRegistrationInfoClass, registrationInfo);
            }
        }

        this.cellIdentity = createCellIdentityLiveData(networkRegistrationInfoClass, registrationInfo);

        LiveData<RestrictionState> nrStatusLiveData = observeNrStatus(serviceState.serviceState);
        MediatorLiveData<RestrictionState> result = new MediatorLiveData<>();
        // When nrState exists, result mirrors it alone and the || skips the second call. The
        // mNRStatus reading is used only when nrState is null, and its fallback is then null, so
        // every reading passes through. If neither source exists, dataConnectionState is never
        // bound.
        if (addSourceIfPresent(result, nrState) || addSourceWithFallback(result, nrStatusLiveData, nrState)) {
            signalStore.bind(signalStore.dataConnectionState, result);
        }
    }

    @Nullable
    private LiveData<Object> createRegistrationLiveData(Class<?> networkRegistrationInfoClass, LiveData<ServiceState> serviceState) {
        Method networkRegistrationInfoListMethod = this.reflection.getDeclaredMethod(ServiceState.class, "getNetworkRegistrationInfoList");
        Method accessNetworkTechnologyMethod = this.reflection.getDeclaredMethod(networkRegistrationInfoClass, "getAccessNetworkTechnology");
        Method availableServicesMethod = this.reflection.getDeclaredMethod(networkRegistrationInfoClass, "getAvailableServices");
        if (networkRegistrationInfoListMethod == null || accessNetworkTechnologyMethod == null || availableServicesMethod == null) {
            return null;
        }
        return liveDataMapper.map(serviceState, serviceState12 -> findDataRegistrationInfo(networkRegistrationInfoListMethod, accessNetworkTechnologyMethod, availableServicesMethod, serviceState12));
    }

    private static Boolean isManualSelection(ServiceState serviceState) {
        return serviceState == null ? null : serviceState.getIsManualSelection();
    }

    private static Integer readAccessTechnology(Method method, ServiceState serviceState) {
        return serviceState == null ? null : Reflections.invokeMethodOrDefault(serviceState, method, Integer.class, null);
    }

    /**
     * Returns the first registration entry whose access technology is non-null and not 18, and
     * whose available services include DATA. A null ServiceState, a null list or no match gives
     * null.
     */
    private static Object findDataRegistrationInfo(Method networkRegistrationInfoListMethod, Method accessNetworkTechnologyMethod, Method availableServicesMethod, ServiceState serviceState) {
        if (serviceState == null) {
            return null;
        }

        List<?> networkRegistrationInfoList = Reflections.invokeMethodOrDefault(serviceState, networkRegistrationInfoListMethod, List.class, null);
        if (networkRegistrationInfoList == null) {
            return null;
        }

        for (Object networkRegistrationInfo : networkRegistrationInfoList) {
            Integer accessNetworkTechnology = Reflections.invokeIntMethod(accessNetworkTechnologyMethod, networkRegistrationInfo);
            // 18 is IWLAN, which is skipped
            if (accessNetworkTechnology == null || accessNetworkTechnology == 18) {
                continue;
            }

            List<?> availableServices = Reflections.invokeMethodOrDefault(networkRegistrationInfo, availableServicesMethod, List.class, null);
            if (availableServices == null) {
                continue;
            }

            // contains compares by equals against the boxed int, so it matches only list elements
            // that are Integer 2. For example, [1, 2] matches and [1, 3] does not.
            if (availableServices.contains(ServiceDomain.DATA.code)) {
                return networkRegistrationInfo;
            }
        }

        return null;
    }

    /**
     * If the field reading is null, fromCode turns it into NONE. Only a null ServiceState yields
     * null here.
     */
    private static RestrictionState readNrStatus(Field nrStatusField, ServiceState serviceState) {
        return serviceState == null ? null : RestrictionState.fromCode(Reflections.getIntField(nrStatusField, serviceState));
    }

    /**
     * This splits the same way as readNrStatus: a null method result becomes NONE through
     * fromCode, while a null registration entry gives null.
     */
    private static RestrictionState readNrState(Method nrStateMethod, Object object) {
        return object == null ? null : RestrictionState.fromCode(Reflections.invokeMethodOrDefault(object, nrStateMethod, Integer.class, null));
    }

    private static Integer readInteger(Method method, Object object) {
        return object == null ? null : Reflections.invokeMethodOrDefault(object, method, Integer.class, null);
    }

    private static Integer readChannelNumber(ServiceState serviceState) {
        return serviceState == null ? null : serviceState.getChannelNumber();
    }

    private static Object readObject(Method method, Object object) {
        return object == null ? null : Reflections.invokeMethodOrDefault(object, method, Object.class, null);
    }

    private static ServiceState2 readServiceState(ServiceState serviceState) {
        return serviceState == null ? null : ServiceState2.fromCode(serviceState.getState());
    }

    /**
     * Holds four flags read from DataSpecificRegistrationInfo. Each is a Boolean object that can
     * be null when its reading is null, which keeps "unknown" distinct from false.
     */
    public static class NrStatus {
        public final Boolean isDcNrRestricted;
        public final Boolean isEnDcAvailable;
        public final Boolean isNrAvailable;
        public final Boolean isUsingCarrierAggregation;

        public NrStatus(Boolean dcNrRestricted, Boolean enDcAvailable, Boolean nrAvailable, Boolean usingCarrierAggregation) {
            isDcNrRestricted = dcNrRestricted;
            isEnDcAvailable = enDcAvailable;
            isNrAvailable = nrAvailable;
            isUsingCarrierAggregation = usingCarrierAggregation;
        }
    }

    /**
     * Returns null when the registration entry or its data-specific info is null. Otherwise it
     * reads three fields and the carrier-aggregation method from the data-specific object, each
     * one independently.
     */
    private static NrStatus buildNrStatus(Method dataSpecificInfoMethod, Field dcNrRestrictedField, Field enDcAvailableField, Field nrAvailableField, Method isUsingCarrierAggregationMethod, Object object) {
        if (object == null) {
            return null;
        }

        Object dataSpecificInfo = Reflections.invokeMethodOrDefault(object, dataSpecificInfoMethod, Object.class, null);
        if (dataSpecificInfo == null) {
            return null;
        }

        return new NrStatus(
                Reflections.getFieldValueAs(dcNrRestrictedField, dataSpecificInfo, Boolean.class),
                Reflections.getFieldValueAs(enDcAvailableField, dataSpecificInfo, Boolean.class),
                Reflections.getFieldValueAs(nrAvailableField, dataSpecificInfo, Boolean.class),
                Reflections.invokeMethodOrDefault(dataSpecificInfo, isUsingCarrierAggregationMethod, Boolean.class, null)
        );
    }

    /**
     * Binds signalStore.signalLevel to the integer from getDataRegState. Nothing is bound when
     * that method can't be found.
     */
    private void observeDataRegState(LiveData<ServiceState> serviceState) {
        Method getDataRegStateMethod = this.reflection.getDeclaredMethod(ServiceState.class, "getDataRegState");
        if (getDataRegStateMethod == null) {
            return;
        }
        signalStore.bind(signalStore.signalLevel, liveDataMapper.map(serviceState, serviceState1 -> readAccessTechnology(getDataRegStateMethod, serviceState1)));
    }

    /**
     * Writes source into result when fallback is null, or when enumHelper.contains matches
     * fallback's current value against null and NONE. On the constructor's path, fallback is
     * always null.
     */
    private void setFallbackValue(LiveData<RestrictionState> fallback, MediatorLiveData<RestrictionState> result, RestrictionState source) {
        if (fallback == null || enumHelper.contains(fallback.getValue(), null, RestrictionState.NONE)) {
            result.setValue(source);
        }
    }

    /**
     * Returns whether a source was attached, which lets the constructor decide whether to bind the
     * result.
     */
    private boolean addSourceIfPresent(MediatorLiveData<RestrictionState> result, @Nullable LiveData<RestrictionState> sourceValue) {
        if (sourceValue == null) {
            return false;
        }

        result.addSource(sourceValue, result::setValue);
        return true;
    }

    private boolean addSourceWithFallback(MediatorLiveData<RestrictionState> result, @Nullable LiveData<RestrictionState> sourceValue, @Nullable LiveData<RestrictionState> fallback) {
        if (sourceValue == null) {
            return false;
        }

        result.addSource(sourceValue, nrStatus -> setFallbackValue(fallback, result, nrStatus));
        return true;
    }

    @Nullable
    private LiveData<RestrictionState> observeNrStatus(LiveData<ServiceState> serviceState) {
        // Returns null when the mNRStatus field can't be found, which leaves the constructor with
        // no restriction source to add.
        Field nrStatusField = this.reflection.getDeclaredField(ServiceState.class, "mNRStatus");
        if (nrStatusField == null) {
            return null;
        }
        return liveDataMapper.map(serviceState, (serviceState1 -> readNrStatus(nrStatusField, serviceState1)));
    }

    /**
     * This runs even when the registration lookups failed, so both arguments may be null. An
     * unresolved getCellIdentity gives an empty LiveData, so cellIdentity itself is never null.
     */
    private LiveData<Object> createCellIdentityLiveData(@Nullable Class<?> networkRegistrationInfoClass, LiveData<Object> registrationInfo) {
        Method cellIdentityMethod = this.reflection.getDeclaredMethod(networkRegistrationInfoClass, "getCellIdentity");
        if (cellIdentityMethod == null) {
            return new MutableLiveData<>();
        }
        return liveDataMapper.map(registrationInfo, registrationInfo1 -> readObject(cellIdentityMethod, registrationInfo1));
    }

    /**
     * Binds the raw registration-state integer into signalStore.networkType. Nothing is bound when
     * getRegistrationState is missing.
     */
    private void observeRegistrationState(Class<?> networkRegistrationInfoClass, LiveData<Object> registrationInfo) {
        Method registrationStateMethod = this.reflection.getDeclaredMethod(networkRegistrationInfoClass, "getRegistrationState");
        if (registrationStateMethod == null) {
            return;
        }
        signalStore.bind(signalStore.networkType, liveDataMapper.map(registrationInfo, registrationInfo1 -> readInteger(registrationStateMethod, registrationInfo1)));
    }

    @Nullable
    private LiveData<RestrictionState> observeNrState(Class<?> networkRegistrationInfoClass, LiveData<Object> registrationInfo) {
        Method nrStateMethod = this.reflection.getDeclaredMethod(networkRegistrationInfoClass, "getNrState");
        if (nrStateMethod == null) {
            return null;
        }
        return liveDataMapper.map(registrationInfo, registrationInfo1 -> readNrState(nrStateMethod, registrationInfo1));
    }

    /**
     * Needs both getDataSpecificInfo and the DataSpecificRegistrationInfo class. The four member
     * lookups after that are passed straight to buildNrStatus without null checks here.
     */
    private void observeDataSpecificInfo(Class<?> networkRegistrationInfoClass, LiveData<Object> registrationInfo) {
        Method getDataSpecificInfoMethod = this.reflection.getDeclaredMethod(networkRegistrationInfoClass, "getDataSpecificInfo");
        Class<?> dataSpecificRegistrationInfoClass = this.reflection.forName("android.telephony.DataSpecificRegistrationInfo");
        if (getDataSpecificInfoMethod == null || dataSpecificRegistrationInfoClass == null) {
            return;
        }

        Field isDcNrRestrictedField = this.reflection.getDeclaredField(dataSpecificRegistrationInfoClass, "isDcNrRestricted");
        Field isNrAvailableField = this.reflection.getDeclaredField(dataSpecificRegistrationInfoClass, "isNrAvailable");
        Field isEnDcAvailableField = this.reflection.getDeclaredField(dataSpecificRegistrationInfoClass, "isEnDcAvailable");
        Method isUsingCarrierAggregationMethod = this.reflection.getDeclaredMethod(dataSpecificRegistrationInfoClass, "isUsingCarrierAggregation");
        signalStore.bind(signalStore.nrState, liveDataMapper.map(registrationInfo, registrationInfo1 -> buildNrStatus(getDataSpecificInfoMethod, isDcNrRestrictedField, isEnDcAvailableField, isNrAvailableField, isUsingCarrierAggregationMethod, registrationInfo1)));
    }

    /**
     * Service domain codes. Only DATA's code is used, matched against each registration's
     * available services.
     */
    public enum ServiceDomain {
        UNKNOWN(0),
        VOICE(1),
        DATA(2),
        SMS(3),
        VIDEO(4),
        EMERGENCY(5);

        public final int code;

        ServiceDomain(int code) {
            this.code = code;
        }
    }
}
