package com.renlatro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renlatro.common.helpers.Common;
import com.renlatro.common.helpers.CryptLib;
import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.responses.Response;
import com.renlatro.trainreporter.responses.TrainStatusResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryRulesTest {

    @Test
    public void jsonReadsBothSpellingsAndWritesThePrimaryName() throws Exception {
        assertTrue(Json.deSerialize("{\"IsSuccess\":true}", Response.class).IsSuccess);
        Response lower = Json.deSerialize("{\"isSuccess\":true,\"message\":\"bad\"}", Response.class);
        assertTrue(lower.IsSuccess);
        assertEquals("bad", lower.ErrorMessage);
        assertEquals(0, Json.deSerialize("{\"data\":[]}", TrainStatusResponse.class).Data.size());
        assertEquals(0, Json.deSerialize("{\"Data\":[]}", TrainStatusResponse.class).Data.size());
        assertTrue(Json.serialize(lower).contains("\"IsSuccess\":true"));
    }

    @Test
    public void cryptLibRoundTripsWithTheSameKeyOnly() throws Exception {
        CryptLib crypt = new CryptLib();
        crypt.setDataConcealKey("key-one");
        String text = "{\"PNRNumber\":\"1234567890\",\"Name\":\"\u0930\u0947\u0932\"}";
        String sealed = crypt.encrypt(text);
        assertNotEquals(text, sealed);
        assertNotEquals(sealed, crypt.encrypt(text));
        assertFalse(sealed.contains("\n"));

        CryptLib other = new CryptLib();
        other.setDataConcealKey("key-one");
        assertEquals(text, other.decrypt(sealed));
        other.setDataConcealKey("key-two");
        try {
            assertNotEquals(text, other.decrypt(sealed));
        } catch (Exception expected) {
        }
    }

    @Test
    public void getUrlBuildsAnEncodedQuery() throws Exception {
        assertEquals("", Common.getUrl(new LinkedHashMap<String, String>()));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("pnr", "1234567890");
        params.put("name", "a b&c=d");
        assertEquals("?pnr=1234567890&name=a+b%26c%3Dd", Common.getUrl(params));
    }
}
