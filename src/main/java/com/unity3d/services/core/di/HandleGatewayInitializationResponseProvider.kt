/*
 * Provides HandleGatewayInitializationResponse by building its Android implementation from four
 * registry lookups. Unlike the SCAR providers, it receives the m0_2 registered under "init_scope"
 * rather than "scar_scope". Changing that string hands the handler a different registered instance
 * without any compile error.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest

import kotlin.jvm.functions.Function0

import wb.m0_2

internal class HandleGatewayInitializationResponseProvider(
    private val registry: ServicesRegistry
) : Function0<HandleGatewayInitializationResponse> {
    /**
     * The m0_2 is the last constructor argument. Any lookup that yields a value not of the cast
     * type throws before the handler is constructed.
     */
    override fun invoke(): HandleGatewayInitializationResponse = AndroidHandleGatewayInitializationResponse(
        registry.resolveService(ServiceKey("",    TransactionEventManager::class)) as TransactionEventManager,
        registry.resolveService(ServiceKey("",    TriggerInitializationCompletedRequest::class)) as TriggerInitializationCompletedRequest,
        registry.resolveService(ServiceKey("",    SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("init_scope",    m0_2::class)) as m0_2
    )
}
