/*
 * Records an uncaught exception as a crash row, then forwards it to the previously installed
 * default handler, or exits with status 10 when there was none.
 */
package com.galtavex.sdk.statistics;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, so create this handler before registering it as the default.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;


    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    }


    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        EventEngine.getInstance().saveCrashEvent(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            System.exit(10);
        }

    }


}
