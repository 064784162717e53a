package app.viewmodel

import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Holds a ViewModelStore together with a SavedStateRegistryOwner; the owner may be null.
 */
class ViewModelStoreHolder(val store: ViewModelStore, val savedStateOwner: SavedStateRegistryOwner?)
