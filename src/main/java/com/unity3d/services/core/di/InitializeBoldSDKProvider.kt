/*
 * Assembles AndroidInitializeBoldSDK, returned as InitializeBoldSDK, from seventeen registry
 * lookups made each time invoke runs. Most are keyed by class with an empty qualifier string. Two
 * use named qualifiers: "default_dispatcher" for i0_2 and "init_req" for GetRequestPolicy.
 * HandleGatewayInitializationResponse and TriggerInitializeListener are among the dependencies,
 * and both also have providers in this package.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.SDKPropertiesManager
import com.unity3d.ads.core.data.manager.StorageManager
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleFocusCounters
import com.unity3d.ads.core.domain.AndroidInitializeBoldSDK
import com.unity3d.ads.core.domain.CleanAssets
import com.unity3d.ads.core.domain.GetGameId
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.InitializeBoldSDK
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.TriggerInitializeListener
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.om.InitializeOMSDK
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.configuration.ConfigurationReader

import kotlin.jvm.functions.Function0

import wb.i0_2

/**
 * Keeps only the registry and captures no dependency at construction. Every lookup therefore
 * happens when invoke runs, and the result depends on what the registry holds at that moment.
 */
internal class InitializeBoldSDKProvider(
    private val registry: ServicesRegistry
) : Function0<InitializeBoldSDK> {
    /**
     * The seventeen arguments are positional, so any reordering must follow the
     * AndroidInitializeBoldSDK constructor exactly. The "init_req" GetRequestPolicy uses a
     * different key from the "other_req" one that TransactionEventObserverProvider requests.
     * Swapping those qualifiers would still compile but may pass a different policy.
     * AndroidHandleFocusCounters is requested by its concrete class rather than an interface.
     */
    override fun invoke(): InitializeBoldSDK = AndroidInitializeBoldSDK(
        registry.resolveService(ServiceKey("default_dispatcher",    i0_2::class)) as i0_2,
        registry.resolveService(ServiceKey("",    InitializeOMSDK::class)) as InitializeOMSDK,
        registry.resolveService(ServiceKey("",    GetInitializationRequest::class)) as GetInitializationRequest,
        registry.resolveService(ServiceKey("init_req",    GetRequestPolicy::class)) as GetRequestPolicy,
        registry.resolveService(ServiceKey("",    CleanAssets::class)) as CleanAssets,
        registry.resolveService(ServiceKey("",    HandleGatewayInitializationResponse::class)) as HandleGatewayInitializationResponse,
        registry.resolveService(ServiceKey("",    GatewayClient::class)) as GatewayClient,
        registry.resolveService(ServiceKey("",    SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("",    EventObservers::class)) as EventObservers,
        registry.resolveService(ServiceKey("",    TriggerInitializeListener::class)) as TriggerInitializeListener,
        registry.resolveService(ServiceKey("",    SendDiagnosticEvent::class)) as SendDiagnosticEvent,
        registry.resolveService(ServiceKey("",    DiagnosticEventRepository::class)) as DiagnosticEventRepository,
        registry.resolveService(ServiceKey("",    StorageManager::class)) as StorageManager,
        registry.resolveService(ServiceKey("",    ConfigurationReader::class)) as ConfigurationReader,
        registry.resolveService(ServiceKey("",    SDKPropertiesManager::class)) as SDKPropertiesManager,
        registry.resolveService(ServiceKey("",    GetGameId::class)) as GetGameId,
        registry.resolveService(ServiceKey("",    AndroidHandleFocusCounters::class)) as AndroidHandleFocusCounters
    )
}
