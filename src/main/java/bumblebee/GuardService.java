/*
 * Declares one binder call that takes a notification id, with GuardServiceStub joining it to
 * Binder.
 */
package bumblebee;

import android.os.Binder;

/** The binder contract of BumblebeeGuardService. */
public interface GuardService {
    void setGuardState(int notificationId);

    abstract class GuardServiceStub extends Binder implements GuardService {
    }
}
