/*
 * Defines the common read interface for a measured cell of any radio generation, plus the role and
 * network-type enums it uses.
 */
package pl.rendator.rfcore.signal.cellstrategy;

import org.json.JSONObject;

import pl.rendator.rfcore.signal.cell.mapping.CellMapper;

/**
 * A common way to access different cellular systems like 5G, 4G, 3G, 2G, CDMA, in a generic manner.
 */
public interface CellStrategy
{
	/**
	 * Each role carries an int value; UNKNOWN uses Integer.MAX_VALUE, the marker the base classes
	 * treat as a missing number.
	 */
	enum CellRole
	{
		UNKNOWN(Integer.MAX_VALUE),
		NONE(0),
		PRIMARY(1),
		SECONDARY(2),
		;

		public final int value;

		CellRole(int value)
		{
			this.value = value;
		}
	}

	/**
	 * toString returns the short label, which TimestampedCellStrategy writes as the JSON "type".
	 */
	enum NetworkType2
	{
		CDMA("cdma"),
		_2G("2G"),
		_3G("3G"),
		_4G("4G"),
		_5G("5G"),
		;

		private final String label;

		NetworkType2(String s)
		{
			label = s;
		}

		@Override
		public String toString()
		{
			return label;
		}
	}

	CellRole getCellRole();

	JSONObject toJson();

	NetworkType2 getNetworkType();

	/**
	 * In TimestampedCellStrategy, indexes 1 to 3 select metrics and any other index yields
	 * Integer.MAX_VALUE.
	 */
	int getMetric(int index);

	long getTimeOffset();

	int getSignalStrength();

	int getCellId();

	boolean isDualCell();

	boolean isRegistered();

	long getCreatedAt();

	int getPci();

	int getBandwidth();

	int getBitErrorRate();

	CellStrategy getPrimaryCell();

	/**
	 * Double dispatch: an implementation calls back into the mapper with itself and the buddy, as
	 * DualCellStrategy does through mapPair.
	 */
	CellStrategy accept(CellMapper visitor, Object buddy);

	int getRssi();

	int getSnr();
}
