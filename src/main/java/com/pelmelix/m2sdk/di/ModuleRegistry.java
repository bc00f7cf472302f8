package com.pelmelix.m2sdk.di;

import com.pelmelix.m2sdk.di.modules.AnalyticsModule;
import com.pelmelix.m2sdk.di.modules.EnvironmentModule;
import com.pelmelix.m2sdk.di.modules.KeyModule;
import com.pelmelix.m2sdk.di.modules.OptionsModule;
import com.pelmelix.m2sdk.di.modules.StorageModule;
import com.pelmelix.m2sdk.di.modules.ViewModelModule;
import com.pelmelix.m2sdk.di.modules.YieldModule;
import com.pelmelix.m2sdk.di.modules.PreferencesModule;
import com.pelmelix.m2sdk.di.modules.ProviderModule;
import com.pelmelix.m2sdk.di.modules.WorkerModule;
import com.pelmelix.m2sdk.di.modules.ServiceModule;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.koin.core.module.Module;

/**
 * Registry for Koin Modules available to the Application.
 */
public abstract class ModuleRegistry {

    /**
     * List of Koin Modules that can be Injected by the Application
     */
    public static final List<Module> modules = CollectionsKt.listOf(
        EnvironmentModule.module,

        PreferencesModule.appStorePreferencesModule,
        PreferencesModule.appStoreDataStoreModule,

        ServiceModule.module,

        ViewModelModule.appViewModelModule,
        ViewModelModule.sdkViewModelModule,

        StorageModule.module,
        KeyModule.module,

        WorkerModule.module,

        ProviderModule.module,

        OptionsModule.module,
        YieldModule.module,
        AnalyticsModule.module
    );

}
