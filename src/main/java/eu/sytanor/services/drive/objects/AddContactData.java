/*
 * Wraps one int user id that is set by the constructor or the setter and read back through the
 * getter.
 */
package eu.sytanor.services.drive.objects;

public class AddContactData {

    int idUserToAdd;

    public AddContactData(int idUserToAdd) {
        this.idUserToAdd = idUserToAdd;
    }

    public int getIdUserToAdd() {
        return idUserToAdd;
    }

    public void setIdUserToAdd(int idUserToAdd) {
        this.idUserToAdd = idUserToAdd;
    }

}
