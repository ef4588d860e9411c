/*
 * Sync command that texts an entitled person. The queued JSON is parsed into an EntitledPerson
 * when the command is built, and prepareRequest turns it into a request body holding a telephone
 * number and a message. The message is a string resource followed, when a user is signed in, by
 * that user's full name and trans id. The command registers itself as its own dependent-data
 * listener. On success it removes the queue row itself, before the base class does.
 */
package eu.nortetor.synch.listeners;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.TransRequest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.firstlogin.EntitledPerson;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.IDependentData;
import eu.nortetor.synch.json.JsonEntitledPerson;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RequestEntitledPersonSms extends RequestDataAbstract<String, TransRequest<String>> implements IDependentData {

    EntitledPerson mEntitledPerson;

    public RequestEntitledPersonSms(Context context, DataSynch dataSynch) {
        super(context, dataSynch);
        setDependentEvent(this);
        Gson gson = new Gson();
        JsonElement element = gson.fromJson(dataSynch.getData(), JsonElement.class);
        // The data is parsed once here and reused by every execute, including authentication
        // retries.
        mEntitledPerson = new JsonEntitledPerson().deserialize(element, null, null);
    }

    @Override
    protected void onError(ResponseObject<String> response) {
        super.onError(response);
    }

    @Override
    protected void onSuccess(ResponseObject<String> response) throws SQLException {
        try {
            // Caught here so that a failure does not roll back the base transaction, which deletes
            // the same row again.
            DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().deleteById(dataSynch.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected RequestBuilder<String, TransRequest<String>> prepareRequest() throws IllegalArgumentException {
        RequestBuilder.DefaultRequestBuilder<String> builder = RestHelper.restBuilder();
        builder.setDataType(String.class);
        Map<String, String> params = new HashMap<>();
        // The mobile number is preferred and the landline is the fallback. With neither, the
        // exception reaches execute, which logs it and sends nothing, leaving the row queued.
        if (mEntitledPerson.getMobileTelephone() != null) {
            params.put("telephone", mEntitledPerson.getMobileTelephone());
        } else if (mEntitledPerson.getTelephone() != null) {
            params.put("telephone", mEntitledPerson.getTelephone());
        } else {
            throw new IllegalArgumentException("Entitled person has no telephone number");
        }

        StringBuilder content = new StringBuilder();
        content.append(context.getResources().getString(R.string.firstLoginMsg));
        if (Constants.getInstance().getCurrnetUser() != null) {
            content.append(" " + Constants.getInstance().getCurrnetUser().getTransUser().getFullName() + ", TransID: " + Constants.getInstance().getCurrnetUser().getTransUser().getTransId());
        }
        params.put("content", content.toString());
        // The body becomes a JSON object with telephone and content keys. The base class sets
        // queued data only for tables other than EntitledPerson, so for those rows this body is
        // the one sent.
        builder.setData(new Gson().toJson(params));
        return builder;
    }

    @Override
    public void onDependentData(DataSynch dataSynch) {
    }
}
