/*
 * Pairs secondary cells with primary cells from an upstream CellSource and republishes the result.
 * The constructor maps the upstream LiveData through processCells, which delegates to mergeCells,
 * so observers of getCells see merged lists. mergeCells sorts non-dual cells by role. When both
 * roles are present, it replaces each secondary, in list order, with the mapper's combination of
 * that secondary and a primary.
 */
package pl.rendator.rfcore.signal.cellrepo;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.storage.LiveDataTransforms;

@Singleton
public class DualCellRepository implements CellSource
{

	private final static String tag = "d";

	private final LiveData<List<CellStrategy>> cells;
	private final CellMapper mapper;

	@Inject
	public DualCellRepository(CellSource primaryRepo, CellMapper mapper, LiveDataTransforms transformLive)
	{
		this.mapper = mapper;
		cells = transformLive.map(primaryRepo.getCells(), this::processCells);
	}

	private List<CellStrategy> processCells(List<CellStrategy> cellStrategies)
	{
		return mergeCells(cellStrategies);
	}

	@Override
	public LiveData<List<CellStrategy>> getCells()
	{
		return cells;
	}

	/**
	 * Returns the input list itself, not a copy, when there are no secondaries or no primaries; a
	 * new list is built only when both exist. Cells that are already dual are left out of the
	 * counts and passed through unchanged, and NONE or UNKNOWN roles are kept as they are.
	 */
	protected List<CellStrategy> mergeCells(List<CellStrategy> cellStrategies)
	{
		final List<CellStrategy> result = new ArrayList<>();

		if (cellStrategies == null)
		{
			return result;
		}

		final List<CellStrategy> primaryCells = new ArrayList<>();
		final List<CellStrategy> secondaryCells = new ArrayList<>();

		for (CellStrategy cell : cellStrategies)
		{
			if (cell.isDualCell())
			{
				continue;
			}
			switch (cell.getCellRole())
			{
				case PRIMARY:
					primaryCells.add(cell);
					break;
				case SECONDARY:
					secondaryCells.add(cell);
					break;
			}
		}

		if (primaryCells.size() > 1)
		{
			Logs.error(tag, "More than one primary cell found: " + primaryCells);
		}
		// With no secondary there is nothing to combine; extra primaries were only logged above.
		if (secondaryCells.size() == 0)
		{
			return cellStrategies;
		}
		if (secondaryCells.size() > 1)
		{
			Logs.error(tag, "More than one secondary cell found: " + secondaryCells);
		}
		if (primaryCells.size() == 0)
		{
			Logs.error(tag, "No primary cell found for secondary: " + secondaryCells);
			return cellStrategies;
		}

		final List<CellStrategy> newCellList = new ArrayList<>();

		Iterator<CellStrategy> primIter = primaryCells.iterator();
		// Primaries are handed out in order, and once they run out the last one is reused. For
		// example, primaries [P1] with secondaries [S1, S2] give combine(S1,P1) and
		// combine(S2,P1).
		CellStrategy primary = primIter.next();

		for (CellStrategy cell : cellStrategies)
		{
			if (!cell.isDualCell() && cell.getCellRole() == CellStrategy.CellRole.SECONDARY)
			{
				newCellList.add(mapper.combine(cell, primary));
				if (primIter.hasNext())
				{
					 primary = primIter.next();
				}
			}
			else
			{
				newCellList.add(cell);
			}
		}

		Logs.info(tag, "New simple/dual cells: " + newCellList);
		return newCellList;
	}
}
