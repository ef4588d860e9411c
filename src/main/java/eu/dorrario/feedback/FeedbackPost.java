/*
 * Wraps an API token and a Post in a fresh inner object on each call and serializes it with Gson.
 * The result comes either as a JSON string or, by reparsing that string, as an org.json
 * JSONObject.
 */
package eu.dorrario.feedback;

import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackPost {
    private String mAPI_TOKEN;
    private Post mPost;

    public FeedbackPost(String API_TOKEN, Post postToSend) {
        mAPI_TOKEN = API_TOKEN;
        mPost = postToSend;
    }

    public String toJsonString() {
        DataToSend dataToSend = new DataToSend(mAPI_TOKEN, mPost);
        return dataToSend.toJsonString();
    }

    public JSONObject toJSONObject() {
        DataToSend dataToSend = new DataToSend(mAPI_TOKEN, mPost);
        return dataToSend.toJSONObject();
    }

    private class DataToSend {
        /**
         * Gson uses these field names as keys, so the top level has api_token and post, with the
         * Post fields nested under post.
         */
        String api_token;
        Post post;

        public DataToSend(String api_token, Post postToSend) {
            this.api_token = api_token;
            post = postToSend;
        }

        public String toJsonString() {
            return new GsonBuilder().create().toJson(this);
        }

        /**
         * On a parse failure the trace is printed and null is returned, so callers must handle a
         * null result.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(toJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

}
