package eu.nortetor.firstlogin;

/**
 * The person of the driver's company entitled to be told of the driver's first login, as the
 * server's /drive/firstlogin returns it.
 */
public class EntitledPerson {
    private int idEntitledPerson;
    private String transId;
    private String telephone;
    private String givenName;
    private String familyName;
    private String mobileTelephone;

    public int getIdEntitledPerson() {
        return idEntitledPerson;
    }

    public void setIdEntitledPerson(int idEntitledPerson) {
        this.idEntitledPerson = idEntitledPerson;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getMobileTelephone() {
        return mobileTelephone;
    }

    public void setMobileTelephone(String mobileTelephone) {
        this.mobileTelephone = mobileTelephone;
    }
}
