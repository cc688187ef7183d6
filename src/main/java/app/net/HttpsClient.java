/*
 * Performs HTTPS GET and POST like HttpClient, but accepts only hosts on a fixed list whose
 * certificate chain also passes the platform's default trust managers. One SSLSocketFactory is
 * built lazily around DelegatingTrustManager. That manager fetches the system X509 trust managers
 * again on every check and requires the chain to pass each of them. TrustedHostVerifier is set on
 * every connection; it first requires membership in trustedHosts, then applies the default
 * hostname check. A failure to build the factory, and any exception while connecting or reading,
 * yields null.
 */
package app.net;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.ox.log.OxLogger;

public class HttpsClient {

    /**
     * These are the exact hostnames TrustedHostVerifier accepts. Matching is case-sensitive string
     * equality, so subdomains and differently cased names are rejected.
     */
    private static String trustedHosts[] = {
            "portal.service-one.example",
            "home.service-two.example",
            "stats.service-two.example",
            "gateway.service-two.example",
            "gateway.service-three.example",
            "gateway2.service-three.example"
    };
    /**
     * Cached after the first successful build and reused by later requests. It stays null after a
     * failure, so the next call tries again.
     */
    private static SSLSocketFactory sslSocketFactory = null;
    public static byte[] get(String urlStr, int timeout, Map<String, String> outHeaders, Map<String, String> respHeaders) {
        SSLSocketFactory trustedFactory = getSslSocketFactory();
        if (trustedFactory == null) {
            // The message says to try again because a failed factory is not cached, and the next
            // call rebuilds it.
            Log2.log("Exception on getSSLSocketFactory..., try again...");
            return null;
        }
        HostnameVerifier trustedHostVerifier = new TrustedHostVerifier();
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpsURLConnection) url.openConnection();
            // Same timeout split as HttpClient: the connect timeout is timeout / 5, so 10000 gives
            // 2000 ms.
            conn.setConnectTimeout(timeout / 5);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            // Both are set per connection before connect, leaving the process-wide defaults
            // untouched.
            conn.setSSLSocketFactory(trustedFactory);
            conn.setHostnameVerifier(trustedHostVerifier);
            if (outHeaders != null) {
                for (Map.Entry<String, String> entry : outHeaders.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.connect();

            //2.获取请求返回的状态码
            int respCode = conn.getResponseCode();
            // An error status code throws here, and the request ends as null.
            InputStream istream = conn.getInputStream();
            byte[] data = HttpHelper.readStream(istream);
            HttpHelper.copyResponseHeaders(conn, respHeaders, respCode);

            return data;
        } catch (Exception e) {
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    public static byte[] post(String urlStr, byte[] data, int timeout, Map<String, String> outHeaders, Map<String, String> respHeaders) {
        SSLSocketFactory trustedFactory = getSslSocketFactory();
        if (trustedFactory == null) {
            Log2.log("Exception on getSSLSocketFactory, try again...");
            return null;
        }
        HostnameVerifier trustedHostVerifier = new TrustedHostVerifier();
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout / 5);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");

            conn.setSSLSocketFactory(trustedFactory);
            conn.setHostnameVerifier(trustedHostVerifier);
            if (outHeaders != null) {
                for (Map.Entry<String, String> entry : outHeaders.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Output must be enabled before getOutputStream can be used after connect.
            conn.setDoOutput(true);
            conn.connect();

            if(data!=null){
                OutputStream output=conn.getOutputStream();
                output.write(data);
                output.flush();
            }

            //2.获取请求返回的状态码
            int respCode = conn.getResponseCode();
            InputStream istream = conn.getInputStream();
            byte[] respData = HttpHelper.readStream(istream);
            HttpHelper.copyResponseHeaders(conn, respHeaders, respCode);

            return respData;
        } catch (Exception e) {
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }
    /**
     * 主机认证器
     * 判断主机是否已经信任
     */
    private static class TrustedHostVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            // A null or empty hostname is rejected at once.
            if (TextUtils.isEmpty(hostname)) return false;
            // The list is built from the array on each call, and lookup is a linear exact match.
            List<String> hosts = Arrays.asList(trustedHosts);
            if (!hosts.contains(hostname)) return false;
            // 证书还需与主机名匹配
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    }


    /**
     * 获取全局的SSLContext
     */
    private  static SSLSocketFactory getSslSocketFactory() {
        // Returns the cached factory when present. Otherwise it builds a TLS context whose only
        // trust manager is the delegating one.
        if (sslSocketFactory != null) return sslSocketFactory;
        TrustManager[] trustManagers = new TrustManager[] { new DelegatingTrustManager() };
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered during the handshake.
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            // The cache is left null so that a later call retries.
            return null;
        }
        return sslSocketFactory;
    }

    /**
     * 获取X509 Manager
     */
    private static TrustManager[] getTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trusted CA store.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned on failure, and the callers treat it as "no managers".
        return null;
    }

    /**
     * 一个代理的　X509 ,委托KeyStore的中的　TrustManager
     */
    private static class DelegatingTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            TrustManager x509TrustManagers[]=getTrustManagers();
            if((x509TrustManagers==null)||(x509TrustManagers.length==0)) return ;
            for (int i = 0; i < x509TrustManagers.length; i++) {
                X509TrustManager x509TrustManager = (X509TrustManager) x509TrustManagers[i];
                x509TrustManager.checkServerTrusted(x509Certificates, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            OxLogger.logInner("MyX509TrustManager", "authType:" + authType);
            // A null or empty chain is rejected before any trust manager runs.
            if (x509Certificates == null || x509Certificates.length <= 0) {
                throw new IllegalArgumentException("checkServerTrusted:x509Certificate array is null");
            }
            if(TextUtils.isEmpty(authType)){
                throw new CertificateException("checkServerTrusted: AuthType is mull");
            }
            TrustManager x509TrustManagers[]=getTrustManagers();
            // With no platform trust manager available, the server is rejected rather than
            // accepted.
            if((x509TrustManagers==null)||(x509TrustManagers.length==0)) {
                throw new CertificateException("checkServerTrusted: no trust manager available");
            }
            OxLogger.logInner("MyX509TrustManager", "x509TrustManager.length: " + x509TrustManagers.length);
            // Every returned manager must accept the chain; the first CertificateException
            // propagates and aborts the handshake. The cast relies on managers from an X509
            // factory being X509TrustManager instances.
            for (int i = 0; i < x509TrustManagers.length; i++) {
                X509TrustManager x509TrustManager = (X509TrustManager) x509TrustManagers[i];
                x509TrustManager.checkServerTrusted(x509Certificates, authType); //key store 中的证书为　来自ca证书
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            TrustManager x509TrustManagers[]=getTrustManagers();
            // An empty array, not null, is returned when no managers exist.
            if((x509TrustManagers==null)||(x509TrustManagers.length==0)) return new X509Certificate[0];
            OxLogger.logInner("MyX509TrustManager", "x509TrustManager.length: " + x509TrustManagers.length);
            // Only the first manager's issuers are reported, even when several are returned.
            X509TrustManager x509TrustManager = (X509TrustManager) x509TrustManagers[0];
            return x509TrustManager.getAcceptedIssuers();
        }
    }
}
