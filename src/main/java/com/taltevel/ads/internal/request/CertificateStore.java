package com.taltevel.ads.internal.request;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Used to create a {@link SSLSocketFactory} that trusts the CA certificate
 * bundled in the application's assets.
 */
public final class CertificateStore {
    private static CertificateStore instance;

    private KeyStore keyStore;

    public static CertificateStore getInstance(Context context) {
        if (instance == null) {
            instance = new CertificateStore(context);
        }
        return instance;
    }

    private CertificateStore(Context context) {
        try {
            // load ca
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getAssets().open("ca" +
                    ".virgo.der"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // create key store
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        }
    }

    /**
     * Returns an SSLSocketFactory which trusts this instance's CA certificate.
     * 
     * @return {@link SSLSocketFactory}
     * @throws RuntimeException if the key store could not be created
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws KeyManagementException
     */
    public SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException,
            KeyStoreException, KeyManagementException {
        if (keyStore == null) {
            throw new RuntimeException("No KeyStore");
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
