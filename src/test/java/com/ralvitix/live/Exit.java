/*
 * Turns System.exit inside run into a thrown Asked carrying the status, which status() returns.
 * The previous security manager is restored afterwards in every case, so later code runs under it
 * again.
 */
package com.ralvitix.live;

/**
 * Runs code that ends the process with System.exit, and returns the status it asked for instead.
 */
@SuppressWarnings("removal")
public class Exit extends SecurityManager {

    static class Asked extends SecurityException {
        final int status;

        Asked(int status) {
            this.status = status;
        }
    }

    @Override
    public void checkExit(int status) {
        throw new Asked(status);
    }

    @Override
    public void checkPermission(java.security.Permission perm) {
    }

    static int status(Runnable run) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new Exit());
        try {
            run.run();
        } catch (Asked asked) {
            return asked.status;
        } finally {
            System.setSecurityManager(before);
        }
        throw new AssertionError("The process was not ended");
    }
}
