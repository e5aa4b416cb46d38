/*
 * Base for values that keep the latest item, a version counter and a LiveData that observers
 * watch. setValue updates the field and posts it to the LiveData. Subclasses manage the version
 * through setVersion and incrementVersion.
 */
package pl.rendator.rfcore.value;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public abstract class LiveValue<T> implements ValueSource<T>
{
	private final Class<T> type;
	private int version;
	private T value;
	private final MutableLiveData<T> liveData;
	
	public LiveValue(Class<T> type)
	{
		this.type = type;
		// -1 marks a value that has never been set. incrementVersion leaves it there until a
		// subclass sets a real version.
		this.version = -1;
		this.value = null;
		
		this.liveData = new MutableLiveData<>();
	}
	
	@Override
	public Class<T> getType()
	{
		return type;
	}
	
	protected void setVersion(int version)
	{
		this.version = version;
	}
	
	protected void setValue(T value)
	{
		this.value = value;
		// postValue may be called from any thread, and delivers to observers on the main thread.
		// If several values are posted before dispatch, observers see only the last.
		liveData.postValue(this.value);
	}
	
	@Override
	public int getVersion()
	{
		return version;
	}
	
	public T getValue()
	{
		return this.value;
	}
	
	@Override
	public LiveData<T> asLiveData()
	{
		return liveData;
	}
	
	protected void incrementVersion()
	{
		if (this.version == -1) {
			return;
		}

		++this.version;
	}
}
