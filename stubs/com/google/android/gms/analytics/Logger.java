// Stand-in for Google Analytics' Logger (com.google.android.gms.analytics): keeps the log level, logs nothing.
package com.google.android.gms.analytics;

public final class Logger {
    private int logLevel;

    Logger() {
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
