package app.ui.map

import android.content.ComponentCallbacks
import di.DiRegistry
import listener.Listener
import maps.GoogleMapManager
import util.ComponentHelper

/**
 * Resolves the manager lazily from the root scope of the container tied to these callbacks; the
 * qualifier and parameters are accepted but ignored.
 */
class ComponentCallbacksInjectorA(val callbacks: ComponentCallbacks, qualifier: Listener?,
  parameters: (() -> Any?)?) : () -> GoogleMapManager? {

  public override operator fun invoke(): GoogleMapManager? =
      (ComponentHelper.getContainer(callbacks).registry as DiRegistry).rootScope().get(GoogleMapManager::class,
      null, null)
}
