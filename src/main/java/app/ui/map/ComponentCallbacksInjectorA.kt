/*
 * Supplies GoogleMapManager on demand by looking it up in the Koin container reached from an
 * Android ComponentCallbacks.
 */
package app.ui.map

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import data.GoogleMapManager

class ComponentCallbacksInjectorA(val callbacks: ComponentCallbacks, qualifier: Qualifier?,
  parameters: (() -> DefinitionParameters)?) : () -> GoogleMapManager {

  /**
   * Looks the instance up again at every call, with no qualifier or parameters.
   */
  public override operator fun invoke(): GoogleMapManager =
      callbacks.getKoin().get(GoogleMapManager::class,
      null, null)
}
