/*
 * Creates a TriggerInitializeListener around the i0_2 registered as "main_dispatcher". It is the
 * only provider here that asks for that qualifier.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.TriggerInitializeListener

import kotlin.jvm.functions.Function0

import wb.i0_2

internal class TriggerInitializeListenerProvider(
    private val registry: ServicesRegistry
) : Function0<TriggerInitializeListener> {
    override fun invoke(): TriggerInitializeListener = TriggerInitializeListener(
        registry.resolveService(ServiceKey("main_dispatcher",    i0_2::class)) as i0_2
    )
}
