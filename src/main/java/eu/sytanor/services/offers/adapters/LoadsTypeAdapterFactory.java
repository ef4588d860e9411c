/*
 * Gson type adapter factory that reshapes HAL JSON from the offers API into the flat layout the
 * response classes are bound from. create picks a wrapper by exact raw type; each wrapper reads
 * the whole body into a JsonElement tree, edits it in place, then binds the tree with Gson's next
 * adapter for that type, and writes through that adapter unchanged. List responses get their
 * pagination links and embedded arrays lifted to the top level, and load date strings become
 * objects holding the raw text and a parsed time.
 */
package eu.sytanor.services.offers.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import eu.sytanor.services.offers.objects.AllOffersResponse;
import eu.sytanor.services.offers.objects.load.ClusterLoadsResponse;
import eu.sytanor.services.offers.objects.load.Load;
import eu.sytanor.services.offers.objects.load.LoadsResponse;
import eu.sytanor.utils.Helpers;

import java.io.IOException;
import java.text.ParseException;

/**
 * Subclassed by adapters that feed a differently wrapped payload into LoadsResponseType.
 */
public class LoadsTypeAdapterFactory  implements TypeAdapterFactory{

    /**
     * Keys of the HAL envelope: _embedded holds the arrays, _links holds pagination link objects
     * named first, last, prev and next.
     */
    private static final String EMBEDDED_OBJECT_NAME = "_embedded";
    private static final String LINKS_OBJECT_NAME = "_links";
    private static final String LOADS_OBJECT_NAME = "loads";
    private static final String FIRST_OBJECT_NAME = "first";
    private static final String LAST_OBJECT_NAME = "last";
    private static final String PREV_OBJECT_NAME = "prev";
    private static final String NEXT_OBJECT_NAME = "next";

    /**
     * Date fields of a load that are rewritten into timestamp objects.
     */
    private static final String LOAD_OBJECT_CREATION_DATE_PARAM_NAME = "creation_date";
    private static final String LOAD_OBJECT_LOADING_DATE_PARAM_NAME = "loading_date";
    private static final String LOAD_OBJECT_UNLOADING_DATE_PARAM_NAME = "unloading_date";
    private static final String LOAD_OBJECT_FINISH_DATE_PARAM_NAME = "finish_date";
    private static final String LOAD_OBJECT_PUBLICATION_DATE_PARAM_NAME = "publication_date";

