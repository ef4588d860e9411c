/*
 * Holds an employees list of ContactPerson entries. It starts as an empty list, so it stays
 * non-null unless the JSON holds an explicit null or the setter is given one.
 */
package eu.sytanor.services.companies.objects.contactpersonlist.embedded;

import eu.sytanor.services.companies.objects.contactpersonlist.embedded.contactperson.ContactPerson;

import java.util.ArrayList;

public class Embedded {
    private ArrayList<ContactPerson> employees = new ArrayList<>();

    public ArrayList<ContactPerson> getEmployees() {
        return employees;
    }

    public void setEmployees(ArrayList<ContactPerson> employees) {
        this.employees = employees;
    }
}
