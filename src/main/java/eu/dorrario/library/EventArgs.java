/*
 * Declares an empty class with no fields or methods.
 */
package eu.dorrario.library;

public class EventArgs {
}
