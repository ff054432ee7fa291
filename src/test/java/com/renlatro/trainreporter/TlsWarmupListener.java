package com.renlatro.trainreporter;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Registered with surefire (property "listener"): runs before any Robolectric sandbox exists and forces the JDK's
 * SunJSSE static initialisation while the provider list is still the JDK's. Without it, SunJSSE's NamedGroup class
 * init may first run after Robolectric has inserted Conscrypt as provider #1, pick Conscrypt's EC AlgorithmParameters
 * and fail for good (ExceptionInInitializerError: unhandled field class java.security.spec.ECFieldF2m).
 */
public class TlsWarmupListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(null, null, null);
        ctx.getSocketFactory().createSocket().close();
    }
}
