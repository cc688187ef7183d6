/*
 * Shared response handling for HttpClient and HttpsClient: it reads a whole body stream into a
 * byte array and copies response headers into a caller's map. Both methods swallow I/O errors and
 * report them through a null result or a map left unchanged.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpHelper {

    public static void copyResponseHeaders(HttpURLConnection conn, Map<String, String> outHeaders,
                                           int responseCode) {
        if (outHeaders == null || conn == null) return;
        if (conn.getHeaderFields() == null) return;
        // The caller's map is cleared only after the checks pass, so entries from an earlier call
        // survive when there are no header fields.
        outHeaders.clear();
        Map<String, List<String>> headerFields = conn.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {

            String key = entry.getKey(); //名称
            // The status line comes back under a null key, so it is skipped here; the code is
            // added separately below.
            if (key == null) continue;

            // Only the first value of a repeated header is kept.
            outHeaders.put(key, entry.getValue().get(0));
        }
        outHeaders.put("EtHttpResponseCode", String.valueOf(responseCode));
    }


    /**
     * read data from open stream
     * @param in: InputStream opened
     * @return return array<byte> may be return null on error;
     */
    public static byte[] readStream(InputStream in) {
        if (in == null) return null;

        boolean success = false;
        // Reading stops once the total reaches 200 << 20 bytes (200 MiB). The check runs before
        // each read, so the result may exceed that by up to one 1024-byte chunk.
        final int MAX_READ_SIZE = 200 << 20;
        final int PER_READ_SIZE = 1024;
        ArrayList<Byte> bytesArr = new ArrayList<Byte>();

        byte[] buff = new byte[PER_READ_SIZE]; 
        int readLen = 0;
        int totalReadLen = 0;
        try {
            // 读到流结束或达到上限为止
            while (totalReadLen < MAX_READ_SIZE && ((readLen = in.read(buff, 0, PER_READ_SIZE)) >= 0)) {
                totalReadLen = totalReadLen + readLen;
                for (int i = 0; i < readLen; i++) {
                    bytesArr.add(buff[i]);
                }
            }
        } catch (Exception e) {
            try {
                in.close();
            } catch (IOException e1) {

            }
            return null;
        } catch (Throwable t) {
            try {
                in.close();
            } catch (IOException e1) {

            }
            throw t;
        }
        try {
            in.close();
            success = true;
        } catch (IOException e) {

        }
        // If closing the stream fails, the data already read is discarded and null is returned.
        if (!success) return null;
        byte[] result = new byte[totalReadLen];
        for (int i = 0; i < totalReadLen; i++) {
            result[i] = bytesArr.get(i);
        }
        return result;
    }


}
