/*
 * Dagger-style factory that builds a CellRepository from three providers. create only stores the
 * providers. Each get call goes through provideInstance, which pulls a value from every provider
 * and hands them to newInstance, which calls the constructor directly. The factory caches nothing,
 * so each get builds a new repository.
 */
package pl.rendator.rfcore.signal.cellrepo;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cell2.CellInfoFeed;
import pl.rendator.rfcore.signal.cell.mapping.CellMapper;
import pl.rendator.rfcore.storage.LiveDataTransforms;

public final class CellRepositoryFactory implements Factory<CellRepository>
{
	private final Provider<CellInfoFeed> cellInfoProvider;

	private final Provider<CellMapper> cellStrategyMapper;

	private final Provider<LiveDataTransforms> transformer;

	public CellRepositoryFactory(
			Provider<CellInfoFeed> cellInfoProvider,
			Provider<CellMapper> cellStrategyMapper,
			Provider<LiveDataTransforms> transformer)
	{
		this.cellInfoProvider = cellInfoProvider;
		this.cellStrategyMapper = cellStrategyMapper;
		this.transformer = transformer;
	}

	@Override
	public CellRepository get()
	{
		return provideInstance();
	}

	public CellRepository provideInstance()
	{
		// Provider values are fetched in constructor-argument order: feed, mapper, transforms.
		return newInstance(cellInfoProvider.get(), cellStrategyMapper.get(), transformer.get());
	}

	/**
	 * Static entry point for callers that already hold the three dependencies and need no
	 * providers.
	 */
	public static CellRepository newInstance(CellInfoFeed cellInfoProvider, CellMapper cellStrategyMapper, LiveDataTransforms transformer)
	{
		return new CellRepository(cellInfoProvider, cellStrategyMapper, transformer);
	}

	public static CellRepositoryFactory create(
			Provider<CellInfoFeed> cellInfoProvider, Provider<CellMapper> cellStrategyMapper, Provider<LiveDataTransforms> transformer)
	{
		return new CellRepositoryFactory(cellInfoProvider, cellStrategyMapper, transformer);
	}
}
