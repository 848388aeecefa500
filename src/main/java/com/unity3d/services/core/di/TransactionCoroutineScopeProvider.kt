/*
 * Returns the m0_2 that UnityAdsModule.transactionCoroutineScope builds from ISDKDispatchers, the
 * "sdk" j0_2 and the "public_job" x1_2. All three are resolved from the registry when invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlin.jvm.functions.Function0

import wb.j0_2
import wb.m0_2
import wb.x1_2

internal class TransactionCoroutineScopeProvider(
    private  val moduleInstance : UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<m0_2> {
    override fun invoke(): m0_2 = moduleInstance.transactionCoroutineScope(
        registry.resolveService(ServiceKey("",    ISDKDispatchers::class)) as ISDKDispatchers,
        registry.resolveService(ServiceKey("sdk",    j0_2::class)) as j0_2,
        registry.resolveService(ServiceKey("public_job",    x1_2::class)) as x1_2
    )
}
