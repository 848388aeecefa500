/*
 * Produces an x1_2 through UnityAdsModule.publicApiJob, given the registry's
 * DiagnosticEventRepository. The scope providers here each request an x1_2 under the "public_job"
 * qualifier.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository

import kotlin.jvm.functions.Function0

import wb.x1_2

internal class PublicApiJobProvider(
    private  val moduleInstance : UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<x1_2> {
    override fun invoke(): x1_2 = moduleInstance.publicApiJob(
        registry.resolveService(ServiceKey("",    DiagnosticEventRepository::class)) as DiagnosticEventRepository
    )
}
