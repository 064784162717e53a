package agreement;

import java.util.concurrent.Executor;

import preferences.AppPreferences;

/**
 * The data-collection agreement: the stored choice, and where it is applied.
 */
public class AgreementController {

    public final AppPreferences preferences;
    public final DataCollectionManager repository;
    public final Executor executor;

    public AgreementController(AppPreferences preferences, DataCollectionManager repository, Executor executor) {
        this.preferences = preferences;
        this.repository = repository;
        this.executor = executor;
    }

    public boolean hasDataCollectionChoice() {
        return repository.hasChoice();
    }

    public boolean isDataCollectionEnabled() {
        return repository.isEnabled();
    }
}
