/*
 * Abstraction for an observable list of cell strategies; both repositories implement it, so one
 * can wrap another.
 */
package pl.rendator.rfcore.signal.cellrepo;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.rendator.rfcore.signal.cellstrategy.CellStrategy;

public interface CellSource
{
	LiveData<List<CellStrategy>> getCells();
}
