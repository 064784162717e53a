/*
 * Supplies PermissionChecker2 on demand by looking it up in the Koin container reached from an
 * Android ComponentCallbacks.
 */
package app.ui.map

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import permissions.PermissionChecker2

class ComponentCallbacksInjectorB(val callbacks: ComponentCallbacks, qualifier: Qualifier?,
  parameters: (() -> DefinitionParameters)?) : () -> PermissionChecker2 {

  /**
   * Looks the instance up at every call with no qualifier or parameters, so the Koin definition
   * decides whether instances are shared.
   */
  public override operator fun invoke(): PermissionChecker2 =
      callbacks.getKoin().get(PermissionChecker2::class,
      null, null)
}
