/*
 * Android ViewModel that takes part in Koin as a component. Its constructor prepares three lazy
 * references, and getKoin supplies the container they would resolve from.
 */
package com.pelmelix.m2sdk.testing.viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.LazyKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

public final class TestViewModel extends ViewModel implements KoinComponent {

    public TestViewModel() {
        // The lazy injections are created but not kept
        KoinPlatformTools tools = KoinPlatformTools.INSTANCE;
        // Each lazy uses Koin's default mode and is then dropped, so its initializer never runs.
        LazyKt.lazy(tools.defaultLazyMode(), new ViewModelRef(this));
        LazyKt.lazy(tools.defaultLazyMode(), new ModelRepositoryRef(this));
        LazyKt.lazy(tools.defaultLazyMode(), new ModelServiceRef(this));
    }

    @Override
    public final Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

}
