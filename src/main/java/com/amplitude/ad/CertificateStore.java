package com.amplitude.ad;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public final class CertificateStore {
    static CertificateStore instance;
    KeyStore keyStore;

    /**
     * Loads the single CA certificate from the asset ca.crt.der into an empty keystore of the
     * default type, under the alias ca. Any failure leaves keyStore null, and postData then
     * rejects https.
     */
    CertificateStore(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = new BufferedInputStream(context.getAssets().open("ca.crt.der"));
            Certificate ca = null;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        }
    }
}
