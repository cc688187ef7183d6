/*
 * Performs blocking plain-HTTP GET and POST requests over HttpURLConnection and returns the
 * response body as bytes. Both methods set timeouts and copy the caller's headers onto the
 * request. They then read the body with HttpHelper.readStream and fill respHeaders through
 * HttpHelper.copyResponseHeaders. Any exception yields null, and an opened connection is
 * disconnected in finally.
 */
package app.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClient {
    public static byte[] get(String urlStr, int timeout, Map<String, String> outHeaders, Map<String, String> respHeaders) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is a fifth of the read timeout. With a timeout of 5000 ms,
            // connecting may take 1000 ms and each read 5000 ms. A timeout below 5 gives a connect
            // timeout of 0, which HttpURLConnection treats as no limit.
            conn.setConnectTimeout(timeout / 5);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            if (outHeaders != null) {
                for (Map.Entry<String, String> entry : outHeaders.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.connect();

            //2.获取请求返回的状态码
            int respCode = conn.getResponseCode();
            // For status codes of 400 and above, getInputStream throws IOException, so the caller
            // gets null instead of the error body.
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
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout / 5);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");

            if (outHeaders != null) {
                for (Map.Entry<String, String> entry : outHeaders.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // This must be set before getOutputStream is called. When data is null, no body is
            // written.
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
}
