/*
 * Employee with an added private company reference typed by Integer, which is read and written
 * through its getter and setter.
 */
package eu.sytanor.services.drive.objects;

import eu.sytanor.objects.RelativeObject;

public class SearchedTransUser extends Employee {

    private RelativeObject<Integer> company;

    public RelativeObject<Integer> getCompany() {
        return company;
    }

    public void setCompany(RelativeObject<Integer> company) {
        this.company = company;
    }
}
