/*
 * Builds a TLS SSLContext that trusts only the certificates in a BKS keystore stored as a raw app
 * resource. loadCertAndInitialiseSSLContext loads that keystore into a TrustManagerFactory, then
 * passes the factory's trust managers to a new context. Any exception along the way is logged and
 * turned into a null return, so callers must check for null.
 */
package com.lorretia.utils;

import android.content.Context;

import com.lorretia.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLUtils {

    private static final String LOG_TAG = "HS18_SSL";

    public static SSLContext loadCertAndInitialiseSSLContext(Context context) {
        // The same char array unlocks the keystore in the helper below; if it does not match the
        // resource, load throws and the caller gets null.
        char[] certificatePassword = "KEYSTORE_PASSWORD".toCharArray();
        try {
            TrustManagerFactory trustManager = initialiseTrustStoreWithCertificate(context,certificatePassword);
            return createSSLContextUsingTrustStore(trustManager);
        } catch (Exception e) {
            LogUtil.getInstance().logE(LOG_TAG,"Error loading certificate: "+e.getMessage(),e);
            return null;
        }
    }

    private static TrustManagerFactory initialiseTrustStoreWithCertificate(Context context,char[] certificatePassword) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore trustKeyStore = KeyStore.getInstance("BKS");
        // try-with-resources closes the resource stream even when load fails on a wrong password
        // or bad data.
        try (InputStream certificateStream = context.getResources().openRawResource(R.raw.trusted_ca)) {
            trustKeyStore.load(certificateStream, certificatePassword);
        }
        TrustManagerFactory trustManager = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // Initialising with this keystore makes its certificates the only trust anchors, in place
        // of the platform defaults.
        trustManager.init(trustKeyStore);
        return trustManager;
    }

    private static SSLContext createSSLContextUsingTrustStore(TrustManagerFactory trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null key-manager array means the context presents no client certificate, so only the
        // server is verified.
        sslContext.init(null, trustManager.getTrustManagers(), new SecureRandom());
        return sslContext;
    }

}
