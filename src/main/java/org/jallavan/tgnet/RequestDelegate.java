/*
 * Has one abstract method, so callers can pass it as a lambda.
 */
package org.jallavan.tgnet;

/**
 * The answer to one request in a single callback: the response, or null and the error.
 */
public interface RequestDelegate {
    void run(Object response, Object error);
}
