package eu.sytanor.services.drive.objects;

import java.util.List;

/**
 * Person search page: result.data after RestResponseAdapterFactory has lifted result.data.data.
 */
public class SearchedTransUserData {
    public List<SearchedTransUser> employees;
}
