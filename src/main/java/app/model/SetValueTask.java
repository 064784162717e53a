/*
 * Runnable that looks up its key through the owner's valueLookup and stores the result in the
 * owner's shared currentValue field.
 */
package app.model;

public final class SetValueTask implements Runnable {
    public final VideoTestRunner owner;

    public final String key;

    public SetValueTask(VideoTestRunner owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void run() {
        VideoTestRunner owner = this.owner;
        owner.currentValue = owner.valueLookup.resolve(this.key);
    }
}
