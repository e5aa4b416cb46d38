/*
 * Turns the raw cell-info list from a feed into a live list of CellStrategy objects. The
 * constructor maps the feed's LiveData once through LiveDataTransforms, so feed emissions are
 * converted by mapCells, and getCells hands out that mapped LiveData.
 */
package pl.rendator.rfcore.signal.cellrepo;

import android.telephony.CellInfo;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.cell2.CellInfoFeed;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.storage.LiveDataTransforms;

@Singleton
public class CellRepository implements CellSource
{
	private static final String tag = "b";
	private final LiveData<List<CellStrategy>> cells;

	@Inject
	public CellRepository(CellInfoFeed feed, CellMapper cellStrategyMapper, LiveDataTransforms transformer)
	{
		cells = transformer.map(feed.getCellInfo(), cellInfos -> mapCells(cellStrategyMapper, cellInfos));
	}

	@Override
	public LiveData<List<CellStrategy>> getCells()
	{
		return cells;
	}

	/**
	 * A null input yields an empty list, never null. Entries for which the mapper returns null are
	 * logged and dropped, so the output can be shorter than the input; for example, three infos
	 * with one unknown give two strategies.
	 */
	private static List<CellStrategy> mapCells(CellMapper cellStrategyMapper, List<CellInfo> cellInfos)
	{
		final List<CellStrategy> cellStrategies = new ArrayList<>();
		if (cellInfos == null)
		{
			return cellStrategies;
		}

		for (CellInfo cellInfo : cellInfos)
		{
			final CellStrategy cell = cellStrategyMapper.map(cellInfo);
			if (cell == null)
			{
				Logs.error(tag, "Skipping unknown cell: " + (cellInfo != null ? cellInfo : "null"));
				continue;
			}
			cellStrategies.add(cell);
		}

		Logs.info(tag, "New cells: " + cellStrategies);
		return cellStrategies;
	}
}
