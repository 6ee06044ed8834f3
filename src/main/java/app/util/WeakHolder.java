/*
 * Keeps a value both as a plain field and through a WeakReference. clear drops only the reference,
 * and get rebuilds it from the still-held field before reading through it.
 */
package app.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class WeakHolder {
    protected Object value;
    protected Reference ref;

    public void set(Object value) {
        this.value = value;
        this.ref = new WeakReference(value);
    }


    public void clear() {
        if(this.ref != null) {
            this.ref.clear();
            this.ref = null;
        }
    }

    protected Object get() {
        // Recreate the weak reference from the held value after a clear()
        if(this.ref == null) {
            this.ref = new WeakReference(value);
        }

        return this.ref.get();
    }

}
