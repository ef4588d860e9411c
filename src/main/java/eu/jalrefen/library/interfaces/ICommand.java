/*
 * Command contract with one no-argument execute method returning nothing.
 */
package eu.jalrefen.library.interfaces;

public interface ICommand {

    public void execute();
}
