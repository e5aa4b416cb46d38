/*
 * Shared helpers that swap absent values for a fallback. Integer.MAX_VALUE and Long.MAX_VALUE
 * count as missing numbers, null as a missing string, and a null or empty array as a missing list.
 */
package pl.rendator.rfcore.signal.cellstrategy;

import java.util.ArrayList;
import java.util.List;

public abstract class CellStrategyBase implements CellStrategy
{
	private List<Integer> toIntList(int[] ints)
	{
		final List<Integer> result = new ArrayList<>();
		for (int i : ints)
		{
			result.add(i);
		}

		return result;
	}

	/**
	 * For example, intOrDefault(MAX_VALUE, -90) gives -90, while intOrDefault(-100, -90) gives
	 * -100.
	 */
	protected int intOrDefault(int value, int defaultValue)
	{
		return value == Integer.MAX_VALUE ? defaultValue : value;
	}

	protected long longOrDefault(long value, long defaultValue)
	{
		return value == Long.MAX_VALUE ? defaultValue : value;
	}

	protected String stringOrDefault(String s, String defaultValue)
	{
		return s == null ? defaultValue : s;
	}

	/**
	 * A non-empty array is boxed element by element into a new list in the same order.
	 */
	protected List<Integer> toIntListOrDefault(int[] list, List<Integer> defaultValue)
	{
		if (list == null || list.length <= 0)
		{
			return defaultValue;
		}

		return toIntList(list);
	}
}
