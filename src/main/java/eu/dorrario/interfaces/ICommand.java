package eu.dorrario.interfaces;

// Interfejs Do uruchamiania zadań.
public interface ICommand {
    /**
     * A single action with no arguments and no result.
     */
    void execute();
}
