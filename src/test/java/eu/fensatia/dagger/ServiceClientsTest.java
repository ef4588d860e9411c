package eu.fensatia.dagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.nortetor.AppTest;
import eu.sytanor.objects.RestResponse;
import eu.sytanor.serviceauthenticator.CBLTokenInterceptor;
import eu.sytanor.servicegenerator.ServiceGenerator;
import eu.sytanor.services.cbl.RxCBLService;
import eu.sytanor.services.cbl.objects.CBLLead;
import eu.sytanor.services.cbl.objects.CBLResponse;
import eu.sytanor.services.companies.CompaniesFilter;
import eu.sytanor.services.companies.RxCompaniesService;
import eu.sytanor.services.companies.adapters.CompaniesServiceTypeAdapterFactory;
import eu.sytanor.services.companies.filter.CompanyFilter;
import eu.sytanor.services.companies.objects.CompaniesResponse;
import eu.sytanor.services.companies.objects.contactpersonlist.embedded.contactperson.ContactPerson;
import eu.sytanor.services.companyCertificates.RxCompanyCertificatesService;
import eu.sytanor.services.drive.DriveService;
import eu.sytanor.services.drive.RxPublicLoadsService;
import eu.sytanor.services.drive.objects.AddContactData;
import eu.sytanor.services.drive.objects.AddedContact;
import eu.sytanor.services.drive.objects.ArchiveMessage;
import eu.sytanor.services.drive.objects.CompanySimple;
import eu.sytanor.services.drive.objects.SearchedTransUserData;
import eu.sytanor.services.drive.objects.TransUserData;
import eu.sytanor.services.drive.objects.TruckBodyType;
import eu.sytanor.services.gis.GisService;
import eu.sytanor.services.gis.objects.Location;
import eu.sytanor.services.inkasso.RxInkassoService;
import eu.sytanor.services.inkasso.objects.Debtor;
import eu.sytanor.services.offers.RxAllOffersService;
import eu.sytanor.services.offers.RxLoadsService;
import eu.sytanor.services.offers.objects.filter.Area;
import eu.sytanor.services.offers.objects.filter.CircleArea;
import eu.sytanor.services.offers.objects.filter.Filter;
import eu.sytanor.services.offers.objects.filter.Place;
import eu.sytanor.services.offers.objects.load.ClusterLoadsResponse;
import eu.sytanor.services.offers.objects.load.Load;
import eu.sytanor.services.offers.objects.load.LoadGeoCluster;
import eu.sytanor.services.offers.objects.load.LoadsResponse;
import eu.sytanor.services.offers.objects.sorting.Coords;
import eu.sytanor.services.offers.objects.sorting.LoadingPlaceDistanceSorting;
import eu.sytanor.services.osrm.RxOsrmService;
import eu.sytanor.services.osrm.objects.ViarouteResponse;
import eu.sytanor.services.rating.RxRatingService;
import eu.sytanor.services.rating.objects.Ratings;
import eu.sytanor.utils.Helpers;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The service clients against the stand-in server, each built as TransAuthenticatorModule builds the
 * drive service (NetModule's builders and named converters, host from @ApiHostUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceClientsTest {

    private final NetModule net = new NetModule();

    @Before
    public void server() {
        AppTest.server();
    }

    private <S> S create(Class<S> service, Interceptor interceptor, Converter.Factory... converters) throws Exception {
        ServiceGenerator.Builder builder = new ServiceGenerator.Builder(net.provideRetrofitBuilder(), net.provideOkHttpClient());
        for (Converter.Factory converter : converters)
            builder.addConverterFactory(converter);
        return builder.addInterceptor(interceptor).build().create(service);
    }

    /** Midnight UTC of today plus days, at hour. */
    private static long day(int days, int hour) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(days).atTime(hour, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    @Test
    public void loadsAndOffers() throws Exception {
        RxLoadsService loads = create(RxLoadsService.class, null,
                net.provideJsonParamFactory(), net.provideLoadsGsonConverterFactory(net.provideLoadsTypeAdapterFactory()));
        Filter nearWroclaw = new Filter();
        nearWroclaw.setLoadingPlace(new Place("PL", null));
        CircleArea circle = new CircleArea();
        circle.setCoords(Arrays.<Number>asList(51.11, 17.04, 100));
        circle.setForLoadingPlace(true);
        nearWroclaw.setArea(new Area(circle));
        LoadingPlaceDistanceSorting fromLegnica = new LoadingPlaceDistanceSorting(1);
        fromLegnica.getLoadingPlaceDistance().setCoords(new Coords(51.21, 16.16));

        LoadsResponse first = loads.getLoadsList(fromLegnica, nearWroclaw, 2, 1).toBlocking().single();
        assertEquals(3, first.totalItems);
        assertEquals(503, first.loads.get(0).getId());
        assertEquals(501, first.loads.get(1).getId());
        LoadsResponse second = loads.getLoadsListByUrl(first.next.href).toBlocking().single();
        assertNull(second.next);
        Load olesnica = second.loads.get(0);
        assertEquals("Oleśnica", olesnica.getLoadingPlace().getAddress().getLocality());
        assertEquals(day(1, 8), olesnica.getLoadingDate().time);
        assertEquals(414f, olesnica.getPriceInEuro(), 0.01f);

        JSONObject ranges = new JSONObject("{\"price\":{\"$gt\":1000},\"price_currency\":\"EUR\",\"type\":{\"$in\":[\"ftl\",\"ltl\"]},"
                + "\"required_truck_body\":{\"id\":{\"$in\":[\"flatbed\"]}},\"loading_date\":{\"$lte\":" + day(2, 8) + "}}");
        List<Load> found = loads.getLoadsList(new JSONObject(), ranges, 10, 1).toBlocking().single().loads;
        assertEquals(1, found.size());
        assertEquals(503, found.get(0).getId());

        Load gdansk = loads.getLoad(504).toBlocking().single();
        assertEquals("Warszawa", gdansk.getUnloadingPlace().getAddress().getLocality());
        assertEquals(Integer.valueOf(312), gdansk.getRelatedItems().getCompany().id);

        Filter clustered = new Filter();
        clustered.setClusterRadius(50);
        clustered.setLoadingPlace(new Place("PL", null));
        ClusterLoadsResponse clusters = loads.getGeoClustersLoads(clustered, 10, 1).toBlocking().single();
        assertEquals(3, clusters.loadsGeoClusters.size());
        LoadGeoCluster wroclaw = clusters.loadsGeoClusters.get(0);
        assertEquals(2, wroclaw.properties.getTotalItems());
        assertEquals(2, loads.getLoadsListByUrl(wroclaw.loads.href).toBlocking().single().loads.size());
        assertEquals(501, loads.getLoadByUrl(wroclaw.firstItem.href).toBlocking().single().getId());

        RxAllOffersService offers = create(RxAllOffersService.class, null,
                net.provideLoadsGsonConverterFactory(net.provideLoadsTypeAdapterFactory()));
        Load vehicle = offers.getLoadByFilter(Helpers.prepareIdFilter(506)).toBlocking().single().allLoads.get(0);
        assertEquals("vehicle", vehicle.getType());
        assertEquals(day(1, 8), vehicle.getLoadingDate().time);

        RxPublicLoadsService publicLoads = create(RxPublicLoadsService.class, null,
                net.provideJsonParamFactory(), net.providePublicLoadsGsonConverterFactory(net.provideDrivePublicLoadsToLoadsTypeAdapter()));
        List<Load> published = publicLoads.getLoadsList(fromLegnica, new Filter(), 10, 1).toBlocking().single().loads;
        assertEquals(Arrays.asList(501L, 502L, 504L),
                Arrays.asList(published.get(0).getId(), published.get(1).getId(), published.get(2).getId()));
    }

    @Test
    public void companiesAndEmployees() throws Exception {
        RxCompaniesService companies = create(RxCompaniesService.class, null, GsonConverterFactory.create(
                new GsonBuilder().registerTypeAdapterFactory(new CompaniesServiceTypeAdapterFactory()).create()));
        assertEquals("Agro-Pol Sp. z o.o.", companies.getCompany(310).toBlocking().single().getLegalName());
        CompaniesResponse found = companies.searchCompanies(new CompanyFilter("spedition"), 10, 1).toBlocking().single();
        assertEquals(1, found.totalItems);
        assertEquals("Berlin", found.companies.get(0).getAddress().getLocality());
        List<ContactPerson> persons = companies.getContactPersonDetails(new CompaniesFilter(Arrays.asList(3101, 5001)).toJSONObject())
                .toBlocking().single().getEmbedded().getEmployees();
        assertEquals("Kowalski", persons.get(0).familyName);
        assertEquals("Zielińska", persons.get(1).familyName);
        assertEquals("311-1", companies.getEmployee(3111).toBlocking().single().transId);
    }

    @Test
    public void certificates() throws Exception {
        RxCompanyCertificatesService certificates = create(RxCompanyCertificatesService.class, null,
                net.provideCertificatesGsonConverterFactory(net.provideCertificatesAdapterFactory()));
        assertEquals(Arrays.asList("tce", "iso28000"), certificates.getCertificates(115).toBlocking().single().getCertificates());
    }

    @Test
    public void ratingAndTransRisk() throws Exception {
        Ratings rates = create(RxRatingService.class, null, net.provideDefaultGsonConverterFactory()).getRates(312).toBlocking().single();
        assertEquals(2.5f, rates.getPayerRate().getAverage(), 0.001f);
        assertEquals(2, rates.getPayerRate().getCount());
        RxCompaniesService companies = create(RxCompaniesService.class, null, net.provideDefaultGsonConverterFactory());
        assertEquals("high", companies.getTransRisk(312).toBlocking().single().getRiskLevel());
        assertEquals("low", companies.getTransRisk(310).toBlocking().single().getRiskLevel());
    }

    @Test
    public void debtExchange() throws Exception {
        Debtor debtor = create(RxInkassoService.class, null, net.provideDefaultGsonConverterFactory()).getDebtor(71).toBlocking().single();
        assertEquals("Baltic Frost Sp. z o.o.", debtor.getName());
        assertEquals(2120.5f, debtor.getAmount(), 0.001f);
    }

    @Test
    public void gisSearch() throws Exception {
        List<Location> found = create(GisService.class, null, net.provideDefaultGsonConverterFactory())
                .getLocations("berl", 1, 10).execute().body().getLocations();
        assertEquals(1, found.size());
        assertEquals(52.52, found.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void osrmRoute() throws Exception {
        ViarouteResponse route = create(RxOsrmService.class, null, net.provideDefaultGsonConverterFactory())
                .getRouteSummaryWithRoute(Arrays.asList("51.1079,17.0385", "52.52,13.405")).toBlocking().single();
        assertEquals(0, route.getStatus());
        assertEquals(Arrays.asList(52.4064, 16.9252), Arrays.asList(route.getRouteGeometry().get(2)));
        int metres = route.getRouteSummary().getTotalDistance();
        assertTrue(metres > 295000 && metres < 400000);
        assertEquals(Math.round(metres / 1000.0 / 70.0 * 3600.0), route.getRouteSummary().getTotalTime(), 1f);
    }

    @Test
    public void cblLeads() throws Exception {
        CBLTokenInterceptor token = new CBLTokenInterceptor();
        RxCBLService cbl = create(RxCBLService.class, token, net.provideDefaultGsonConverterFactory());
        token.setToken(cbl.authenticate("leads@transspeed.example", "leads-2024").toBlocking().single().getToken());
        CBLResponse sent = cbl.sendLead(new CBLLead("+48 600 700 800", "Nowa Firma", Arrays.asList(1, 2), 7)).toBlocking().single();
        assertFalse(sent.getIsError());
        CBLResponse refused = cbl.sendLead(new CBLLead("", "Nowa Firma", Arrays.asList(1), 7)).toBlocking().single();
        assertTrue(refused.getIsError());
        assertEquals("company_phone is required", refused.getMessages());
    }

    @Test
    public void driveCallsBeyondLogin() throws Exception {
        AppTest.logIn("115-76", "kierowca1");
        DriveService drive = DaggerTransAuthenticatorComponent.builder()
                .transAuthenticatorModule(new TransAuthenticatorModule(AppTest.app())).build().getDriveService();

        TransUserData dispatcher = drive.getTransUserData(5003).execute().body().getData();
        assertEquals("Wiśniewska", dispatcher.familyName);
        assertEquals("Trans Speed Sp. z o.o.", dispatcher.company.legalName);
        assertEquals("Mazur Transport", drive.getTransUserData(5101).execute().body().getData().company.legalName);
        SearchedTransUserData found = drive.searchPeopleInTrans("jan kowal", 1).execute().body().getData();
        assertEquals(1, found.employees.size());
        assertEquals(Integer.valueOf(115), found.employees.get(0).getCompany().id);
        List<AddedContact> contacts = drive.addContact(new AddContactData(5003)).execute().body().getData();
        assertEquals("Anna Wiśniewska", contacts.get(0).getDisplay().getCaption());

        List<ArchiveMessage> last = drive.getLastConversations(1, "pl", null, null).execute().body().getData();
        assertEquals(1, last.size());
        assertEquals("Good morning, the gate code is 4411.", last.get(0).content);
        String yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();
        List<ArchiveMessage> talk = drive.getArchiveMessages(1, "pl", 5001, 5003, 5003, 5001, yesterday, yesterday).execute().body().getData();
        assertEquals(2, talk.size());
        assertEquals(Long.valueOf(501), talk.get(0).offer.id);
        assertEquals(Integer.valueOf(5001), talk.get(1).sender.id);

        assertTrue(drive.getSessionKey().execute().body().isSuccess());
        assertEquals("Plandeka", drive.getTruckBodyTypes("pl").execute().body().getData().get(0).getName());
        CompanySimple frost = new Gson().fromJson(drive.getCompanyNames("frost").execute().body(), CompanySimple[].class)[0];
        assertEquals("Gdańsk", frost.getCity());
    }
}
