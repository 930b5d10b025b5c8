/*
 * Has an empty default, so subclasses override onStateChanged as they need.
 */
package sync;

/** Told each state of a sync manager. */
public abstract class StateChangeListener {
    public void onStateChanged(int state) {
    }
}