    /**
     * Pattern for load dates: year-month-day, a literal T, then hours, minutes and seconds with no
     * fraction or zone.
     */
    private static String LOAD_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrappers below call the adapter Gson would
        // otherwise use and do not recurse into themselves.
        TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        // wrap
        Class<?> rawType = type.getRawType();
        // Matches use ==, so only these exact classes are wrapped; subclasses and lists of them
        // fall through to the plain delegate.
        if (rawType == LoadsResponse.class) {
            delegate = new LoadsResponseType<>(delegate, elementAdapter);
        } else if (rawType == AllOffersResponse.class) {
            delegate = new AllOffersResponseType<>(delegate, elementAdapter);
        } else if (rawType == ClusterLoadsResponse.class) {
            delegate = new ClusterLoadsResponseType<>(delegate, elementAdapter);
        } else if (rawType == Load.class) {
            delegate = new LoadResponseType<>(delegate, elementAdapter);
        }
        return delegate;
    }

    /**
     * Read path for a paged loads list: lifts the links, moves _embedded.loads to a top-level
     * loads array and converts each load's dates.
     */
    protected static class LoadsResponseType<T> extends TypeAdapter<T> {

        /**
         * The next adapter for T, which binds the reshaped tree.
         */
        final TypeAdapter<T> delegate;
        final TypeAdapter<JsonElement> elementAdapter;

        protected LoadsResponseType(TypeAdapter<T> delegate, TypeAdapter<JsonElement> elementAdapter) {
            this.delegate = delegate;
            this.elementAdapter = elementAdapter;
        }

        /**
         * Serialization is left to the delegate, so output keeps the flat shape and is not turned
         * back into HAL.
         */
        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegate.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // The whole body is buffered as a tree so keys can be moved before binding.
            JsonElement jsonElement = elementAdapter.read(in);

            // Non-object bodies, such as an array or JSON null, reach the delegate untouched.
            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                // Example: {"_links":{"next":{...},"self":{...}},"_embedded":{"loads":[...]}}
                // becomes {"next":{...},"loads":[...]}; link names outside the four listed are
                // dropped along with _links.
                if (jsonObject.has(LINKS_OBJECT_NAME) && jsonObject.get(LINKS_OBJECT_NAME).isJsonObject()) {
                    JsonObject jsonLinks = jsonObject.get(LINKS_OBJECT_NAME).getAsJsonObject();
                    jsonObject.remove(LINKS_OBJECT_NAME);

                    String[] keys = {FIRST_OBJECT_NAME, LAST_OBJECT_NAME, PREV_OBJECT_NAME, NEXT_OBJECT_NAME};
                    for (int i = 0; i < keys.length; i++) {
                        if (jsonLinks.has(keys[i])) {
                            // getAsJsonObject throws if a present link is not an object, for
                            // example a string or null.
                            jsonObject.add(keys[i], jsonLinks.get(keys[i]).getAsJsonObject());
                        }
                    }
                }

                // If _embedded lacks a loads array, _embedded is left in place and reaches the
                // delegate as is.
                if (jsonObject.has(EMBEDDED_OBJECT_NAME) && jsonObject.get(EMBEDDED_OBJECT_NAME).isJsonObject()) {
                    JsonObject jsonEmbedded = jsonObject.get(EMBEDDED_OBJECT_NAME).getAsJsonObject();
                    if (jsonEmbedded.has(LOADS_OBJECT_NAME) && jsonEmbedded.get(LOADS_OBJECT_NAME).isJsonArray()) {
                        JsonArray jsonLoads = jsonEmbedded.get(LOADS_OBJECT_NAME).getAsJsonArray();
                        changeLoads(jsonLoads);
                        // _embedded is removed only after its loads were converted, and any other
                        // embedded keys go with it.
                        jsonObject.remove(EMBEDDED_OBJECT_NAME);
                        jsonObject.add(LOADS_OBJECT_NAME, jsonLoads);
                    }
                }
            }

            // fromJsonTree binds the edited tree, so T's fields have to match the flattened key
            // names.
            return delegate.fromJsonTree(jsonElement);
        }

        private void changeLoads(JsonArray jsonLoads) {
            for (int i = 0; i < jsonLoads.size(); i++) {
                // Each element is cast to an object; a non-object entry makes getAsJsonObject
                // throw and aborts the whole read.
                changeLoad(jsonLoads.get(i).getAsJsonObject());
            }
        }

        private void changeLoad(JsonObject jsonLoad) {
            String[] keys = {LOAD_OBJECT_CREATION_DATE_PARAM_NAME, LOAD_OBJECT_FINISH_DATE_PARAM_NAME,
                    LOAD_OBJECT_LOADING_DATE_PARAM_NAME, LOAD_OBJECT_UNLOADING_DATE_PARAM_NAME,
                    LOAD_OBJECT_PUBLICATION_DATE_PARAM_NAME};
            for(int i = 0; i < keys.length; i++) {
                // Only primitive values are replaced: JSON null, an array or an already converted
                // object stays unchanged, and a numeric value is converted from its string form.
                if (jsonLoad.has(keys[i]) && jsonLoad.get(keys[i]).isJsonPrimitive()) {
                    JsonObject jsonDateObject = createTimestampObject(jsonLoad.get(keys[i]).getAsString());
                    jsonLoad.remove(keys[i]);
                    jsonLoad.add(keys[i], jsonDateObject);
                }
            }
        }

        // builds {"date": <raw string>, "time": <parsed timestamp>}
        private JsonObject createTimestampObject(String date) {
            JsonObject jsonTimestamp = new JsonObject();
            jsonTimestamp.addProperty("date", date);
            // If the text does not match LOAD_DATE_FORMAT the ParseException is only printed and
            // the object keeps just the date key, with no time key.
            try {
                jsonTimestamp.addProperty("time", Helpers.convertStringToTimestamp(date, LOAD_DATE_FORMAT));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return jsonTimestamp;
        }
    }

    /**
     * Read path for the mixed all-offers list: the same link lifting, then each entry of
     * _embedded.all_offers is replaced by its embedded load or vehicle object and the array moves
     * to a top-level all_offers key; no date conversion is done here.
     */
    protected static class AllOffersResponseType<T> extends TypeAdapter<T> {

        private static final String ALL_OFFERS_OBJECT_NAME = "all_offers";
        private static final String VEHICLE_OBJECT_NAME = "vehicle";
        private static final String LOAD_OBJECT_NAME = "load";

        final TypeAdapter<T> delegate;
        final TypeAdapter<JsonElement> elementAdapter;

        protected AllOffersResponseType(TypeAdapter<T> delegate, TypeAdapter<JsonElement> elementAdapter) {
            this.delegate = delegate;
            this.elementAdapter = elementAdapter;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegate.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            JsonElement jsonElement = elementAdapter.read(in);

            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                // Same link lifting as LoadsResponseType: only first, last, prev and next survive,
                // and each has to be an object.
                if (jsonObject.has(LINKS_OBJECT_NAME) && jsonObject.get(LINKS_OBJECT_NAME).isJsonObject()) {
                    JsonObject jsonLinks = jsonObject.get(LINKS_OBJECT_NAME).getAsJsonObject();
                    jsonObject.remove(LINKS_OBJECT_NAME);

                    String[] keys = {FIRST_OBJECT_NAME, LAST_OBJECT_NAME, PREV_OBJECT_NAME, NEXT_OBJECT_NAME};
                    for (int i = 0; i < keys.length; i++) {
                        if (jsonLinks.has(keys[i])) {
                            jsonObject.add(keys[i], jsonLinks.get(keys[i]).getAsJsonObject());
                        }
                    }
                }

                if (jsonObject.has(EMBEDDED_OBJECT_NAME) && jsonObject.get(EMBEDDED_OBJECT_NAME).isJsonObject()) {
                    JsonObject jsonEmbedded = jsonObject.get(EMBEDDED_OBJECT_NAME).getAsJsonObject();
                    // Without an all_offers array, _embedded stays and nothing is unwrapped.
                    if (jsonEmbedded.has(ALL_OFFERS_OBJECT_NAME) && jsonEmbedded.get(ALL_OFFERS_OBJECT_NAME).isJsonArray()) {
                        JsonArray jsonLoads = jsonEmbedded.get(ALL_OFFERS_OBJECT_NAME).getAsJsonArray();
                        changeLoads(jsonLoads);
                        jsonObject.remove(EMBEDDED_OBJECT_NAME);
                        jsonObject.add(ALL_OFFERS_OBJECT_NAME, jsonLoads);
                    }
                }
            }

            return delegate.fromJsonTree(jsonElement);
        }

        private void changeLoads(JsonArray jsonLoads) {
            for (int i = 0; i < jsonLoads.size(); i++) {
                // Example: [{"_embedded":{"vehicle":{"id":7}}}, 3] becomes [{"id":7}, 3]; entries
                // that fail the check keep their place unchanged.
                if (isValidJsonOfferObject(jsonLoads.get(i))) {
                    jsonLoads.set(i, getOfferDetails(jsonLoads.get(i).getAsJsonObject().
                            get(EMBEDDED_OBJECT_NAME).getAsJsonObject()));
                }
            }
        }

        /**
         * load wins whenever the key is present, even when isValidJsonOfferObject passed only
         * because vehicle is an object.
         */
        private JsonElement getOfferDetails(JsonObject inputObject) {
            return inputObject.has(LOAD_OBJECT_NAME) ? inputObject.get(LOAD_OBJECT_NAME) :
                    inputObject.get(VEHICLE_OBJECT_NAME);
        }

        /**
         * True when the element is an object whose _embedded is an object holding either a load
         * object or a vehicle object; && binds tighter than ||, which groups the last four tests
         * into two pairs.
         */
        private boolean isValidJsonOfferObject(JsonElement jsonElement) {
            return (jsonElement.isJsonObject()) && (jsonElement.getAsJsonObject().has(EMBEDDED_OBJECT_NAME)) &&
                    jsonElement.getAsJsonObject().get(EMBEDDED_OBJECT_NAME).isJsonObject() &&
                    ((jsonElement.getAsJsonObject().
                            get(EMBEDDED_OBJECT_NAME).getAsJsonObject().has(LOAD_OBJECT_NAME)) &&
                            jsonElement.getAsJsonObject().
                                    get(EMBEDDED_OBJECT_NAME).getAsJsonObject().get(LOAD_OBJECT_NAME).isJsonObject() ||
                            jsonElement.getAsJsonObject().
                                    get(EMBEDDED_OBJECT_NAME).getAsJsonObject().
                                    has(VEHICLE_OBJECT_NAME) && jsonElement.getAsJsonObject().get(EMBEDDED_OBJECT_NAME)
                                    .getAsJsonObject().get(VEHICLE_OBJECT_NAME).isJsonObject());
        }
    }

    /**
     * Read path for geo clusters: lifts the page links, moves _embedded.loads_geo_clusters to the
     * top level, drops non-object clusters and flattens each cluster's own links.
     */
    protected static class ClusterLoadsResponseType<T> extends TypeAdapter<T> {

        private static final String LOADS_GEO_CLUSTER_OBJECT_NAME = "loads_geo_clusters";
        /**
         * Per-cluster link names; loads here shares its text with the list key but names a key
         * inside a cluster's _links.
         */
        private static final String LINKS_OBJECT_LOADS_NAME = "loads";
        private static final String LINKS_OBJECT_FIRST_ITEM_NAME = "first_item";
        final TypeAdapter<T> delegate;
        final TypeAdapter<JsonElement> elementAdapter;

        protected ClusterLoadsResponseType(TypeAdapter<T> delegate, TypeAdapter<JsonElement> elementAdapter) {
            this.delegate = delegate;
            this.elementAdapter = elementAdapter;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegate.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            JsonElement jsonElement = elementAdapter.read(in);

            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.has(LINKS_OBJECT_NAME) && jsonObject.get(LINKS_OBJECT_NAME).isJsonObject()) {
                    JsonObject jsonLinks = jsonObject.get(LINKS_OBJECT_NAME).getAsJsonObject();
                    jsonObject.remove(LINKS_OBJECT_NAME);

                    String[] keys = {FIRST_OBJECT_NAME, LAST_OBJECT_NAME, PREV_OBJECT_NAME, NEXT_OBJECT_NAME};
                    for (int i = 0; i < keys.length; i++) {
                        if (jsonLinks.has(keys[i])) {
                            jsonObject.add(keys[i], jsonLinks.get(keys[i]).getAsJsonObject());
                        }
                    }
                }

                if (jsonObject.has(EMBEDDED_OBJECT_NAME) && jsonObject.get(EMBEDDED_OBJECT_NAME).isJsonObject()) {
                    JsonObject jsonEmbedded = jsonObject.get(EMBEDDED_OBJECT_NAME).getAsJsonObject();
                    // Without that array _embedded stays and the clusters are not touched.
                    if (jsonEmbedded.has(LOADS_GEO_CLUSTER_OBJECT_NAME) &&
                            jsonEmbedded.get(LOADS_GEO_CLUSTER_OBJECT_NAME).isJsonArray()) {
                        JsonArray jsonLoads = jsonEmbedded.get(LOADS_GEO_CLUSTER_OBJECT_NAME).getAsJsonArray();
                        changeLoads(jsonLoads);
                        jsonObject.remove(EMBEDDED_OBJECT_NAME);
                        jsonObject.add(LOADS_GEO_CLUSTER_OBJECT_NAME, jsonLoads);
                    }
                }
            }

            return delegate.fromJsonTree(jsonElement);
        }

        private void changeLoads(JsonArray jsonLoads) {
            for (int i = 0; i < jsonLoads.size(); i++) {
                if (jsonLoads.get(i).isJsonObject()) {
                    JsonObject item = jsonLoads.get(i).getAsJsonObject();
                    changeLinksObjectInItem(item);
                } else {
                    // remove(i--) steps back so the element that shifted into slot i is checked
                    // next; for [1, {...}] the object is visited at index 0 after 1 is removed.
                    jsonLoads.remove(i--);
                }
            }
        }

        private void changeLinksObjectInItem(JsonObject item) {
            if (item.has(LINKS_OBJECT_NAME)) {
                // getAsJsonObject casts the value, so a _links that is not an object makes the
                // read throw.
                JsonObject links = item.getAsJsonObject(LINKS_OBJECT_NAME);
                item.remove(LINKS_OBJECT_NAME);
                // Only first_item and loads are copied up; other cluster links are dropped with
                // _links, and each copied value keeps its JSON type.
                if (links.has(LINKS_OBJECT_FIRST_ITEM_NAME)) {
                    item.add(LINKS_OBJECT_FIRST_ITEM_NAME, links.get(LINKS_OBJECT_FIRST_ITEM_NAME));
                }

                if (links.has(LINKS_OBJECT_LOADS_NAME)) {
                    item.add(LINKS_OBJECT_LOADS_NAME, links.get(LINKS_OBJECT_LOADS_NAME));
                }
            }
        }
    }

    /**
     * Read path for a single Load: there is no envelope to flatten, only its top-level date fields
     * become timestamp objects. Declared without static, so an instance needs an enclosing
     * factory, which create supplies.
     */
    class LoadResponseType<T> extends TypeAdapter<T> {

        final TypeAdapter<T> delegate;
        final TypeAdapter<JsonElement> elementAdapter;

        protected LoadResponseType(TypeAdapter<T> delegate, TypeAdapter<JsonElement> elementAdapter) {
            this.delegate = delegate;
            this.elementAdapter = elementAdapter;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegate.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // The body is read as a tree, and a non-object body goes to the delegate unchanged.
            JsonElement jsonElement = elementAdapter.read(in);

            if (jsonElement.isJsonObject()) {
                JsonObject jsonLoad = jsonElement.getAsJsonObject();
                changeLoad(jsonLoad);
            }

            return delegate.fromJsonTree(jsonElement);
        }

        /**
         * Repeats LoadsResponseType's conversion, so single and listed loads get the same date
         * keys and pattern only while both copies match.
         */
        private void changeLoad(JsonObject jsonLoad) {
            String[] keys = {LOAD_OBJECT_CREATION_DATE_PARAM_NAME, LOAD_OBJECT_FINISH_DATE_PARAM_NAME,
                    LOAD_OBJECT_LOADING_DATE_PARAM_NAME, LOAD_OBJECT_UNLOADING_DATE_PARAM_NAME,
                    LOAD_OBJECT_PUBLICATION_DATE_PARAM_NAME};
            for(int i = 0; i < keys.length; i++) {
                if (jsonLoad.has(keys[i]) && jsonLoad.get(keys[i]).isJsonPrimitive()) {
                    JsonObject jsonDateObject = createTimestampObject(jsonLoad.get(keys[i]).getAsString());
                    jsonLoad.remove(keys[i]);
                    jsonLoad.add(keys[i], jsonDateObject);
                }
            }
        }

        private JsonObject createTimestampObject(String date) {
            JsonObject jsonTimestamp = new JsonObject();
            jsonTimestamp.addProperty("date", date);
            try {
                // On a ParseException the stack trace is printed and the object carries only date.
                jsonTimestamp.addProperty("time", Helpers.convertStringToTimestamp(date, LOAD_DATE_FORMAT));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return jsonTimestamp;
        }
    }
}
