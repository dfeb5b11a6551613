/*
 * Builds an SSLSocketFactory whose trust comes from one certificate passed as a string; the result
 * fits PostRequest.setSslSocketFactory. It returns null instead of throwing when the input is
 * empty or when a caught I/O or security exception occurs.
 */
package com.zero.ta.common.request;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {

    public static SSLSocketFactory createSocketFactory(String content) {
        // Null or empty content gives null, the same result as a failed parse.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        SSLSocketFactory sslSocketFactory = null;
        InputStream certificate = null;
        try {
            // getBytes uses the platform default charset; the X.509 CertificateFactory accepts PEM
            // text or DER bytes.
            certificate = new ByteArrayInputStream(content.getBytes());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(certificate);
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty keystore, so the single "cert" entry
            // becomes the only trust anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("cert", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers and the default random source are used: the client presents no
            // certificate and trusts only servers whose chain leads to that entry.
            context.init(null, tmf.getTrustManagers(), null);
            sslSocketFactory = context.getSocketFactory();
        } catch (IOException ie) {
            // Each caught checked exception is printed and leaves the factory null. Unchecked
            // exceptions propagate after the finally block closes the stream.
            ie.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (KeyManagementException e3) {
            e3.printStackTrace();
        } finally {
            if (certificate != null) {
                try {
                    certificate.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sslSocketFactory;
    }

}
