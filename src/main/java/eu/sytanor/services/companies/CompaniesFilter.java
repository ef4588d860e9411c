/*
 * Holds a list of ids and, through toJSONObject, builds the filter object {"id": {"$in":
 * [ids...]}}, copying the ids in order into a JSON array.
 */
package eu.sytanor.services.companies;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompaniesFilter implements Serializable {
    private static final String FILTER_IN = "$in";
    private static final String FILTER_ID = "id";
    private final List mIdsList;

    public CompaniesFilter(List idList) {
        mIdsList = idList;
    }

    public List getIdsList() {
        return mIdsList;
    }

    /**
     * Copies element by element in list order; an empty list gives an empty "$in" array, and a
     * null list throws NullPointerException.
     */
    private JSONArray getIdsList(List inputList) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < inputList.size(); i++) {
            result.put(inputList.get(i));
        }
        return result;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject idListObj = new JSONObject();
        idListObj.put(FILTER_IN, getIdsList(mIdsList));
        result.put(FILTER_ID, idListObj);
        return result;
    }
}
