/*
 * Base for single, non-dual cells. It records registration state and creation time, and derives
 * role, link field, JSON and identity from three metrics supplied by subclasses. getMetric routes
 * indexes 1 to 3 to getMetricOne through getMetricThree, and getLinkField, toJson, equals and
 * hashCode all build on those results together with the other getters subclasses implement.
 */
package pl.rendator.rfcore.signal.cellstrategy;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.logging.Logs;

public abstract class TimestampedCellStrategy extends CellStrategyBase
{
	private static final String tag = "b";

	private final boolean registered;

	/** The epoch time in milliseconds when this cell was created */
	private final long createdAt;

	/**
	 * Never null after construction, because the constructor replaces a null role with PRIMARY or
	 * NONE.
	 */
	private CellRole cellRole;

	/**
	 * The timestamp comes from the wall clock at construction. A null or UNKNOWN role is resolved
	 * from registration: registered gives PRIMARY, otherwise NONE.
	 */
	public TimestampedCellStrategy(boolean isRegistered, CellRole role)
	{
		this.registered = isRegistered;
		this.createdAt = new Date().getTime();

		if (role == null || role == CellRole.UNKNOWN)
		{
			this.cellRole = isRegistered ? CellRole.PRIMARY : CellRole.NONE;
		}
		else
		{
			this.cellRole = role;
		}
	}

	/**
	 * Copy constructor.
	 */
	public TimestampedCellStrategy(TimestampedCellStrategy other)
	{
		// Copies registration and the resolved role but goes through the main constructor, so
		// createdAt is the copy's own construction time, not the source's.
		this(other.registered, other.cellRole);
	}

	public final int getMetric(int index)
	{
		switch (index)
		{
			case 1:
				return getMetricOne();
			case 2:
				return getMetricTwo();
			case 3:
				return getMetricThree();
		}
		// Any index outside 1 to 3 returns the missing-value sentinel.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isDualCell()
	{
		return false;
	}

	@Override
	public boolean isRegistered()
	{
		return registered;
	}

	public String getLinkField()
	{
		// Returns null as soon as one metric is the sentinel; metrics 10, 20, MAX_VALUE give null,
		// while 10, 20, 30 give "10-20-30".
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
	public CellStrategy getPrimaryCell()
	{
		return null;
	}

	protected abstract int getMetricOne();

	@Override
	public CellRole getCellRole()
	{
		return cellRole;
	}

	protected abstract int getMetricTwo();

	@Override
	public JSONObject toJson()
	{
		// A JSONException from writeJson makes this return null rather than a partial object.
		final JSONObject info = new JSONObject();
		try
		{
			this.writeJson(info);
		}
		catch (JSONException e)
		{
			Logs.debug(tag, "Error adding info to cell " + e.getMessage());
			return null;
		}
		return info;
	}

	protected abstract int getMetricThree();

	protected void writeJson(JSONObject json) throws JSONException
	{
		// The registered key is written only when true; unregistered cells omit it.
		if (registered)
		{
			json.put("registered", true);
		}
		json.put("type", getNetworkType().toString());
		json.put("linkField", getLinkField());
		json.put("time", getCreatedAt());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// The exact runtime class must match, so a cell of another subclass, or a
		// DualCellStrategy, never compares equal here.
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		final TimestampedCellStrategy cell = (TimestampedCellStrategy) obj;
		final String linkField = getLinkField();
		// The link field must match, including when it is missing; the other fields must always
		// match.
		if (!Objects.equals(linkField, cell.getLinkField()))
		{
			return false;
		}

		return getCellId() == cell.getCellId() &&
				getTimeOffset() == cell.getTimeOffset() &&
				getRssi() == cell.getRssi() &&
				getBandwidth() == cell.getBandwidth() &&
				getBitErrorRate() == cell.getBitErrorRate() &&
				getPci() == cell.getPci();
	}

	@Override
	public int hashCode()
	{
		// When present, only the link field is hashed. Equal objects always have equal link
		// fields, so their hashes agree in either branch.
		final String linkField = getLinkField();
		if (linkField != null)
		{
			return linkField.hashCode();
		}
		else
		{
			// Without a link field, hash the values that equals() compares
			return Objects.hash(getCellId(), getTimeOffset(), getRssi(), getBandwidth(), getBitErrorRate(), getPci());
		}
	}

	@Override
	public long getCreatedAt()
	{
		return createdAt;
	}

	@Override
	public String toString()
	{
		return "CellStrategy{" + "cellType=" + getNetworkType() + ", isRegistered=" + registered + ", createdAt=" + createdAt + '}';
	}
}
