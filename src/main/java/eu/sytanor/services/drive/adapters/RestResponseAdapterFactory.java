/*
 * Changes two kinds of API response JSON before Gson's default adapters turn them into objects.
 * create chooses the adapter from the exact raw type: RestResponse gets RestResponseType,
 * ArchiveMessage gets ArchiveMessageResponseType, and any other type gets the next adapter in the
 * chain. RestResponseType changes the parsed tree in place when it has the shape
 * result.data.data.employees[]: it rewrites each employee's _links into a company object and then
 * lifts the inner data object up one level. ArchiveMessageResponseType copies selected top-level
 * and _links entries into a new flat object. Both read the whole JSON tree first and pass their
 * result to the delegate, and both write with the delegate unchanged.
 */
package eu.sytanor.services.drive.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.drive.objects.ArchiveMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RestResponseAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the adapters' own fromJsonTree calls do not
        // come back into them.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        final Class<?> rawType = type.getRawType();

        if (rawType == ArchiveMessage.class) {
            return new ArchiveMessageResponseType<T>(delegate, elementAdapter);
        } else if (rawType == RestResponse.class) {
            return new RestResponseType<T>(delegate, elementAdapter);
        }

        return delegate;
    }

    protected static class RestResponseType<T> extends TypeAdapter<T> {
        private static final String LINKS_OBJECT_NAME = "_links";
        private static final String COMPANY_OBJECT_NAME = "company";
        private static String RESULT_OBJECT_NAME = "result";
        private static String DATA_OBJECT_NAME = "data";
        private static final String DATA_OBJECT_EMPLOYESS_PARAM_NAME = "employees";
        final TypeAdapter<T> delegate;
        final TypeAdapter<JsonElement> elementAdapter;

        protected RestResponseType(TypeAdapter<T> delegate,
                                   TypeAdapter<JsonElement> elementAdapter) {
            this.delegate = delegate;
            this.elementAdapter = elementAdapter;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegate.write(out, value);
        }

        // true when the response has the shape result.data.data.employees[]
        private boolean isSearchTransUsersDataResponse(JsonElement responseJson) {
            // Each level is checked for its JSON type before the code goes down into it, so read
            // can call getAsJsonObject and getAsJsonArray on the same path without checking again.
            boolean result = false;

            if (responseJson.isJsonObject()) {
                JsonObject jsonObject = responseJson.getAsJsonObject();

                if (jsonObject.has(RESULT_OBJECT_NAME) && jsonObject.get(RESULT_OBJECT_NAME).isJsonObject()) {
                    JsonObject resultJsonObject = jsonObject.get(RESULT_OBJECT_NAME).getAsJsonObject();

                    if (resultJsonObject.has(DATA_OBJECT_NAME) && resultJsonObject.get(DATA_OBJECT_NAME).isJsonObject()) {
                        JsonObject dataJsonObject = resultJsonObject.get(DATA_OBJECT_NAME).getAsJsonObject();

                        if (dataJsonObject.has(DATA_OBJECT_NAME) && dataJsonObject.get(DATA_OBJECT_NAME).isJsonObject()) {
                            JsonObject dataDataJsonObject = dataJsonObject.get(DATA_OBJECT_NAME).getAsJsonObject();

                            if (dataDataJsonObject.has(DATA_OBJECT_EMPLOYESS_PARAM_NAME) && dataDataJsonObject.get(DATA_OBJECT_EMPLOYESS_PARAM_NAME).isJsonArray()) {
                                result = true;
                            }
                        }
                    }

                }

            }

            return result;
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // The whole document is read as a tree first so its shape can be checked; a response
            // that does not match goes to the delegate as it came in.
            JsonElement jsonElement = elementAdapter.read(in);

            if (isSearchTransUsersDataResponse(jsonElement)) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                JsonObject resultJsonObject = jsonObject.get(RESULT_OBJECT_NAME).getAsJsonObject();

                JsonObject dataJsonObject = resultJsonObject.get(DATA_OBJECT_NAME).getAsJsonObject();
                JsonObject dataDataJsonObject = dataJsonObject.get(DATA_OBJECT_NAME).getAsJsonObject();

                JsonArray employeesJsonArray = dataDataJsonObject.get(DATA_OBJECT_EMPLOYESS_PARAM_NAME).getAsJsonArray();

                // Employees are changed in place through dataDataJsonObject, which is the same
                // object that is then moved up, so the changes stay in the tree. Each array
                // element must be a JSON object, or getAsJsonObject throws.
                for (int i = 0; i < employeesJsonArray.size(); i++) {
                    changeEmployee(employeesJsonArray.get(i).getAsJsonObject());
                }

                // replace result.data with the inner data object
                resultJsonObject.remove(DATA_OBJECT_NAME);
                // For example {"result":{"data":{"data":{"employees":[…]}}}} becomes
                // {"result":{"data":{"employees":[…]}}}.
                resultJsonObject.add(DATA_OBJECT_NAME, dataDataJsonObject);
            }

            return delegate.fromJsonTree(jsonElement);
        }

        // replaces the employee's _links with a company object holding href and the id taken from it
        private void changeEmployee(JsonObject employeeJsonObject) {

            // An employee with no _links, or with a JSON null _links, is left as it is; a _links
            // value that is not an object makes getAsJsonObject throw.
            if (employeeJsonObject.has(LINKS_OBJECT_NAME) && !employeeJsonObject.get(LINKS_OBJECT_NAME).isJsonNull()) {

                JsonObject linksJsonObject = employeeJsonObject.get(LINKS_OBJECT_NAME).getAsJsonObject();
                // _links is removed before company is checked, so an employee whose _links has no
                // company ends up with neither key.
                employeeJsonObject.remove(LINKS_OBJECT_NAME);

                JsonObject newCompanyJsonObject = new JsonObject();

                if (linksJsonObject.has(COMPANY_OBJECT_NAME) && !linksJsonObject.get(COMPANY_OBJECT_NAME).isJsonNull()) {
                    JsonObject companyJsonObject = linksJsonObject.get(COMPANY_OBJECT_NAME).getAsJsonObject();

                    // A company entry needs an href; if it is missing, get returns null and
                    // getAsString throws a NullPointerException.
                    String href = companyJsonObject.get("href").getAsString();
                    newCompanyJsonObject.addProperty("href", href);
                    // The id is the text after the last slash, e.g. href "a/companies/17" gives id
                    // "17". An href with no slash gives the whole href (lastIndexOf returns -1, so
                    // +1 gives 0), and a trailing slash gives an empty id.
                    newCompanyJsonObject.addProperty("id", href.substring(href.lastIndexOf('/') + 1));

                    employeeJsonObject.add(COMPANY_OBJECT_NAME, newCompanyJsonObject);

                }


            }
        }
    }


    /**
     * Flattens an archive message into an object whose fields include creation_date and content as
     * they are, plus the offer, sender_employee and receiver_employee objects taken whole from
     * _links.
     */
    private static class ArchiveMessageResponseType<T> extends TypeAdapter<T> {
        private static final String OFFER_NAME = "offer";
        private static final String LINKS_NAME = "_links";
        private static final String CREATION_DATE_NAME = "creation_date";
        private static final String SENDER_EMPLOYEE_NAME = "sender_employee";
        private static final String RECEIVER_EMPLOYEE_NAME = "receiver_employee";
        private static final String CONTENT_NAME = "content";
        private static final String ID_NAME = "id";
        private static final String HREF_NAME = "href";
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        final TypeAdapter<T> delegate;
        final TypeAdapter<JsonElement> elementAdapter;

        private ArchiveMessageResponseType(TypeAdapter<T> delegate,
                                           TypeAdapter<JsonElement> elementAdapter) {
            this.delegate = delegate;
            this.elementAdapter = elementAdapter;
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            // Output keeps the delegate's flat layout, not the nested _links form that read
            // accepts.
            delegate.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // Keys that are not copied below are dropped, and input that is not a JSON object
            // leaves this empty for the delegate.
            JsonObject destJsonObject = new JsonObject();
            JsonElement jsonElement = elementAdapter.read(in);

            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.has(CREATION_DATE_NAME)) {
                    // creation_date is passed on as it came, so the delegate must be able to read
                    // its raw JSON form.
                    destJsonObject.add(CREATION_DATE_NAME, jsonObject.get(CREATION_DATE_NAME));
                }

                if (jsonObject.has(CONTENT_NAME)) {
                    destJsonObject.add(CONTENT_NAME, jsonObject.get(CONTENT_NAME));
                }

                // Entries in _links are kept only when they are JSON objects and are moved up
                // without change, e.g. {"_links":{"offer":{"id":3}}} becomes {"offer":{"id":3}};
                // other _links entries are dropped.
                if (jsonObject.has(LINKS_NAME) && jsonObject.get(LINKS_NAME).isJsonObject()) {
                    JsonObject linksJsonObject = jsonObject.getAsJsonObject(LINKS_NAME);
                    if (linksJsonObject.has(OFFER_NAME) && linksJsonObject.get(OFFER_NAME).isJsonObject()) {
                        destJsonObject.add(OFFER_NAME, linksJsonObject.get(OFFER_NAME));
                    }

                    if (linksJsonObject.has(SENDER_EMPLOYEE_NAME) && linksJsonObject.get(SENDER_EMPLOYEE_NAME).isJsonObject()) {
                        destJsonObject.add(SENDER_EMPLOYEE_NAME, linksJsonObject.get(SENDER_EMPLOYEE_NAME));
                    }
                    if (linksJsonObject.has(RECEIVER_EMPLOYEE_NAME) && linksJsonObject.get(RECEIVER_EMPLOYEE_NAME).isJsonObject()) {
                        destJsonObject.add(RECEIVER_EMPLOYEE_NAME, linksJsonObject.get(RECEIVER_EMPLOYEE_NAME));
                    }
                }

            }

            // deserialize the flattened object with the default adapter
            return delegate.fromJsonTree(destJsonObject);
        }
    }
}
