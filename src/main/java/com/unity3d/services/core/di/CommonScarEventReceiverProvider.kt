/*
 * Builds a new CommonScarEventReceiver each time invoke runs, passing it the m0_2 that the
 * registry holds under the "scar_scope" qualifier.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.scar.CommonScarEventReceiver

import kotlin.jvm.functions.Function0

import wb.m0_2

internal class CommonScarEventReceiverProvider(
    private val registry: ServicesRegistry
) : Function0<CommonScarEventReceiver> {
    override fun invoke(): CommonScarEventReceiver = CommonScarEventReceiver(
        registry.resolveService(ServiceKey("scar_scope",    m0_2::class)) as m0_2
    )
}
