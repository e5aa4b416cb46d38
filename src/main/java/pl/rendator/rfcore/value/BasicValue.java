/*
 * A live value whose version only shows whether it holds a value: -1 before the first update, 0
 * when it holds null, 1 when it holds a value.
 */
package pl.rendator.rfcore.value;

public class BasicValue<T> extends LiveValue<T>
{
	public BasicValue(Class<T> type)
	{
		super(type);
	}

	@Override
	public void update(T value) throws ValueException
	{
		// The value is set before refresh, so the version reflects the new value.
		setValue(value);
		refresh();
	}
	
	@Override
	public void clear()
	{
	}
	
	@Override
	public void refresh()
	{
		setVersion(getValue() != null ? 1 : 0);
	}
	
	@Override
	public int getStatus()
	{
		return 0;
	}
}
