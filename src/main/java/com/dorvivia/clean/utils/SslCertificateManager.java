/*
 * Builds, once per process, a key store holding the single X.509 certificate from the asset
 * ca.crt.der, and turns it into TLS socket factories on request. getInstance uses double-checked
 * locking on a volatile field, so the constructor runs at most once. If reading or parsing the
 * certificate fails, keyStore stays null and every createSocketFactory call throws a
 * RuntimeException.
 */
package com.dorvivia.clean.utils;

import android.content.Context;

import com.dorvivia.clean.App;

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

public class SslCertificateManager {
    private static volatile SslCertificateManager instance;
    private KeyStore keyStore;

    public static SslCertificateManager getInstance() {
        if (instance == null) {
            synchronized (SslCertificateManager.class) {
                if (instance == null) {
                    instance = new SslCertificateManager(App.getInstance());
                }
            }
        }
        return instance;
    }

    private SslCertificateManager(Context context) {
        InputStream caInput;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            caInput = new BufferedInputStream(context.getAssets().open("ca.crt.der"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password creates an empty key store that can then
            // take entries.
            keyStore.load(null, null);
            // The certificate is stored under the alias "ca" and is the store's only entry.
            keyStore.setCertificateEntry("ca", ca);
        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        }
    }

    public SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (keyStore == null) {
            throw new RuntimeException("No KeyStore");
        }
        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Trust managers built from this key store check server chains against its one certificate
        // instead of the system CA set.
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null random source make SSLContext use its defaults, so only the
        // trust side is customized.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }
}
