/*
 * Binds one keyed field of a PinnableParseObject to an in-memory value, so the field can be moved
 * between JSON and the Parse object in either direction. Each property registers itself with its
 * owner when constructed and keeps its current value in a ValueHolder. Conversion is left to
 * subclass hooks, decodeJson/encodeJson for JSON and decodeParse/encodeParse for the Parse object,
 * which mostly delegate to ParseUtils. Setting a value updates the holder first and then, unless
 * told otherwise, writes it through to the owner; refresh goes the other way. Nested types cover
 * dates, numbers, booleans, strings, JSON, files, users, other Parse objects and Gson-typed
 * objects, and each supplies its own validation, save, completion and pin-refresh checks.
 */
package pl.rendator.rfcore.parse;

import com.google.gson.reflect.TypeToken;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.cloud.ParseUtils.FileAttachment;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.usage.ApplicationUsage;

/**
 * Field of a Parse object which can be read from and written to both json and the Parse object
 * 
 * @param <T> type of the stored value
 */
 public abstract class ParseProperty<T> {

	/**
	 * Parse object the value is read from and written to; it also answers dirtiness queries for
	 * this key.
	 */
	private final PinnableParseObject owner;

	/**
	 * Field name used both as the JSON key and as the Parse object field name.
	 */
	private final String key;
	
	/**
	 * Current in-memory value. All reads and writes go through the holder, so a holder such as
	 * DefaultValueHolder can substitute a default for null.
	 */
	private ValueHolder<T> holder = null;
	
	protected ParseProperty(final ValueHolder<T> value, final PinnableParseObject owner, final String key) {
		holder = value;
		this.owner = owner;
		this.key = key;
		// The owner must not be null here, since it is dereferenced. Registration runs before any
		// subclass constructor body, so fields a subclass assigns afterwards (such as the type in
		// ParseObjectProperty) are still unset while the owner handles this call.
		owner.addProperty(this);
	}
	
	protected String getClassName() {
		return owner.getClassName();
	}

	public T getValue() {
		return holder.getValue();
	}

	public void setValue(final T newValue) {
		setValue(newValue, true);
	}
	
	/**
	 * With syncToParse false only the in-memory value changes. The owner's field keeps its old
	 * value until save() or a later synced set.
	 */
	public void setValue(final T newValue, boolean syncToParse) {
		holder.setValue(newValue);
		if ( syncToParse ) persist(newValue);
	}
	
	/**
	 * Encodes the in-memory value, not the owner's field, so a value set with syncToParse false
	 * still appears in the JSON.
	 */
	public void writeToJson(final JSONObject json) {
		encodeJson(json, key, holder.getValue());
	}
	
	protected abstract T decodeJson(JSONObject json, String key);

	abstract public void encodeJson(JSONObject json, String key, T value);
	
	public void readFromJsonFiltered(final JSONObject json, final List<String> dirtyKeys) {
		// A null dirtyKeys list writes every decoded value through to the owner. Otherwise only
		// listed keys are synced: with dirtyKeys ["title"], a property keyed "score" updates its
		// holder but leaves the owner's field untouched.
		setValue(decodeJson(json, key), dirtyKeys == null || dirtyKeys.contains(key));
	}
	
	protected abstract T decodeParse(PinnableParseObject parseObject, String key);

	protected abstract void encodeParse(PinnableParseObject parseObject, String key, T value);
	
	public abstract boolean isValidFor(int flags);
	
	public String getKey() {
		return key;
	}
	
	/**
	 * Every write to the owner passes through here: synced setValue calls as well as save().
	 */
	protected void persist(final T newValue) {
		encodeParse(owner, key, newValue);
	}
	
	public boolean isDirty() {
		if (owner == null) {
			//property is not stored, so can't be dirty
			return false;
		}
		// Relies on the owner's per-key dirty tracking, so a value changed only in the holder is
		// not reported as dirty.
		return owner.isDirty(key);
	}

	public void refresh() {
		// Pulls the owner's field into the holder without calling encodeParse, so refreshing does
		// not write anything back to the owner.
		holder.setValue(decodeParse(owner, key));
	}
	
	public void save() {
		// Pushes the held value to the owner, for example after earlier changes made with
		// syncToParse false.
		persist(holder.getValue());
	}
	
	@Override
	public boolean equals(final Object o) {
		// Compares the held value with o itself, not with another property's value, so an
		// IntegerProperty holding 5 equals Integer 5. A null holder equals only null.
		if (holder == null) {
			return o == null;
		}
		return holder.equals(o);
	}

	@Override
	public int hashCode() {
		// Mirrors equals by hashing the held value, or returning 0 when there is no holder.
		if (holder == null) {
			return 0;
		}
		return holder.hashCode();
	}
	
	/**
	 * Abstraction over where the value lives, so a property's storage can be swapped without
	 * changing its encode and decode logic.
	 */
	public static interface ValueHolder<T>{

		void setValue(T value);

		T getValue();
		
	}
	
	/**
	 * Holder that substitutes its construction-time default whenever null is set.
	 */
	public static class DefaultValueHolder<T> implements ValueHolder<T>{

		private T value;
		private final T defaultValue;
		
		public DefaultValueHolder(T defaultValue) {
			this.defaultValue = defaultValue;
			value = defaultValue;
		}
		
		public DefaultValueHolder() {
			this(null);
		}
		
		@Override
		public T getValue()
		{
			return value;
		}

		@Override
		public void setValue(T value)
		{
			// With default 0, setValue(null) stores 0 and setValue(7) stores 7. With the
			// no-argument constructor the default is null, so null stays null.
			this.value = value == null ? defaultValue : value;
		}
		
		@Override
		public boolean equals(final Object o) {
			// Uses the same convention as the outer equals: the wrapped value is compared with o
			// directly.
			if (value == null) {
				return o == null;
			}
			return value.equals(o);
		}

		@Override
		public int hashCode() {
			if (value == null) {
				return 0;
			}
			return value.hashCode();
		}
		
	}
	
	/**
	 * Base class for simple value properties which need no extra work to validate, save or refresh
	 *
	 * @param <T> type of object saved
	 */
	public static abstract class ValueProperty<T> extends ParseProperty<T>
	{

		public ValueProperty(ValueHolder<T> holder, PinnableParseObject owner,
				String key) {
			super(holder, owner, key);

		}

		/**
		 * Plain values need no upload, pinning or cleanup, so each of these checks reports
		 * success.
		 */
		@Override
		public boolean isValidFor(final int flags)
		{
			return true;
		}

		@Override
		public boolean canSave()
		{
			return true;
		}

		@Override
		public boolean isComplete()
		{
			return true;
		}

		@Override
		public boolean refreshFromPin()
		{
			return true;
		}
		
	}
	
	
	/**
	 * Its holder has no default, so a decoded null date stays null.
	 */
	public static class DateProperty extends ValueProperty<Date>{

		public DateProperty(PinnableParseObject owner,
				String key) {
			// The no-argument holder makes the initial value null until something is decoded or
			// set.
			super(new DefaultValueHolder<Date>(), owner, key);

		}

		@Override
		protected Date decodeJson(final JSONObject json, final String key) {
			return decodeDate(json, key);
		}

		@Override
		protected Date decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeDate(parseObject, key);
		}

		protected Date decodeDate(final JSONObject json, final String key) {
			return ParseUtils.getDateFromJson(json, key);
		}
		
		protected Date decodeDate(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getDateField(parseObject, key);
		}
		
		public void encodeJson(final JSONObject json, final String key, final Date value) {
			ParseUtils.putDate(json, key, value);
		}
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final Date value) {
			ParseUtils.putField(parseObject, key, value);
		}
		
	}
	
	public static class DoubleProperty extends ValueProperty<Double>{

		public DoubleProperty(PinnableParseObject owner,
				String key) {
			// Default 0.0, so a null passed to setValue or returned by a decoder is stored as 0.0
			// rather than null.
			this(new DefaultValueHolder<Double>(0.), owner, key);

		}
		
		/**
		 * Accepts any holder, for example one with a different default or shared storage.
		 */
		public DoubleProperty(ValueHolder<Double> holder, PinnableParseObject owner,
				String key) {
			super(holder, owner, key);

		}
		
		@Override
		protected Double decodeJson(final JSONObject json, final String key) {
			return decodeDouble(json, key);
		}

		@Override
		protected Double decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeDouble(parseObject, key);
		}

		protected Double decodeDouble(final JSONObject json, final String key) {
			return ParseUtils.getDoubleFromJson(json, key);
		}
		
		protected Double decodeDouble(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getDoubleField(parseObject, key);
		}
		
		public void encodeJson(final JSONObject json, final String key, final Double value) {
			ParseUtils.putDouble(json, key, value);
		}
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final Double value) {
			ParseUtils.putField(parseObject, key, value);
		}
	}
	
	public static class BooleanProperty extends ValueProperty<Boolean>{

		public BooleanProperty(PinnableParseObject owner,
				String key) {
			// Default false, so a null boolean is stored as false.
			super(new DefaultValueHolder<Boolean>(false), owner, key);

		}

		@Override
		protected Boolean decodeJson(final JSONObject json, final String key) {
			return decodeBoolean(json, key);
		}

		@Override
		protected Boolean decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeBoolean(parseObject, key);
		}

		protected Boolean decodeBoolean(final JSONObject json, final String key) {
			return ParseUtils.getBooleanFromJson(json, key);
		}
		
		protected Boolean decodeBoolean(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getBooleanField(parseObject, key);
		}
		
		public void encodeJson(final JSONObject json, final String key, final Boolean value) {
			ParseUtils.putValue(json, key, value);
		}
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final Boolean value) {
			ParseUtils.putField(parseObject, key, value);
		}

	}
	
	public static class LongProperty extends ValueProperty<Long> {

		public LongProperty(PinnableParseObject owner,
				String key) {
			// Default 0L, so a null long is stored as 0.
			super(new DefaultValueHolder<Long>(0l), owner, key);

		}
		
		@Override
		protected Long decodeJson(final JSONObject json, final String key) {
			return decodeLong(json, key);
		}

		@Override
		protected Long decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeLong(parseObject, key);
		}

		protected Long decodeLong(final JSONObject json, final String key) {
			return ParseUtils.getLongFromJson(json, key);
		}
		
		protected Long decodeLong(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getLongField(parseObject, key);
		}
		
		public void encodeJson(final JSONObject json, final String key, final Long value) {
			ParseUtils.putValue(json, key, value);
		}
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final Long value) {
			ParseUtils.putField(parseObject, key, value);
		}
		
	}
	
	public static class IntegerProperty extends ValueProperty<Integer> {

		public IntegerProperty(PinnableParseObject owner,
				String key) {
			// Default 0, so a null integer is stored as 0.
			this(new DefaultValueHolder<Integer>(0), owner, key);

		}

		/**
		 * Accepts any ValueHolder, like the matching DoubleProperty constructor.
		 */
		public IntegerProperty(ValueHolder<Integer> holder, PinnableParseObject owner,
				String key) {
			super(holder, owner, key);

		}
		
		@Override
		protected Integer decodeJson(final JSONObject json, final String key) {
			return decodeInteger(json, key);
		}

		@Override
		protected Integer decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeInteger(parseObject, key);
		}

		protected Integer decodeInteger(final JSONObject json, final String key) {
			return ParseUtils.getIntFromJson(json, key);
		}
		
		protected Integer decodeInteger(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getIntField(parseObject, key);
		}
		
		public void encodeJson(final JSONObject json, final String key, final Integer value) {
			ParseUtils.putValue(json, key, value);
		}
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final Integer value) {
			ParseUtils.putField(parseObject, key, value);
		}
	}
	

	public static class StringProperty extends ValueProperty<String> {

		public StringProperty(PinnableParseObject owner,
				String key) {
			// No default, so null strings are kept as null.
			this(new DefaultValueHolder<String>(), owner, key);

		}

		/**
		 * Requires a DefaultValueHolder specifically, unlike the Double and Integer variants,
		 * which take any ValueHolder.
		 */
		public StringProperty(DefaultValueHolder<String> holder, PinnableParseObject owner,
					String key) {
				super(holder, owner, key);

			}
		
		
		@Override
		protected String decodeJson(final JSONObject json, final String key) {
			return decodeString(json, key);
		}

		@Override
		protected String decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeString(parseObject, key);
		}
		
		protected String decodeString(final JSONObject json, final String key) {
			return ParseUtils.getStringFromJson(json, key);
		}
		
		protected String decodeString(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getStringField(parseObject, key);
		}
		
		public void encodeJson(final JSONObject json, final String key, final String value) {
			ParseUtils.putValue(json, key, value);
		}
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final String value) {
			ParseUtils.putField(parseObject, key, value);
		}
	}
	
	public static class JsonObjectProperty extends ValueProperty<JSONObject> {

		public JsonObjectProperty(PinnableParseObject owner,
				String key) {
			// No default. The JSON side reads a nested object under the key, and encoding stores
			// the JSONObject as it is.
			this(new DefaultValueHolder<JSONObject>(), owner, key);

		}

		public JsonObjectProperty(DefaultValueHolder<JSONObject> holder, PinnableParseObject owner,
					String key) {
				super(holder, owner, key);

			}
		
		
		@Override
		protected JSONObject decodeJson(final JSONObject json, final String key) {
			return decodeObject(json, key);
		}

		@Override
		protected JSONObject decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeObject(parseObject, key);
		}
		
		protected JSONObject decodeObject(final JSONObject json, final String key) {
			// Reads the value as a nested JSON object under the key instead of as a plain string.
			return ParseUtils.getNestedJson(json, key);
		}
		
		protected JSONObject decodeObject(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getJsonField(parseObject, key);
		}
		
		public void encodeJson(final JSONObject json, final String key, final JSONObject value) {
			ParseUtils.putValue(json, key, value);
		}
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final JSONObject value) {
			ParseUtils.putField(parseObject, key, value);
		}
	}
	
	/**
	 * Attachment that may exist only as a local file until isValidFor uploads it and replaces the
	 * value with the uploaded ParseFile.
	 */
	public static class FileProperty extends ParseProperty<FileAttachment>{
		
		public FileProperty(PinnableParseObject owner, String key)
		{
			super(new DefaultValueHolder<FileAttachment>(), owner, key);
		}

		@Override
		protected FileAttachment decodeJson(final JSONObject json, final String key) {
			return decodeFile(json, key);
		}

		@Override
		protected FileAttachment decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeFile(parseObject, key);
		}

		protected FileAttachment decodeFile(final JSONObject json, final String key) {
			return ParseUtils.getFileFromJson(json, key);
		}
		
		protected FileAttachment decodeFile(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getFileField(parseObject, key);
		}
		
		public void encodeJson(final JSONObject json, final String key, final FileAttachment value) {
			ParseUtils.putFile(json, key, value);
		}

		protected void encodeParse(final PinnableParseObject parseObject, final String key, final FileAttachment value) {
			// Only the uploaded ParseFile is written to the Parse object. The local file and name
			// are not stored there, and a null attachment writes null.
			ParseUtils.putField(parseObject, key, value == null ? null : value.parseFile);
		}

		@Override
		public boolean isValidFor(final int flags)
		{
			FileAttachment value = getValue();
			// An attachment that already has a parseFile counts as uploaded; only local-only
			// attachments are exported here.
			if (value != null && value.parseFile == null) {
				try {
					// The flags are passed through to the export. A null result or a
					// ParseException makes this property report invalid and leaves the value
					// unchanged.
					ParseFile file = ParseUtils.exportFile(value.localFile, value.fileName, flags);
					if (file == null)
					{
						return false;
					}
					// Setting through setValue also writes the new ParseFile into the owner, so a
					// later save carries the uploaded file instead of the local one.
					setValue(new FileAttachment(file));
				}catch(ParseException e)
				{
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean canSave()
		{
			return true;
		}

		@Override
		public boolean isComplete()
		{
			FileAttachment value = getValue();
			// Deletes the local copy if one is still recorded and present on disk, then reports
			// completion regardless of the deletion result.
			if (value != null && value.localFile != null)
			{
				if (value.localFile.exists()) value.localFile.delete();
			}
			return true;
		}

		@Override
		public boolean refreshFromPin()
		{
			return true;
		}
		
	}
	
	/**
	 * Reference to a ParseUser. Its checks only log when the user fails ParseUtils.hasValidUser
	 * and never block validation or saving.
	 */
	public static class UserProperty extends ParseProperty<ParseUser>{

		public UserProperty(PinnableParseObject owner,
				String key) {
			super(new DefaultValueHolder<ParseUser>(), owner, key);

		}

		@Override
		protected ParseUser decodeJson(final JSONObject json, final String key) {
			return decodeUser(json, key);
		}

		@Override
		protected ParseUser decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeUser(parseObject, key);
		}

		protected ParseUser decodeUser(final JSONObject json, final String key) {
			// JSON is decoded through the generic object decoder with ParseUser as the target
			// class.
			return ParseUtils.parseObjectFromJson(json, key, ParseUser.class);
		}
		
		protected ParseUser decodeUser(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getUserField(parseObject, key);
		}
		
		public void encodeJson(final JSONObject json, final String key, final ParseUser value) {
			ParseUtils.putParseObject(json, key, value);
		}
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final ParseUser value) {
			ParseUtils.putField(parseObject, key, value);
		}
		
		@Override
		public boolean isValidFor(final int flags)
		{
			ParseUser value = getValue();
			if (value != null)
			{
				// An invalid user is only logged under TAG with the owner's class name; validation
				// still returns true.
				if (!ParseUtils.hasValidUser(value))
				{
					Logs.debug(TAG, "Corrupted user found in " + getClassName());
				}
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see pl.rendator.rfcore.parse.ParseProperty#canSave()
		 */
		@Override
		public boolean canSave()
		{
			ParseUser value = getValue();
			if (value != null)
			{
				// Same logging-only check as isValidFor, so saving is never refused because of the
				// user.
				if (!ParseUtils.hasValidUser(value))
				{
					Logs.debug(TAG, "Corrupted user found in " + getClassName());
				}
			}
			return true;
		}

		private static final String TAG = "o";

		@Override
		public boolean isComplete()
		{
			return true;
		}

		@Override
		public boolean refreshFromPin()
		{
			return true;
		}
		
	}
	
	/**
	 * Reference to another Parse object of class T. Before the owner goes out, the referenced
	 * object is saved if dirty, pinned locally, and later swapped for its pinned copy.
	 */
	public static class ParseObjectProperty<T extends BaseParseObject> extends ParseProperty<T> {
		/**
		 * Concrete class handed to ParseUtils so decoded references come back typed as T.
		 */
		private final Class<T> type;

		public ParseObjectProperty(Class<T> type, PinnableParseObject owner,
				String key) {
			this(type, new DefaultValueHolder<T>(), owner, key);

		}

		public ParseObjectProperty(Class<T> type, ValueHolder<T> holder, PinnableParseObject owner,
				String key) {
			super(holder, owner, key);
			this.type = type;
		}

		@Override
		protected T decodeJson(final JSONObject json, final String key) {
			return decodeJson2(json, key);
		}

		protected T decodeJson2(final JSONObject json, final String key) {
			return ParseUtils.parseObjectFromJson(json, key, this.type);
		}
		
		protected T decodeParse(final PinnableParseObject parseObject, final String key) {
			return decodeParse2(parseObject, key);
		}

		protected T decodeParse2(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getParseObjectField(parseObject, key, this.type);
		}
		
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final T value) {
			ParseUtils.putField(parseObject, key, value);
		}
		
		public void encodeJson(final JSONObject json, final String key, final T value) {
			ParseUtils.putParseObject(json, key, value);
		}

		@Override
		public boolean isValidFor(final int flags)
		{
			T value = getValue();
			// A network save happens only when the referenced object has unsaved changes. The
			// outcome of that timed save becomes this property's validity, so a failed or
			// timed-out save makes it report invalid.
			if (value != null && value.isDirty())
			{
				return ParseUtils.saveObjectWithTimeout(value, flags);
			}
			return true;
		}

		@Override
		public boolean canSave()
		{
			T value = getValue();
			if (value != null)
			{
				// An object already pinned needs no work. Otherwise the result of pinning it
				// decides whether saving may continue, and a null reference always passes.
				if (value.isPinned()) return true;
				return ParseUtils.pinObject(value);
			}
			return true;
		}

		@Override
		public boolean isComplete()
		{
			return true;
		}

		@Override
		public boolean refreshFromPin()
		{
			T value = getValue();
			// Looks up the pinned copy by pin id. If the lookup yields anything that is not a
			// PinnableParseObject, including null, the value is set to null, which a default
			// holder turns back into its default.
			if (value != null && value.isPinned())
			{
				Pinnable pin = ParseUtils.getPinned(value.getPinId());
				// Writes through to the owner only when the key is already dirty, so swapping in
				// the pinned instance leaves a clean field clean.
				setValue((T)(pin instanceof PinnableParseObject ? pin : null), isDirty());
			}
			return true;
		}
	}
	
	public static class ApplicationUsageProperty extends TypedProperty<ApplicationUsage>{

		/**
		 * TypeToken captures the full type for Gson. It is built once and shared by every
		 * instance.
		 */
		private static final Type t = new TypeToken<ApplicationUsage>(){}.getType();
		
		public ApplicationUsageProperty(PinnableParseObject owner,
				String key) {
			super(owner, key, t);
			
		}
	}
	
	/**
	 * Property stored as a Gson-mapped object, with the given Type driving conversion in both
	 * directions.
	 */
	public static abstract class TypedProperty<T> extends ValueProperty<T> {
		private final Type type;

		public TypedProperty(PinnableParseObject owner,
				String key, Type type) {
			this(new DefaultValueHolder<T>(), owner, key, type);
		}

		public TypedProperty(ValueHolder<T> holder, PinnableParseObject owner,
				String key, Type type) {
			super(holder, owner, key);
			this.type = type;
		}

		@Override
		protected T decodeJson(final JSONObject json, final String key) {
			// Decodes the JSON value under the key into an object of the stored Type.
			return ParseUtils.jsonToObject(json, key, this.type);
		}
		
		protected T decodeParse(final PinnableParseObject parseObject, final String key) {
			return ParseUtils.getObjectField(parseObject, key, this.type);
		}
		
		public void encodeJson(final JSONObject json, final String key, final T value) {
			// The same Type is used for JSON and for the Parse field, so both encodings follow one
			// mapping.
			ParseUtils.putObjectAs(json, key, value, type);
		}
		
		protected void encodeParse(final PinnableParseObject parseObject, final String key, final T value) {
			ParseUtils.putFieldAs(parseObject, key, value, type);
		}
		
	}
	
	public static class DeviceProperty extends ParseObjectProperty<Device> {
		
		public DeviceProperty(PinnableParseObject owner, String key)
		{
			super(Device.class, owner, key);
		}
		
	}
	
	public static class CompositeProperty extends ParseObjectProperty<Composite> {
		
		public CompositeProperty(PinnableParseObject owner, String key)
		{
			super(Composite.class, owner, key);
		}
		
	}
	
	public static class TargetProperty extends ParseObjectProperty<Target> {

		public TargetProperty(PinnableParseObject owner, String key)
		{
			// The DEFAULT_TARGET holder means a null target, whether decoded or produced by a
			// failed pin lookup, is stored as Target.DEFAULT_TARGET.
			super(Target.class, new DefaultValueHolder<Target>(Target.DEFAULT_TARGET), owner, key);
		}
		
	}
	
	public static class YoutubeProperty extends ParseObjectProperty<Youtube> {
		
		public YoutubeProperty(PinnableParseObject owner, String key)
		{
			super(Youtube.class, owner, key);
		}
		
	}
	
	public static class VkontakteProperty extends ParseObjectProperty<Vkontakte> {
		
		public VkontakteProperty(PinnableParseObject owner, String key)
		{
			super(Vkontakte.class, owner, key);
		}
		
	}


	/**
	 * Implementations may do work here, not just check: ParseObjectProperty pins its value, and
	 * UserProperty logs an invalid user.
	 */
	public abstract boolean canSave();

	/**
	 * In this file only FileProperty does work here, deleting its local file; the other
	 * implementations return true.
	 */
	public abstract boolean isComplete();

	/**
	 * Only ParseObjectProperty does work here, swapping in the pinned instance; the other
	 * implementations return true.
	 */
	public abstract boolean refreshFromPin();

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Produces "key: value", for example "score: 0" for an IntegerProperty at its default.
		StringBuffer buffer = new StringBuffer();
		buffer.append(getKey()).append(": ").append(getValue());
		return buffer.toString();
	}

	
	
}
