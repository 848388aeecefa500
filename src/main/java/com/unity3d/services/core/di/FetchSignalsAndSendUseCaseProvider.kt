/*
 * Gives callers asking for FetchSignalsAndSendUseCase the AndroidFetchSignalsAndSendUseCase
 * implementation. Each invoke resolves all five constructor arguments from ServicesRegistry. The
 * m0_2 comes from the "scar_scope" key, the same key CommonScarEventReceiverProvider uses.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.ScarManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.scar.AndroidFetchSignalsAndSendUseCase
import com.unity3d.ads.core.domain.scar.FetchSignalsAndSendUseCase
import com.unity3d.ads.core.domain.scar.HandleGetTokenRequest

import kotlin.jvm.functions.Function0

import wb.m0_2

internal class FetchSignalsAndSendUseCaseProvider(
    private val registry: ServicesRegistry
) : Function0<FetchSignalsAndSendUseCase> {
    /**
     * The declared return type is the interface, so swapping the implementation class here leaves
     * callers untouched. The argument order must still match that constructor.
     */
    override fun invoke(): FetchSignalsAndSendUseCase =
        AndroidFetchSignalsAndSendUseCase(
        registry.resolveService(ServiceKey("scar_scope",    m0_2::class)) as m0_2,
        registry.resolveService(ServiceKey("",    SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("",    ScarManager::class)) as ScarManager,
        registry.resolveService(ServiceKey("",    HandleGetTokenRequest::class)) as HandleGetTokenRequest,
        registry.resolveService(ServiceKey("",    SendDiagnosticEvent::class)) as SendDiagnosticEvent
    )
}
