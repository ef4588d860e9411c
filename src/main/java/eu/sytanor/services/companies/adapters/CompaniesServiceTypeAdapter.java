package eu.sytanor.services.companies.adapters;

/**
 * Declares no fields or methods, so it has no behavior of its own.
 */
public class CompaniesServiceTypeAdapter {}
