package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.core.module.Module;

import java.util.ArrayList;
import java.util.List;

import agreement.DataCollectionManager;
import androidx.fragment.app.l0_2;
import app.crypto.SecretsCryptor;
import app.diagnostics.config.ApiSecret;
import app.log.LogCallback;
import app.secrets.SecretsInitialiser;
import com.raltatia.sdk.framework.AnalyticsSDK;
import com.raltatia.sdk.framework.TUException;
import app.common.AnalyticsTracker;
import app.injection.AppModules;
import app.performance.PerformanceConfigLoader;
import locator.ServiceLocator;
import model.AppInfo;
import speedtest.SpeedTestModuleKt;
import app.common.ThemeColors;
import app.tasks.TaskEngine;
import di.koin.KoinBootstrap;
import preferences.AppPreferences;
import timber.log.Timber;

/**
 * The app's process-wide state: starts the Koin container with the app's modules, the analytics
 * tracker and the theme colours, and hands out the shared parts.
 */
public class Application extends android.app.Application {

    public static Application instance;

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** Where the data-collection choice is stored and applied. */
    public static DataCollectionManager getDataCollectionManager() {
        return instance.dataCollectionManager;
    }

    public static DataCollectionManager getRepository() {
        return getDataCollectionManager();
    }

    private DataCollectionManager dataCollectionManager;

    /** The video-test service while bound (the NEW_VIDEO job plays headless without it). */
    public final app.job.VideoServiceConnection serviceProvider = new app.job.VideoServiceConnection();

    /** The Koin modules of the app. */
    public static List<Module> modules() {
        List<Module> modules = new ArrayList<>();
        modules.add(AppModules.INSTANCE.getModule());
        modules.add(SpeedTestModuleKt.getSpeedTestModule());
        modules.addAll(java.util.Arrays.asList(app.di.AppModule.INSTANCE.getModule(), app.di2.AppModules.INSTANCE.getModule()));
        return modules;
    }

    /** The app performance config (one per process, from the Koin container). */
    public static PerformanceConfigLoader getPerformanceConfigLoader() {
        return ServiceLocator.get(PerformanceConfigLoader.class);
    }

    public static PerformanceConfigLoader getConfigLoader() {
        return getPerformanceConfigLoader();
    }

    /** The apps the user chose, rated after each test. */
    public static AppRepository getAppRepository() {
        return new AppRepository();
    }

    public static AppRepository getAppComponent() {
        return getAppRepository();
    }

    public static AppRepository appInfoProvider() {
        return getAppRepository();
    }

    public static class AppRepository {
        public List<AppInfo> getAppInfos() {
            return getPerformanceConfigLoader().getResults();
        }

        public List<AppInfo> getApps() {
            return getAppInfos();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // One container per process; a new Application object (as in each test) starts it afresh.
        if (GlobalContext.INSTANCE.getOrNull() != null) {
            GlobalContextExtKt.stopKoin();
        }
        KoinApplication koin = KoinApplication.init();
        KoinExtKt.androidContext(koin, this);
        koin.modules(modules());
        KoinBootstrap.INSTANCE.startKoin(GlobalContext.INSTANCE, koin);

        dataCollectionManager = new DataCollectionManager(AppPreferences.getInstance());
        AnalyticsTracker.INSTANCE.init(this);
        ThemeColors.INSTANCE.init(this);
        startMeasurementSdk(TaskEngine.start(this).getCrashReporter());
    }

    /** The setting that holds the app's encrypted API secrets. */
    public static final String KEY_API_SECRETS = "api_secrets";

    /**
     * Reads the API secrets and starts the measurement SDK with their SDK key (an empty one when
     * the secrets yield none, which the SDK's registration refuses).
     */
    private void startMeasurementSdk(LogCallback crashReporter) {
        l0_2 cryptor = new l0_2();
        SecretsInitialiser secretsInitialiser = new SecretsInitialiser(cryptor, new SecretsCryptor(cryptor, crashReporter));
        secretsInitialiser.setCrashReporter(crashReporter);
        ApiSecret apiSecret = secretsInitialiser.initialiseSecrets(
                AppPreferences.getInstance().getPreferences().getString(KEY_API_SECRETS, "")).getApiSecret();
        AnalyticsSDK sdk = AnalyticsSDK.getInstance();
        try {
            sdk.initialize(this, apiSecret == null ? "" : apiSecret.getTutelaApiKey());
            sdk.startDataCollection(this);
        } catch (TUException e) {
            crashReporter.onException("Measurement SDK not started", e);
        }
    }
}
