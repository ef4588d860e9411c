/*
 * Checked exception that carries only a detail message.
 */
package eu.sytanor.utils;

public class NoServiceHostException extends Exception {
    public NoServiceHostException(String detailMessage) {
        super(detailMessage);
    }
}
