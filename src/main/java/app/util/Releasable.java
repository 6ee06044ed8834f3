/*
 * Single-method contract for objects that can be told to release what they hold.
 */
package app.util;

public interface Releasable {
    void release();
}
