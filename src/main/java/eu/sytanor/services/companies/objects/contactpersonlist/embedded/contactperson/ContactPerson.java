package eu.sytanor.services.companies.objects.contactpersonlist.embedded.contactperson;

import eu.sytanor.services.drive.objects.Employee;

/**
 * One employee of a ContactPersonList: the same resource as CompaniesService.getEmployee returns.
 */
public class ContactPerson extends Employee {
}
