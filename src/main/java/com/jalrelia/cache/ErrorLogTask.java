/*
 * Passes the stored message and the file name "error.log" to CacheManager.writeLog, so the write
 * can run off the caller's thread.
 */
package com.jalrelia.cache;

final class ErrorLogTask implements Runnable {
    final String message;

    ErrorLogTask(String msg) {

        message = msg;
    }

    public final void run() {
        CacheManager.writeLog(message, "error.log");
    }
}
