/*
 * Builds an OperativeEventObserver from five registry lookups on each invoke. Its inputs mirror
 * DiagnosticEventObserverProvider's, except that it takes OperativeEventRepository and no
 * batch-request builder. A change to a shared key string therefore has to be made in both files.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.work.BackgroundWorker

import kotlin.jvm.functions.Function0

import wb.i0_2

internal class OperativeEventObserverProvider(
    private val registry: ServicesRegistry
) : Function0<OperativeEventObserver> {
    /**
     * The i0_2 argument is the "default_dispatcher" entry and comes second, matching the
     * constructor's parameter order.
     */
    override fun invoke(): OperativeEventObserver = OperativeEventObserver(
        registry.resolveService(ServiceKey("",    GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
        registry.resolveService(ServiceKey("default_dispatcher",    i0_2::class)) as i0_2,
        registry.resolveService(ServiceKey("",    OperativeEventRepository::class)) as OperativeEventRepository,
        registry.resolveService(ServiceKey("",    UniversalRequestDataSource::class)) as UniversalRequestDataSource,
        registry.resolveService(ServiceKey("",    BackgroundWorker::class)) as BackgroundWorker
    )
}
