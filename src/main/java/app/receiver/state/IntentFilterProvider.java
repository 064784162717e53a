package app.receiver.state;

import android.content.IntentFilter;

/**
 * An object which can provide its own {@link IntentFilter}.
 */
public interface IntentFilterProvider {

    /**
     * @return the filter
     */
    IntentFilter getIntentFilter();
}
