/*
 * Drives the app's networking classes against a running API server and checks what comes back.
 * Form posts go through VolleyRequest.postRequest with a listener that turns each callback into a
 * string, so a test can compare whole event sequences. Multipart uploads go straight onto the
 * shared Volley queue. The inherited signUp, api and waitUntil helpers supply the user ids, the
 * direct API reads and the waiting.
 */
package com.telsatra;

import com.telsatra.utils.Constants;
import com.telsatra.utils.MultipartRequest;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WebServiceTest extends AppTestBase {

    /** Sends a form through VolleyRequest and answers the listener's events once it has ended. */
    private List<String> post(String url, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments are read as alternating key and value; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        List<String> events = new ArrayList<>();
        VolleyRequest.postRequest(RecipesApp.getInstance(), url, params, new HashMap<>(), new VolleyRequest.ResponseListener() {
            public void requestStarted() { events.add("started"); }
            public void requestCompleted(String response, String key) { events.add(key + " " + response); }
            public void requestEndedWithError(String message, int code) { events.add(code + " " + message); }
        }, "the_key");
        // Every request yields "started" and then exactly one completion or error, so two events
        // mean the request has finished.
        waitUntil(() -> events.size() == 2);
        return events;
    }

    @Test
    public void encodedUserIdIsAcceptedAndBodyComesWithKey() throws Exception {
        int id = signUp("ana");
        String url = Constants.BASE_URL + "user/completeprofile";
        // id + 1 is added as an int before the string concatenation, so for id 3 the token encodes
        // "4" and the server must reject it.
        List<String> wrong = post(url, "userid", "" + id, "mobile", "5550101", "encrypted_data", Constants.encode(id + 1 + ""));
        assertEquals(Arrays.asList("started", "401 Bad encrypted_data"), wrong);
        List<String> right = post(url, "userid", "" + id, "mobile", "5550101", "encrypted_data", Constants.encode("" + id));
        assertEquals("started", right.get(0));
        assertTrue(right.get(1), right.get(1).startsWith("the_key {"));
        // substring(8) drops the "the_key " prefix (seven characters and a space), which leaves
        // only the JSON body.
        assertEquals("Profile completed", new JSONObject(right.get(1).substring(8)).getString("message"));
    }

    @Test
    public void wrongPasswordReportsServerMessageAndStatus() throws Exception {
        signUp("ana");
        List<String> events = post(Constants.BASE_URL + "user/login", "username", "ana", "password", "wrong1",
                "encrypted_data", Constants.encode("0"));
        assertEquals(Arrays.asList("started", "401 Wrong password"), events);
    }

    @Test
    public void unreachableServerReportsCodeZero() {
        // Nothing answers on port 1 here, so no HTTP status arrives and the listener is expected
        // to report code 0 with some message.
        List<String> events = post("http://localhost:1/web/api/user/login", "username", "ana");
        assertEquals("started", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("0 "));
    }

    @Test
    public void multipartPhotoReachesServerAndIsServedBack() throws Exception {
        int id = signUp("ana");
        // A small payload that is later compared byte for byte with the served file.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
        File file = File.createTempFile("dish", ".png");
        Files.write(file.toPath(), photo);
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + id);
        params.put("encrypted_data", Constants.encode("" + id));
        params.put("name", "Breakfast");
        Map<String, File> files = new HashMap<>();
        files.put("photo", file);
        // A one-element array lets the lambdas set the answer, which waitUntil then polls.
        String[] answer = new String[1];
        VolleySetup.getRequestQueue().add(new MultipartRequest(Constants.BASE_URL + "recipe/addmoment",
                error -> answer[0] = "error " + error, response -> answer[0] = response, files, params, new HashMap<>()));
        waitUntil(() -> answer[0] != null);
        String momentId = new JSONObject(answer[0]).getString("momentid");
        JSONObject moment = api("recipe/details", "userid", "" + id, "recipeid", momentId)
                .getJSONArray("recipe").getJSONObject(0);
        assertEquals("Breakfast", moment.getString("title"));
        try (InputStream in = new URL(moment.getJSONArray("image").getJSONObject(0).getString("image")).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }
}
