/*
 * Wraps a cell together with the primary cell it is paired with. The primary's numeric values are
 * used only where the current cell's value equals the MAX_VALUE sentinel, through intOrDefault or
 * longOrDefault. Role, network type and creation time always come from the current cell. toJson
 * extends the current cell's JSON with the primary's JSON, an enDc flag and, if absent, a link
 * field built from the merged metrics. equals and hashCode depend on the current cell alone.
 */
package pl.rendator.rfcore.signal.cellstrategy;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;

/**
 * Combines a cell with its paired primary cell (dual connectivity).
 * Values missing in the current cell fall back to the primary cell's values.
 */
public class DualCellStrategy extends CellStrategyBase
{
	private static final String tag = "c";

	public final CellStrategy current;

	public final CellStrategy primary;

	/**
	 * The numeric getters, isRegistered and toJson dereference both cells, so they need a non-null
	 * primary. isDualCell and getPrimaryCell do not.
	 */
	public DualCellStrategy(CellStrategy current, CellStrategy primary)
	{
		this.primary = primary;
		this.current = current;
	}

	@Override
	public int getMetric(int index)
	{
		// Fallback is per index, so metric 1 can come from the current cell while metric 2 comes
		// from the primary.
		return intOrDefault(current.getMetric(index), primary.getMetric(index));
	}

	@Override
	public CellStrategy accept(CellMapper visitor, Object buddy)
	{
		return visitor.mapPair(this, buddy);
	}

	@Override
	public boolean isDualCell()
	{
		// True whenever a primary was supplied, which is how DualCellRepository recognises and
		// skips already-combined cells.
		return primary != null;
	}

	@Override
	public boolean isRegistered()
	{
		return current.isRegistered() || primary.isRegistered();
	}

	@Override
	public CellStrategy getPrimaryCell()
	{
		return primary;
	}

	@Override
	public CellRole getCellRole()
	{
		return current.getCellRole();
	}

	@Override
	public JSONObject toJson()
	{
		// The current cell's JSON object is modified in place and returned. The link field is
		// added only when that JSON lacks the key, and it then uses metrics merged with the
		// primary's.
		final JSONObject info = current.toJson();
		if (!info.has("linkField"))
		{
			final String linkField = getLinkField();
			try
			{
				info.put("linkField", linkField);
			}
			catch (JSONException e)
			{
				Logs.debug(tag, "Error adding linkField ", e);
			}
		}
		try
		{
			// Both keys sit in one try, so a failure while adding the primary's JSON also leaves
			// enDc unset.
			info.put("primary", primary.toJson());
			info.put("enDc", true);
		}
		catch (JSONException e)
		{
			Logs.debug(tag, "Error adding primary cell json ", e);
		}
		return info;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Compares by the wrapped current cell. Another DualCellStrategy is unwrapped first, so
		// two wrappers with equal current cells are equal whatever their primaries.
		CellStrategy other = current;
		if (obj instanceof DualCellStrategy)
		{
			obj = ((DualCellStrategy) obj).current;
		}
		return other.equals(obj);
	}

	@Override
	public NetworkType2 getNetworkType()
	{
		return current.getNetworkType();
	}

	@Override
	public int getSignalStrength()
	{
		return intOrDefault(current.getSignalStrength(), primary.getSignalStrength());
	}

	@Override
	public long getTimeOffset()
	{
		return longOrDefault(current.getTimeOffset(), primary.getTimeOffset());
	}

	@Override
	public int hashCode()
	{
		// Hashes only the current cell, matching equals.
		return current.hashCode();
	}

	@Override
	public int getCellId()
	{
		return intOrDefault(current.getCellId(), primary.getCellId());
	}

	@Override
	public long getCreatedAt()
	{
		return current.getCreatedAt();
	}

	public String getLinkField()
	{
		// Uses the metrics after fallback: any of the three still at Integer.MAX_VALUE gives null,
		// otherwise 10, 20, 30 give "10-20-30".
		for (int i = 1; i <= 3; i++)
		{
			if (getMetric(i) == Integer.MAX_VALUE)
			{
				return null;
			}
		}

		return String.format("%d-%d-%d", getMetric(1), getMetric(2), getMetric(3));
	}

	@Override
	public int getPci()
	{
		return intOrDefault(current.getPci(), primary.getPci());
	}

	@Override
	public int getBandwidth()
	{
		return intOrDefault(current.getBandwidth(), primary.getBandwidth());
	}

	@Override
	public int getBitErrorRate()
	{
		return intOrDefault(current.getBitErrorRate(), primary.getBitErrorRate());
	}

	@Override
	public int getRssi()
	{
		return intOrDefault(current.getRssi(), primary.getRssi());
	}

	@Override
	public int getSnr()
	{
		return intOrDefault(current.getSnr(), primary.getSnr());
	}

	@Override
	public String toString()
	{
		return "DualConnectivityCellStrategy{" + "current=" + current + ", primary=" + primary + '}';
	}
}
