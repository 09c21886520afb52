package ir.jallavan.rghapp;

import logging.ErrorLogger;

/**
 * Name some callers use for {@link ErrorLogger}; its static methods are reached through it.
 */
public final class ErrorLog extends ErrorLogger {

    private ErrorLog() {
    }
}
