/*
 * Contract for a typed value that can be updated, cleared and refreshed, exposes a version and
 * status, and publishes changes through LiveData.
 */
package pl.rendator.rfcore.value;

import androidx.lifecycle.LiveData;

public interface ValueSource<T>
{
	/**
	 * Checked exception that update implementations may throw.
	 */
	public class ValueException extends Exception
	{
	}
	
	Class<T> getType();
	int getVersion();
	
	void update(T value) throws ValueException;
	
	LiveData<T> asLiveData();
	
	void clear();
	void refresh();
	
	int getStatus();
}
