/*
 * Stand-in for the Seasar2 Logger: the calls this project makes, handed on to java.util.logging
 * (debug = FINE, info = INFO, warn = WARNING, error = SEVERE). Written from its callers.
 */
package org.seasar.framework.log;

import java.util.logging.Level;

/**
 * Each call builds a new wrapper, unlike Seasar2, which keeps one Logger per class; the
 * java.util.logging logger underneath is still shared by name.
 */
public final class Logger {

    private final java.util.logging.Logger logger;

    private Logger(Class<?> clazz) {
        this.logger = java.util.logging.Logger.getLogger(clazz.getName());
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz);
    }

    public final boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public final void debug(Object message) {
        log(Level.FINE, message, null);
    }

    public final void info(Object message) {
        log(Level.INFO, message, null);
    }

    public final void info(Object message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public final void warn(Object message) {
        log(Level.WARNING, message, null);
    }

    public final void warn(Object message, Throwable t) {
        log(Level.WARNING, message, t);
    }

    public final void error(Object message) {
        log(Level.SEVERE, message, null);
    }

    public final void error(Object message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    private void log(Level level, Object message, Throwable t) {
        if (logger.isLoggable(level)) {
            logger.logp(level, logger.getName(), null, String.valueOf(message), t);
        }
    }
}
