/*
 * Builds TLS objects: an SSLSocketFactory that trusts only the supplied X.509 certificates, and a
 * HostnameVerifier that also accepts a fixed list of host names.
 */
package com.transsion.supernet.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {

    /**
     * 创建SSLSocketFactory，用于Https的连接
     */
    public static SSLSocketFactory createSocketFactory(InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Loading with null creates an empty in-memory key store of the default type instead
            // of reading one from storage.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Entries are named by position, "0", "1" and so on. Each stream is closed after
                // its certificate is parsed, and a parse failure jumps to the outer catch before
                // the close.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            TrustManagerFactory trustManagerFactory = null;
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust managers come from this key store alone, so a server is accepted only when
            // its chain leads to one of the given certificates, not to the system roots.
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure, including a null or unparsable stream, is printed and returns null,
            // which callers must check.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 创建主机名校验
     */
    public static HostnameVerifier createHostnameVerifier(final String[] hosts) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                // The platform's standard check runs first, and only when it rejects does a
                // case-insensitive exact match against hosts decide.
                if (HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession)) {
                    return true;
                }
                for (String host : hosts) {
                    if (host.equalsIgnoreCase(hostname)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
