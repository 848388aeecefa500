/*
 * Creates CommonGetWebViewBridgeUseCase as the GetWebViewBridgeUseCase on every call to invoke. It
 * resolves the i0_2 registered as "default_dispatcher" and the SendDiagnosticEvent from the
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonGetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.SendDiagnosticEvent

import kotlin.jvm.functions.Function0

import wb.i0_2

internal class GetWebViewBridgeUseCaseProvider(
    private val registry: ServicesRegistry
) : Function0<GetWebViewBridgeUseCase> {
    override fun invoke(): GetWebViewBridgeUseCase = CommonGetWebViewBridgeUseCase(
        registry.resolveService(ServiceKey("default_dispatcher",    i0_2::class)) as i0_2,
        registry.resolveService(ServiceKey("",    SendDiagnosticEvent::class)) as SendDiagnosticEvent
    )
}
