/*
 * Robolectric tests pin down the Utilities and Hmax helpers: HMAC hex output against known
 * vectors, the signed hash of an event body with a device id and the token, the two-permission
 * location check, the install referrer read from a bound Play Store service, and the Kolkata-time
 * timestamp. Each test builds its own input or fakes Android state through Robolectric shadows,
 * calls one helper and checks its result, so the tests share no state and can run in any order.
 */
package com.privitro.multivariate_core;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import com.privitro.multivariate_core.models.DeviceInfo;
import com.privitro.multivariate_core.util.Hmax;
import com.privitro.multivariate_core.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Application, the package manager and permission shadows, and the main
 * looper that the referrer test drains.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    // RFC 4231 test case 2 (key "Jefe") and test case 1 (key 20 x 0x0b, "Hi There")
    private static final String JEFE = "what do ya want for nothing?";
    private static final String JEFE_256 = "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843";
    private static final String JEFE_512 = "164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"
            + "9758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737";
    private static final String CASE1_256 = "b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7";

    @Test
    public void hmacHelpersMatchRfc4231() throws Exception {
        // Argument orders differ: hmacSha takes key, message and algorithm and gives lower-case
        // hex; generateHmac256 takes the message and then the key bytes; createSignature takes the
        // message and then the key, and gives the HmacSHA256 result in upper case.
        assertEquals(JEFE_256, Hmax.INSTANCE.hmacSha("Jefe", JEFE, "HmacSHA256"));
        assertEquals(JEFE_512, Hmax.INSTANCE.hmacSha("Jefe", JEFE, "HmacSHA512"));
        byte[] key = new byte[20];
        Arrays.fill(key, (byte) 0x0b);
        assertEquals(CASE1_256, Utilities.INSTANCE.generateHmac256("Hi There", key));
        assertEquals(JEFE_256.toUpperCase(), Utilities.INSTANCE.createSignature(JEFE, "Jefe"));
    }

    @Test
    public void hashWithoutPackageNameSignsJsonDeviceAndToken() throws Exception {
        // from and to bracket the call so that signedWithin can accept a signing time anywhere
        // between them. With a null package name, the expected signed text is the body, then the
        // device id, then the token.
        long from = System.currentTimeMillis();
        String hash = Utilities.INSTANCE.generateHash("{\"event\":\"e\"}", new DeviceInfo("dev", null));
        long to = System.currentTimeMillis();
        assertTrue(MultivariateApiTest.signedWithin(hash, "{\"event\":\"e\"}dev" + MultivariateAPI.TOKEN, from, to));
    }

    @Test
    public void locationNeedsFineAndCoarse() {
        Application app = RuntimeEnvironment.getApplication();
        // Coarse alone must give false and adding fine must give true, so the check needs both
        // grants.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        assertFalse(Utilities.INSTANCE.checkLocationPermission(app));
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        assertTrue(Utilities.INSTANCE.checkLocationPermission(app));
    }

    @Test
    public void referrerIsReturnedOnceThePlayStoreAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        // These steps make the Play Store package, its referrer service and the bind intent filter
        // resolvable, then hand any bind to that component a local service object.
        ComponentName store = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo vending = new PackageInfo();
        vending.packageName = store.getPackageName();
        vending.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(vending);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(store, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                // Building the referrer from the request's package_name lets the final assertion
                // show that getReferrer sent the app's own package name.
                details.putString("install_referrer", "utm_source=" + request.getString("package_name"));
                return details;
            }
        });
        AtomicReference<Object> referrer = new AtomicReference<>();
        Utilities.INSTANCE.getReferrer(app, new Continuation<String>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                referrer.set(result);
            }
        });
        // Runs the work queued on the main looper so that the bind, the service reply and the
        // continuation can finish before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=" + app.getPackageName(), referrer.get());
    }

    @Test
    public void timeStampIsKolkataTime() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm-ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // The stamp has second precision in Kolkata time, so parsing it back with the same pattern
        // and zone must land within two seconds of now.
        long stamp = format.parse(Utilities.INSTANCE.getTimeStamp()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 2000);
        // getUnix is compared with currentTimeMillis, so it is read as milliseconds since the
        // epoch.
        assertTrue(Math.abs(System.currentTimeMillis() - Utilities.INSTANCE.getUnix()) < 1000);
    }
}
