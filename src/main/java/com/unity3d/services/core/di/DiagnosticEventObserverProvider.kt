/*
 * Supplies a factory for DiagnosticEventObserver that looks up six dependencies by ServiceKey on
 * each invoke and passes them to the constructor in its parameter order. Only the i0_2 lookup uses
 * a named qualifier, "default_dispatcher". The other five are keyed by class with an empty
 * qualifier string.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest
import com.unity3d.ads.core.domain.work.BackgroundWorker

import kotlin.jvm.functions.Function0

import wb.i0_2

internal class DiagnosticEventObserverProvider(
    private val registry: ServicesRegistry
) : Function0<DiagnosticEventObserver> {
    /**
     * Kotlin evaluates arguments left to right, so the lookups run in the order listed. A result
     * that is not of the cast type throws a cast exception before the observer exists.
     */
    override fun invoke(): DiagnosticEventObserver = DiagnosticEventObserver(
        registry.resolveService(ServiceKey("",    GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
        registry.resolveService(ServiceKey("",    GetDiagnosticEventBatchRequest::class)) as GetDiagnosticEventBatchRequest,
        registry.resolveService(ServiceKey("default_dispatcher",    i0_2::class)) as i0_2,
        registry.resolveService(ServiceKey("",    DiagnosticEventRepository::class)) as DiagnosticEventRepository,
        registry.resolveService(ServiceKey("",    UniversalRequestDataSource::class)) as UniversalRequestDataSource,
        registry.resolveService(ServiceKey("",    BackgroundWorker::class)) as BackgroundWorker
    )
}
