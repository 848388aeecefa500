/*
 * Builds a new coroutine scope on each call from three services resolved from the registry, passed
 * to the module's showCoroutineScope.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import wb.j0_2
import wb.m0_2
import wb.x1_2

internal class ShowCoroutineScope(
  private val moduleInstance: UnityAdsModule,
  private val registry: ServicesRegistry,
): () -> m0_2 {
  override fun invoke(): m0_2 {
    // Each lookup pairs a name with a class, and a resolved value of any other type makes its cast
    // fail.
    return moduleInstance.showCoroutineScope(
      registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
      registry.resolveService(ServiceKey("sdk", j0_2::class)) as j0_2,
      registry.resolveService(ServiceKey("public_job", x1_2::class)) as x1_2,
    )
  }
}
