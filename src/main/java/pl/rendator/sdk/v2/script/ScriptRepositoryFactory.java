/*
 * Builds ScriptRepository instances for dependency injection. create stores the two providers. get
 * delegates to createRepository, which asks each provider for its current value and passes both to
 * the constructor through newInstance. Nothing is cached here, so each get call builds a new
 * repository.
 */
package pl.rendator.sdk.v2.script;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.parse.ParseSessionManager;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;

public final class ScriptRepositoryFactory implements Factory<ScriptRepository> {

    private final Provider<ParseTemplate> templateProvider;
    private final Provider<ParseSessionManager> storeProvider;

    public ScriptRepositoryFactory(Provider<ParseTemplate> templateProvider,
                                   Provider<ParseSessionManager> storeProvider) {

        this.templateProvider = templateProvider;
        this.storeProvider = storeProvider;
    }

    /**
     * Lets callers construct a repository directly from ready dependencies, without going through
     * providers.
     */
    public static ScriptRepository newInstance(ParseTemplate template,
                                               ParseSessionManager store) {

        return new ScriptRepository(template, store);
    }

    public static ScriptRepositoryFactory create(Provider<ParseTemplate> templateProvider,
                                                 Provider<ParseSessionManager> storeProvider) {

        return new ScriptRepositoryFactory(templateProvider, storeProvider);
    }

    public ScriptRepository createRepository() {
        return ScriptRepositoryFactory
                .newInstance(templateProvider.get(), storeProvider.get());
    }

    @Override
    public ScriptRepository get() {
        return createRepository();
    }
}
