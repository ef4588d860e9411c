/*
 * Single callback with no arguments or result; the implementer decides what is logged.
 */
package eu.dorrario.interfaces;

/**
 * Logowanie błędów
 */
public interface ILogException {
    void logException();
}
