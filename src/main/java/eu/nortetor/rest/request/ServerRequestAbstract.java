package eu.nortetor.rest.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.dorrario.controls.TransDialog;
import eu.jalrefen.server.RuntimeEnviroments;

public abstract class ServerRequestAbstract {

    /**
     * Kept per instance and completed by the constructor, so the domain is read once, when the
     * object is created.
     */
    protected String url = "https://";

    public ServerRequestAbstract(){
        url += RuntimeEnviroments.getInstance().getEnviroment().getPhpDomain().domain;
    }

    public String getUrl(){
        return url;
    }

    public String prepareUrl(String urlPath){
        return url + urlPath;
    }

    /**
     * Each error opens a new TransDialog built from the two given message ints; the VolleyError
     * itself is not used.
     */
    public static Response.ErrorListener getDialogError(final Context context, final int errorMessage, final int errorMessageDetails){
        Response.ErrorListener dialogListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TransDialog transDialog = new TransDialog(context, errorMessage, errorMessageDetails);
                transDialog.Show();
            }
        };
        return dialogListener;

    }
    /**
     * Static, so it builds its base from getUrlString() rather than from the instance field. Type
     * names match exactly and case-sensitively; for example, "Tasks" yields the base plus
     * /drive/tasks/. Any other name throws a RuntimeException that includes the type.
     */
    public static String urlMap(String type){
        StringBuilder url = new StringBuilder();
        url.append(RuntimeEnviroments.getInstance().getEnviroment().getPhpDomain().getUrlString());
        if(type.equals("Vehicles")){
            url.append("/drive/vehicles/");
        }else if(type.equals("TransUsers")){
            url.append("/drive/profile/");
        }else if(type.equals("Tasks")){
            url.append("/drive/tasks/");
        }else if(type.equals("TaskPictures")){
            url.append("/drive/pictures/task/");
        }else if(type.equals("TaskEvents")){
            url.append("/drive/tasks/events/");
        }else if(type.equals("TaskEventPictures")){
            url.append("/drive/pictures/taskevent/");
        }else if(type.equals("VehiclePicture")){
            url.append("/drive/pictures/vehicle/");
        }else if(type.equals("TaskAcceptance")){
            url.append("/drive/taskacceptance/");
        }else if(type.equals(OrderListServerRequest.nameOfDbSynchTable)){
            url.append("/drive/orders/");
        }else if(type.equals("EntitledPerson")){
            // This is the only entry without a trailing slash.
            url.append("/drive/firstlogin/sms");
        }else{
            throw new RuntimeException("Brak zdefiniowanego url-a dla: "+type);
        }
        return url.toString();
    }



}
