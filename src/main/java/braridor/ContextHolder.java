/*
 * Mutable holder through which one Android Context can be shared and replaced.
 */
package braridor;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
