package eu.sytanor.services.drive.objects;

/**
 * Company found by name (DriveService.getCompanyNames).
 */
public class CompanySimple {
    private String companyName;
    private String postcode;
    private String city;

    public String getCompanyName() {
        return companyName;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }
}
