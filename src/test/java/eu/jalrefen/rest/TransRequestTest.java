package eu.jalrefen.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import eu.nortetor.rest.request.LogInServerRequest;
import eu.nortetor.rest.request.LogInServerRequest.TokenResponseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The REST library's answer parsing, on the token refresh request the app builds. */
@RunWith(RobolectricTestRunner.class)
public class TransRequestTest {

    private TransRequest<TokenResponseObject> refreshRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("refresh_token", "r1");
        params.put("access_token", "a1");
        RequestBuilder.DefaultRequestBuilder<TokenResponseObject> builder =
                new LogInServerRequest().refreshToken(params);
        builder.setListener(TransRequestFuture.<TokenResponseObject>newFuture());
        builder.setDataType(TokenResponseObject.class);
        return builder.getRequest();
    }

    private static NetworkResponse body(String json) {
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void envelopeGivesCodeTimestampAndTypedData() {
        TransRequest<TokenResponseObject> request = refreshRequest();
        assertEquals("https://php-prod.example/drive/login?client_id=YOUR_CLIENT_ID", request.getUrl());

        Response<ResponseObject<TokenResponseObject>> response = request.parseNetworkResponse(body(
                "{\"result\":{\"code\":1,\"message\":\"ok\",\"timestamp\":1700000000,"
                        + "\"data\":{\"access_token\":\"a2\",\"refresh_token\":\"r2\",\"expired_in\":3600,\"token_type\":\"Bearer\"}}}"));

        ResponseObject<TokenResponseObject> result = response.result;
        assertEquals(1, result.getCode());
        assertEquals(Long.valueOf(1700000000L), result.getTimestamp());
        assertEquals(1, result.getData().size());
        assertEquals("a2", result.getData().get(0).getAccess_token());
        assertEquals("r2", result.getData().get(0).getRefresh_token());
    }

    @Test
    public void noTimestampNullDataAndHtmlPages() {
        TransRequest<TokenResponseObject> request = refreshRequest();

        ResponseObject<TokenResponseObject> result = request.parseNetworkResponse(
                body("{\"result\":{\"code\":101,\"message\":\"no such user\",\"data\":null}}")).result;
        assertEquals(101, result.getCode());
        assertNull(result.getTimestamp());
        assertTrue(result.getData().isEmpty());

        Response<ResponseObject<TokenResponseObject>> html =
                request.parseNetworkResponse(body("<!DOCTYPE html><html></html>"));
        assertTrue(html.error instanceof ParseError);
    }
}
