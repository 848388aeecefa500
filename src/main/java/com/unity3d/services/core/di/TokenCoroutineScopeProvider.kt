/*
 * Delegates to UnityAdsModule.getTokenCoroutineScope to make an m0_2, using the same three inputs
 * as its sibling scope providers. Only the module method differs, so its key strings have to stay
 * in step with theirs.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlin.jvm.functions.Function0

import wb.j0_2
import wb.m0_2
import wb.x1_2

internal class TokenCoroutineScopeProvider(
    private  val moduleInstance : UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<m0_2> {
    override fun invoke(): m0_2 = moduleInstance.getTokenCoroutineScope(
        registry.resolveService(ServiceKey("",    ISDKDispatchers::class)) as ISDKDispatchers,
        registry.resolveService(ServiceKey("sdk",    j0_2::class)) as j0_2,
        registry.resolveService(ServiceKey("public_job",    x1_2::class)) as x1_2
    )
}
