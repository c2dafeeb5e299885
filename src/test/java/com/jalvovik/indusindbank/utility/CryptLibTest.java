/*
 * Round-trips a login request through CryptLib, Retrofit and the local BankServer. The request
 * JSON is encrypted with a random 32-character key, and the key's halves are hidden in the
 * ciphertext as the screens do. The server's log must show the decoded mobile number. The key
 * halves are then cut out of the answer, which is decrypted into Common_API_response.
 */
package com.jalvovik.indusindbank.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.api_interfaces.Login_Api_Interface;
import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payload scheme: the app and the stand-in read what the other encrypted and framed. */
@RunWith(RobolectricTestRunner.class)
public class CryptLibTest {

    @Test
    public void aRequestTheAppFramedIsReadByTheStandInAndItsAnswerDecryptsInTheApp() throws Exception {
        // Clears the server log, so its last entry is this call.
        BankServer.reset();
        CryptLib crypt = new CryptLib();
        // As the screens frame a request: the key's halves after the first and before the last character.
        String first = crypt.generateRandomIV16(), second = crypt.generateRandomIV16();
        StringBuffer request = new StringBuffer(crypt.encryptPlainTextWithRandomIV(
                "{\"mobileNumber\":\"91~9876543210\",\"type\":\"\"}", first + second));
        // The first insert goes after character 0; the second goes before the final character of
        // the already-lengthened buffer, so "XYZ" becomes "X", first, "Y", second, "Z".
        request.insert(1, first);
        request.insert(request.length() - 1, second);
        String payload = RetrofitClient.getObject(RuntimeEnvironment.getApplication()).create(Login_Api_Interface.class)
                .loginApiCall(new CommonApiRequest(request.toString())).execute().body().getPayload();

        JSONArray log = new JSONArray(BankServer.call("GET", "/stub/log", null));
        JSONObject seen = log.getJSONObject(log.length() - 1);
        assertEquals("/api/login", seen.getString("path"));
        assertEquals("91~9876543210", seen.getJSONObject("request").getString("mobileNumber"));

        // As the screens read an answer: the halves at 1..16 and just before the last character make the key.
        String head = payload.substring(1, 17), tail = payload.substring(payload.length() - 17, payload.length() - 1);
        Common_API_response answer = new Gson().fromJson(crypt.decryptCipherTextWithRandomIV(
                payload.replace(head, "").replace(tail, ""), head + tail), Common_API_response.class);
        assertTrue(answer.getSuccess());
        assertEquals("yes", answer.getData().getCustomerExists());
        // The token must match the one the server logged sending, tying the decrypted answer to
        // that exact response.
        assertEquals(seen.getJSONObject("response").getJSONObject("data").getString("token"), answer.getData().getToken());
    }
}
