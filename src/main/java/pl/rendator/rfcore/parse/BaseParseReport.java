/*
 * Adds the user, device and version properties shared by reports. The static helpers build value
 * sources: a ParseEntityRequest for Parse-backed classes and a BasicValue for plain ones. add and
 * setLast look up the ValueSource registered in a Registry for this object's runtime class and
 * pass the object to its update.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseUser;

import pl.rendator.rfcore.Registry;
import pl.rendator.rfcore.value.BasicValue;
import pl.rendator.rfcore.value.ValueSource;
import pl.rendator.rfcore.storage2.ParseEntityRequest;

public abstract class BaseParseReport extends BaseParseObject {
    public static final String TAG = BaseParseObject.class.getSimpleName();

    private final ParseProperty.UserProperty userProperty =
            new ParseProperty.UserProperty(this, "user");
    private final ParseProperty.DeviceProperty deviceProperty =
            new ParseProperty.DeviceProperty(this, "device");
    private final ParseProperty.IntegerProperty versionProperty =
            new ParseProperty.IntegerProperty(this, "version");

    /**
     * The lookup key is the runtime class, so a subclass needs its own registry entry.
     */
    private ValueSource resolveFactory(Registry registry, Class clazz) {
        return registry.get(clazz);
    }

    public static <T extends Pinnable> ValueSource<T> createDefaultFactory(final Class<T> clazz,
                                                                           final String className) {
        return new ParseEntityRequest<T>(clazz, className);
    }

    public static <T> ValueSource<T> createSimpleFactory(Class<T> clazz) {
        return new BasicValue<T>(clazz);
    }

    /**
     * A ValueException from update reaches the caller.
     */
    public void add(Registry registry) throws ValueSource.ValueException {
        resolveFactory(registry, getClass()).update(this);
    }

    public Device getDevice() {
        return deviceProperty.getValue();
    }

    public ParseUser getUser() {
        return userProperty.getValue();
    }

    public int getVersion() {
        return versionProperty.getValue();
    }

    public void setDevice(Device value) {
        deviceProperty.setValue(value);
    }

    public void setLast(Registry registry) {
        // The same update as add, but a ValueException is caught and the method returns normally.
        try {
            resolveFactory(registry, getClass()).update(this);
        } catch (ValueSource.ValueException e) {

        }
    }

    public void setUser(ParseUser value) {
        userProperty.setValue(value);
    }

    public void setVersion(Integer value) {
        versionProperty.setValue(value);
    }
}
