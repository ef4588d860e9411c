/*
 * Shows supported countries by code name in a spinner, with a country icon on the left of each
 * row. The closed spinner and the dropdown use different layouts. Both are filled by
 * getCustomView, which requires the layout's root view to be a TextView. Count and position lookup
 * read the list passed to the constructor.
 */
package eu.dorrario.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.dorrario.R;

import java.util.List;

public class CountriesAdapter extends ArrayAdapter<SupportedCountries.Country> {
    private List<SupportedCountries.Country> countires;

    public CountriesAdapter(final Context context, final List<SupportedCountries.Country> objects) {
        super(context, R.layout.spinner_item, objects);
        countires = objects;
    }

    @Override
    public View getDropDownView(int position, final View convertView, final ViewGroup parent) {
        View v = convertView;

        if(v == null) {
            LayoutInflater li = LayoutInflater.from(getContext());
            v = li.inflate(R.layout.spinner_item, null);
        }
        return getCustomView(position, v, parent);
    }

    /**
     * Inflates a new view on every call and ignores convertView.
     */
    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View v = li.inflate(R.layout.spinner_with_drawable_left, null);
        return getCustomView(position, v, parent);
    }

    private View getCustomView( int position, final View convertView, final ViewGroup parent) {
        TextView ctv = (TextView) convertView;
        ctv.setText( getItem(position).getCodeName());
        ctv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edittext_ic_country, 0, 0, 0);

        return ctv;
    }

    @Override
    public int getCount(){
        return countires != null ? countires.size() : 0 ;
    }

    /**
     * Matches by toString text rather than equals. Returns the first index with equal text, or -1
     * when none matches.
     */
    @Override
    public int getPosition(SupportedCountries.Country item) {
        int result = -1;
        final int size = getCount();

        for(int i=0; i< size; i++) {
            if (item.toString().equals(countires.get(i).toString())) {
                result = i;
                break;
            }
        }

        return result;
    }
}
