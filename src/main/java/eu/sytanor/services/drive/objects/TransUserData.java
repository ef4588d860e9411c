/*
 * Employee that embeds the company as a full CompanyData instead of a reference.
 */
package eu.sytanor.services.drive.objects;

public class TransUserData extends Employee {

    public CompanyData company;
}
