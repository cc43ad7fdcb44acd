package com.valnorex.rakuten.customGlide;

import dh.e_2;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kh.d_2;

import tg.s_2;
import tg.t_2;

public class UnsafeOkHttpClient {
    /**
     * The client's TLS is built on the platform's default trust managers. If any step throws, the
     * exception goes to d_2.l and callers get null.
     */
    public static t_2 getUnsafeOkHttpClient() {
        try {
            // Use the platform's default trust managers to validate certificate chains
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager trustManager = null;
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    // The first X509TrustManager wins, and any others are ignored.
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            // Install the default trust manager
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            s_2 builder = new s_2();
            if (sslSocketFactory.equals(builder.o)) {
                trustManager.equals(builder.p);
            }
            // Socket factory, certificate chain cleaner and trust manager of the builder
            builder.o = sslSocketFactory;
            // o, u and p all come from the same trustManager; replacing one alone would leave them
            // mismatched.
            builder.u = e_2.a.c(trustManager);
            builder.p = trustManager;

            return new t_2(builder);
        } catch (Exception e) {
            d_2.l(e);
            return null;
        }
    }

}
