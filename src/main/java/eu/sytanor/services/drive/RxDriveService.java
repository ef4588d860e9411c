/*
 * Mirrors the drive endpoints for RxJava, with each method returning an Observable of the same
 * payload instead of a Call. Paths, headers and bodies match the Call-based drive service. The one
 * difference is that the two message-history queries take a QueryMap of options in place of fixed
 * filter parameters.
 */
package eu.sytanor.services.drive;

import com.google.gson.JsonElement;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.drive.objects.AddContactData;
import eu.sytanor.services.drive.objects.AddedContact;
import eu.sytanor.services.drive.objects.ArchiveMessage;
import eu.sytanor.services.drive.objects.EventsStatistics;
import eu.sytanor.services.drive.objects.SearchedTransUserData;
import eu.sytanor.services.drive.objects.SessionKey;
import eu.sytanor.services.drive.objects.TransUserData;
import eu.sytanor.services.drive.objects.TruckBodyType;
import eu.sytanor.services.drive.objects.UserProfileData;
import eu.sytanor.services.drive.objects.UserStatistics;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

@RxService
@ApiHostUrl (dev = "https://host-one.example",
             prod = "https://host-main.example",
             rc = "https://host-stage.example")
public interface RxDriveService {

    @GET("/drive/transuser/idUser/{idTransUser}")
    Observable<RestResponse<TransUserData>> getTransUserData(@Path("idTransUser") int ID);

    // Retrofit escapes the keys and values in options, so callers pass unescaped bracketed filter
    // names rather than pre-escaped ones. A null map, key or value makes Retrofit throw when the
    // request is built.
    @GET("/drive/messages/lastconversations")
    Observable<RestResponse<List<ArchiveMessage>>> getLastConversations(@QueryMap Map<String, String> options, @Query("lang") String lang);

    @Headers("Content-type: application/json")
    @GET("/drive/messenger/")
    Observable<RestResponse<SessionKey>> getSessionKey();

    @Headers("Content-type: application/json")
    @POST("/drive/contacts/")
    Observable<RestResponse<List<AddedContact>>> addContact(@Body AddContactData contactData);

    @Headers("Content-type: application/json")
    @GET("/drive/profile/transid/{trans_id}")
    Observable<RestResponse<UserProfileData>> getProfileData(@Path("trans_id") String transId);

    @Headers("Content-type: application/json")
    @GET("/drive/personsearch/searchPhrase/{searchPhrase}/page/{page}")
    Observable<RestResponse<SearchedTransUserData>> searchPeopleInTrans(@Path("searchPhrase") String searchPhrase,
                                                                  @Path("page") int page);

    // Unlike the Call version, the employee-id $or filter and the date bounds come from options,
    // so any combination can be sent, including none. The fixed only_last_from_day=false is kept
    // ahead of them.
    @GET("/drive/messages?only_last_from_day=false")
    Observable<RestResponse<List<ArchiveMessage>>> getConversations(@QueryMap Map<String, String> options, @Query("lang") String lang);

    @GET("/drive/dictionary/dict_type/bodies/lang/{lang}")
    Observable<RestResponse<List<TruckBodyType>>> getTruckBodyTypes(@Path("lang") String locale);

    @PUT("/drive/userstatistics")
    Observable<RestResponse<JsonElement>> sendUserStatistics(@Body UserStatistics userStatistics);

    @PUT("/drive/mobileevents")
    Observable<RestResponse<JsonElement>> sendEventsStatistics(@Body EventsStatistics eventsStatistics);

    // Emits the raw reply text. The other finder parameters, limit=10 among them, are fixed in the
    // URL.
    @GET("/?Act=script_finder_findCompanies&callback=%20&&idCountry=&city=&postcode=&limit=10")
    Observable<String> getCompanyNames(@Query("companyName") String companyName);
}
