/*
 * Tests Referrer's install-referrer path and its saved utm values. install() hands a referrer
 * string to InstallReferrerClient, broadcasts the store's INSTALL_REFERRER action to this package
 * and idles the looper. The tests then check the message sent to the game and the
 * SharedPreferences file ReferralParamsFile. tearDown resets the referrer so it does not reach the
 * next test.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        InstallReferrerClient.setStoreReferrer(null);
    }

    private SharedPreferences saved() {
        // Mode 0 is MODE_PRIVATE; this is the file the tests read Referrer's saved values from.
        return context.getSharedPreferences("ReferralParamsFile", 0);
    }

    private void install(String storeReferrer) {
        InstallReferrerClient.setStoreReferrer(storeReferrer);
        context.sendBroadcast(new Intent(INSTALL_REFERRER).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerIsSentToTheGameAndSaved() {
        install("utm_source=google&utm_medium=cpc&utm_campaign=spring%20sale");

        // The raw referrer goes to the game undecoded, while the saved campaign is decoded to
        // "spring sale" and unset keys read as "".
        assertEquals(Collections.singletonList(
                "Referrer.OnReceive(utm_source=google&utm_medium=cpc&utm_campaign=spring%20sale)"),
                Unity.messages());
        assertEquals("{\"utm_source\":\"google\",\"utm_medium\":\"cpc\",\"utm_term\":\"\","
                + "\"utm_content\":\"\",\"utm_campaign\":\"spring sale\"}", Referrer.GetJson(context));
    }

    @Test
    public void referrerParseKeepsOnlyUtmKeysAndDecodesValues() {
        // Expected results: a key with no value is saved as "AndroidApp", and %2541 ends as "A"
        // (decoded twice, %25 to % and then %41 to A). gclid is not a utm key, and utm_medium,
        // whose value decodes to a=b, is not saved.
        install("utm_source&utm_medium=a%3Db&utm_term=%2541&gclid=xyz");

        Map<String, Object> expected = new HashMap<>();
        expected.put("utm_source", "AndroidApp");
        expected.put("utm_term", "A");
        assertEquals(expected, saved().getAll());
    }

    @Test
    public void anotherActionNoReferrerOrAMalformedOneSavesNothing() {
        InstallReferrerClient.setStoreReferrer("utm_source=google");
        new Referrer().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED));
        install(null);
        // Only the malformed referrer, whose trailing % cannot be decoded, reaches the game; the
        // other action and the null referrer send nothing, and none of the three saves anything.
        install("utm_source=google&utm_term=50%");

        assertTrue(saved().getAll().isEmpty());
        assertEquals(Collections.singletonList("Referrer.OnReceive(utm_source=google&utm_term=50%)"),
                Unity.messages());
    }

    @Test
    public void savedDataIsReadBackAndCleared() {
        Map<String, String> first = new HashMap<>();
        first.put("utm_source", "google");
        first.put("utm_medium", "cpc");
        Referrer.SaveData(context, first);
        Map<String, String> second = new HashMap<>();
        second.put("utm_source", "facebook");
        second.put("gclid", "xyz");
        // The second save overwrites utm_source, keeps utm_medium from the first and skips gclid,
        // leaving two keys.
        Referrer.SaveData(context, second);

        String json = "{\"utm_source\":\"facebook\",\"utm_medium\":\"cpc\",\"utm_term\":\"\","
                + "\"utm_content\":\"\",\"utm_campaign\":\"\"}";
        assertEquals(json, Referrer.GetJson(context));
        assertEquals(json, Referrer.GetUtmSourceInfo(context).toJson());
        assertEquals(2, saved().getAll().size());
        assertEquals("spring sale", Referrer.Decoder("spring%20sale"));
        // Decoder returns text it cannot decode, like "50%", unchanged.
        assertEquals("50%", Referrer.Decoder("50%"));

        Referrer.ClearData(context);
        assertTrue(saved().getAll().isEmpty());
    }
}
