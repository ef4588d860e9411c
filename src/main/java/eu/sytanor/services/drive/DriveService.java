/*
 * Declares the drive API as Retrofit endpoints: user and profile lookups, message history, a
 * messenger session key, contacts, people search, a body-type dictionary, statistics uploads and a
 * company-name finder. Each method returns an unexecuted Call that the caller must execute or
 * enqueue. A Call runs only once, so a retry needs clone(). All replies except the company
 * finder's arrive wrapped in RestResponse.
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

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

@ApiHostUrl (dev = "https://host-one.example",
             prod = "https://host-main.example",
             rc = "https://host-stage.example")
public interface DriveService {

    @GET("/drive/transuser/idUser/{idTransUser}")
    Call<RestResponse<TransUserData>> getTransUserData(@Path("idTransUser") int ID);

    // Both date parameter names are already percent-escaped, so encoded = true stops Retrofit from
    // escaping them a second time. It also sends the values unescaped, so dates must be URL-safe
    // text. A null bound is left out of the request.
    @GET("/drive/messages/lastconversations")
    Call<RestResponse<List<ArchiveMessage>>> getLastConversations(@Query("appVersion") int appVersion,
                                                                  @Query("lang") String lang,
                                                                  @Query(value = "filter%5Bcreation_date%5D%5B%24gte%5D", encoded = true) String filterCreationDateGte,
                                                                  @Query(value = "filter%5Bcreation_date%5D%5B%24lte%5D", encoded = true) String filterCreationDateLte);

    @Headers("Content-type: application/json")
    @GET("/drive/messenger/")
    Call<RestResponse<SessionKey>> getSessionKey();

    @Headers("Content-type: application/json")
    @POST("/drive/contacts/")
    Call<RestResponse<List<AddedContact>>> addContact(@Body AddContactData contactData);

    @Headers("Content-type: application/json")
    @GET("/drive/profile/transid/{trans_id}")
    Call<RestResponse<UserProfileData>> getProfileData(@Path("trans_id") String transId);

    // Retrofit escapes both path values, so a phrase containing a space or a slash stays a single
    // segment.
    @Headers("Content-type: application/json")
    @GET("/drive/personsearch/searchPhrase/{searchPhrase}/page/{page}")
    Call<RestResponse<SearchedTransUserData>> searchPeopleInTrans(@Path("searchPhrase") String searchPhrase,
                                                                  @Path("page") int page);

    // The fixed only_last_from_day=false stays in the URL and the annotated parameters follow it.
    // The four ids fill alternatives 0 and 1 of an $or filter, each with a receiver id and a
    // sender id; for example, receiverEmployeeId1 = 5 and senderEmployeeId1 = 7 set alternative 0.
    // Because they are ints, none of them can be omitted.
    @GET("/drive/messages?only_last_from_day=false")
    Call<RestResponse<List<ArchiveMessage>>> getArchiveMessages(@Query("appVersion") int appVersion, @Query("lang") String lang,
                                                                @Query(value = "filter%5B%24or%5D%5B0%5D%5Breceiver_employee%5D%5Bid%5D", encoded = true) int receiverEmployeeId1,
                                                                @Query(value = "filter%5B%24or%5D%5B0%5D%5Bsender_employee%5D%5Bid%5D", encoded = true) int senderEmployeeId1,
                                                                @Query(value = "filter%5B%24or%5D%5B1%5D%5Breceiver_employee%5D%5Bid%5D", encoded = true) int receiverEmployeeId2,
                                                                @Query(value = "filter%5B%24or%5D%5B1%5D%5Bsender_employee%5D%5Bid%5D", encoded = true) int senderEmployeeId2,
                                                                @Query(value = "filter%5Bcreation_date%5D%5B%24gte%5D", encoded = true) String filterCreationDateGte,
                                                                @Query(value = "filter%5Bcreation_date%5D%5B%24lte%5D", encoded = true) String filterCreationDateLte);

    @GET("/drive/dictionary/dict_type/bodies/lang/{lang}")
    Call<RestResponse<List<TruckBodyType>>> getTruckBodyTypes(@Path("lang") String locale);

    // The reply payload stays a raw JsonElement because no typed shape is bound to it.
    @PUT("/drive/userstatistics")
    Call<RestResponse<JsonElement>> sendUserStatistics(@Body UserStatistics userStatistics);

    @PUT("/drive/mobileevents")
    Call<RestResponse<JsonElement>> sendEventsStatistics(@Body EventsStatistics eventsStatistics);

    // Every finder parameter except companyName is fixed in the URL, limit=10 included.
    // companyName is appended and escaped, and the reply is the raw String body rather than a
    // RestResponse.
    @GET("/?Act=script_finder_findCompanies&callback=%20&&idCountry=&city=&postcode=&limit=10")
    Call<String> getCompanyNames(@Query("companyName") String companyName);
}
