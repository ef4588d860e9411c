/*
 * Mutable bean for a contact record, with plain getters and setters and a nested Display that
 * holds a caption string. No method does more than read or write its own field, so unset int
 * fields read 0 and unset object fields read null.
 */
package eu.sytanor.services.drive.objects;

public class AddedContact {

    /**
     * Stays null until setDisplay is called, so callers of getDisplay must check for null before
     * reading the caption.
     */
    private Display display;

    private int idContact;
    private String type;
    private int idUser;
    private int idParent;
    /**
     * Held as a long, unlike the other numeric fields, so it can store values beyond the int
     * range.
     */
    private long lastChange;
    private int usageHistory;
    private int idOffice;

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public int getIdContact() {
        return idContact;
    }

    public void setIdContact(int idContact) {
        this.idContact = idContact;
    }

    public long getLastChange() {
        return lastChange;
    }

    public void setLastChange(long lastChange) {
        this.lastChange = lastChange;
    }

    public int getUsageHistory() {
        return usageHistory;
    }

    public void setUsageHistory(int usageHistory) {
        this.usageHistory = usageHistory;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIdOffice() {
        return idOffice;
    }

    public void setIdOffice(int idOffice) {
        this.idOffice = idOffice;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public int getIdParent() {
        return idParent;
    }

    public void setIdParent(int idParent) {
        this.idParent = idParent;
    }

    /**
     * Declared static, so a Display can be created and filled without an enclosing AddedContact
     * instance.
     */
    public static class Display {

        private String caption;

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }


}
