/*
 * Holds one status text, empty meaning none, under the object's lock: setStatusIfUnset keeps only
 * the first failure, setStatus overwrites it, and getErrorMessage reads it back.
 */
package pl.rendator.rfcore.tests;

import pl.rendator.rfcore.logging.Logs;

public abstract class AbstractStatusTest extends StatefulTask implements Runnable, Configurable {

    private String status = "";

    /**
     * Returns false and keeps the earlier text if a status was already set.
     */
    protected boolean failWithException(String caption, Exception e) {
        return setStatusIfUnset(caption + ": " + Logs.messageOf(e));
    }

    protected boolean setStatusIfUnset(String status) {
        synchronized (this) {
            if (!this.status.equals("")) {
                return false;
            }
            this.status = status;
        }
        return true;
    }

    protected void setStatus(String status) {
        synchronized (this) {
            this.status = status;
        }
    }

    @Override
    public String getErrorMessage() {
        synchronized (this) {
            return status;
        }
    }
}
