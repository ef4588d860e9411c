/*
 * Suggests company names for an autocomplete field by querying DriveService with the typed text.
 * AutoCompleteFilter runs performFiltering on the Filter worker thread and calls autoComplete,
 * which runs the request synchronously, parses a JSON array of CompanySimple into mData and turns
 * each company into a "name postcode city" string. publishResults then swaps resultList on the UI
 * thread and notifies the view. getData returns the parsed companies in the same order as the
 * strings built from them.
 */
package eu.fensatia;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.sytanor.services.drive.DriveService;
import eu.sytanor.services.drive.objects.CompanySimple;
import eu.dorrario.Log.TransLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

import trans.transauth.R;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Companies from the last successful response; null until the first one arrives.
     */
    private List<CompanySimple> mData;
    /**
     * Null until the first publish; getCount treats null as zero rows.
     */
    private ArrayList<String> resultList;

    private DriveService mDriveservice;

    public AutoCompleteAdapter(Context context, DriveService driveService) {
        // Rows use spinner_item through ArrayAdapter's default view, which reads getItem below.
        super(context, R.layout.spinner_item);
        mDriveservice = driveService;
    }

    @Override
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public String getItem(int index) {
        // Expects index below getCount, so resultList is non-null here.
        return resultList.get(index);
    }

    @Override
    public Filter getFilter()
    {
        return new AutoCompleteFilter();
    }

    /**
     * Returns an empty list when the response is unsuccessful or when anything throws; the
     * exception is logged, never rethrown.
     */
    private ArrayList<String> autoComplete(String input)
    {
        ArrayList<String> list = new ArrayList<>();
        try
        {
            // Encodes the text for the query, e.g. "A&B" becomes "A%26B".
            String inputEncoded = URLEncoder.encode(input, "UTF-8");
            // execute blocks until the reply arrives, which works because performFiltering calls
            // this off the UI thread.
            Response<String> response = mDriveservice.getCompanyNames(inputEncoded).execute();
            if (response.isSuccessful())
            {
                // A null body makes startsWith throw; the catch below logs it and the list stays
                // empty.
                String weirdResponse = response.body();
                // The JSON may come wrapped as " (...)"; strip the wrapper
                if (weirdResponse.startsWith(" ("))
                {
                    // Drops the two-character prefix and the last two characters, e.g. " ([a]);"
                    // becomes "[a]".
                    weirdResponse = weirdResponse.substring(2, weirdResponse.length() - 2);
                }
                Gson gson = new GsonBuilder().create();
                CompanySimple[] data = gson.fromJson(weirdResponse, CompanySimple[].class);
                // Replaced only on success, so a failed query keeps the previous companies.
                mData = Arrays.asList(data);
                for (CompanySimple company : mData)
                    list.add(company.getCompanyName() + " " + company.getPostcode() + " " + company.getCity());
            }
        }
        catch (Exception e){
            TransLogger.getLogger().e(e);
        }
        return list;
    }

    public List<CompanySimple> getData()
    {
        return mData;
    }

    private class AutoCompleteFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // For a null constraint, values stay null and count stays 0, so publishResults keeps
            // the old list but invalidates the view.
            if (constraint != null) {
                ArrayList<String> list = new ArrayList<>();
                try {
                    list = autoComplete(constraint.toString());
                } catch (Exception e){
                    TransLogger.getLogger().e(e);
                }

                filterResults.values = list;
                filterResults.count = list.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.values != null) {
                // An empty but non-null list replaces the old suggestions.
                resultList = (ArrayList<String>) results.values;
            }
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                // A count of 0 invalidates rather than refreshes, so the dropdown is treated as
                // having no data.
                notifyDataSetInvalidated();
            }
        }
    }
}
