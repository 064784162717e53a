package app.ui.map

import android.content.ComponentCallbacks
import di.DiRegistry
import listener.Listener
import permissions.PermissionChecker2
import util.ComponentHelper

/**
 * Resolves the permission checker lazily from the root scope; the qualifier and parameters are
 * accepted but never used in the lookup.
 */
class ComponentCallbacksInjectorB(val callbacks: ComponentCallbacks, qualifier: Listener?,
  parameters: (() -> Any?)?) : () -> PermissionChecker2? {

  public override operator fun invoke(): PermissionChecker2? =
      (ComponentHelper.getContainer(callbacks).registry as DiRegistry).rootScope().get(PermissionChecker2::class,
      null, null)
}
