package eu.nortetor.synch;

import eu.jalrefen.library.interfaces.ICommand;

/**
 * Interface used to execute actual request to the server
 *
 */
public interface ISynchType extends ICommand {
}
