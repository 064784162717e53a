package app.viewmodel

import androidx.lifecycle.d0_2
import androidx.savedstate.c_2

/**
 * Holds a d0_2 store together with a c_2 owner; the owner may be null.
 */
class ViewModelStoreHolder(val store: d0_2, val savedStateOwner: c_2?)
