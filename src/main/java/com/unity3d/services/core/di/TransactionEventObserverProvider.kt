/*
 * Supplies TransactionEventObserver with six registry lookups, three of them qualified: i0_2 as
 * "default_dispatcher", GetRequestPolicy as "other_req" and ByteStringDataSource as
 * "iap_transaction.pb". These strings decide which registered instance each parameter gets.
 * Editing one switches the dependency without any compile error.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.repository.TransactionEventRepository
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.TransactionEventObserver
import com.unity3d.ads.gatewayclient.GatewayClient

import kotlin.jvm.functions.Function0

import wb.i0_2

internal class TransactionEventObserverProvider(
    private val registry: ServicesRegistry
) : Function0<TransactionEventObserver> {
    /**
     * Unlike the other event observers here, it takes a GatewayClient and has no BackgroundWorker
     * or UniversalRequestDataSource.
     */
    override fun invoke(): TransactionEventObserver = TransactionEventObserver(
        registry.resolveService(ServiceKey("",    GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
        registry.resolveService(ServiceKey("default_dispatcher",    i0_2::class)) as i0_2,
        registry.resolveService(ServiceKey("",    TransactionEventRepository::class)) as TransactionEventRepository,
        registry.resolveService(ServiceKey("",    GatewayClient::class)) as GatewayClient,
        registry.resolveService(ServiceKey("other_req",    GetRequestPolicy::class)) as GetRequestPolicy,
        registry.resolveService(ServiceKey("iap_transaction.pb",    ByteStringDataSource::class)) as ByteStringDataSource
    )
}
