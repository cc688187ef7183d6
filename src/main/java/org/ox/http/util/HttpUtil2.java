/*
 * Sends a multipart/form-data POST over HttpURLConnection and returns the reply as bytes or
 * decoded text. postForText and postForString wrap postForBytes, which encodes all plain fields
 * and then all file parts into one byte array, writes it in one call, and reads the reply through
 * readBytes. Exceptions inside postForBytes are printed and leave an empty array, readBytes
 * reports failure with null, and postForString turns both into an empty string.
 */
package org.ox.http.util;

import app.net.ByteArrays;
import app.net.MapUtils;
import app.net.StringUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtil2 {

    public static String postForText(String url, Map<String, String> headers, 
    		Map<String, Object> fields, 
    		Map<String, Map<String, byte[]>> files,
    		int timeout) {
        return postForString(url, headers, fields, files, timeout, "utf-8");
    } 
    
    public static String postForString(String url, Map<String, String> headers, 
    		Map<String, Object> fields, 
    		Map<String, Map<String, byte[]>> files,
    		int timeout, String charset) {
    	byte[] responseBytes = postForBytes(url, headers, fields, files, timeout);
    	// Covers the null that readBytes returns on failure and the empty array that postForBytes
    	// returns on an early exit or exception.
    	if (responseBytes == null || responseBytes.length <= 0){
    		return "";
    	}
        return StringUtils.decode(responseBytes, charset);
    }
    
    // Reads at most about 10M from the stream; returns null if reading or closing fails.
    public static byte[] readBytes(InputStream is) {
        if (is == null) {
            return null;
        }

        // Each byte is boxed into the list because the total length is unknown until the stream
        // ends.
        List<Byte> reads = new ArrayList<Byte>();
        byte[] b = new byte[1024];
        int length = 0;
        int total = 0;
        final int max = 1024 * 1024 * 10;// 10M
        boolean readFailed = false;
        try {
            // The cap is checked only before each read, so up to 1023 bytes past 10M can still be
            // collected.
            while (total < max && (length = is.read(b, 0, 1024)) >= 0) {
                total += length;
                for (int i = 0; i < length; i++) {
                    reads.add(b[i]);
                }

            }
        } catch (Exception e) {
            readFailed = true;
        } finally {
            try {
                // Closing runs on success and failure alike; a close error also discards data
                // already read.
                is.close();
            } catch (IOException e) {
                readFailed = true;
            }
        }

        if (readFailed) {
            return null;
        }

        byte[] data = new byte[total];

        for (int i = 0; i < data.length; i++) {
            data[i] = reads.get(i);
        }
        return data;
    }

	public static byte[] postForBytes(String url,
			Map<String, String> headers, Map<String, Object> fields,
			Map<String, Map<String, byte[]>> files, int timeout) {
	    HttpURLConnection conn = null;
	    // Starts empty so early returns and exceptions yield an empty array; it becomes null only
	    // when readBytes fails.
	    byte[] result = new byte[0];
	    
	    if(StringUtils.isEmpty(url)){
	    	return result;
	    }
	    
	    // A request with no file parts is never sent.
	    if(MapUtils.isEmpty(files)){
	    	return result;
	    }
	    
	    // Only negative timeouts get the 10-second default; zero passes through, which
	    // HttpURLConnection treats as no timeout.
	    if(timeout < 0){
	    	timeout = 10000;
	    }
	    final String lineEnd = "\r\n";
	    final String BOUNDARY = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
	    DataOutputStream ds;
	    byte[] lineendbytes = StringUtils.toBytes(lineEnd, "utf-8");
	    try {
	        conn = (HttpURLConnection) new URL(url).openConnection();
	        conn.setConnectTimeout(timeout);
	        conn.setReadTimeout(timeout);
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        conn.setRequestProperty("Connection", "Keep-Alive");
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
	        if(headers != null){
	        	// Caller headers are set after the defaults, so they can override Content-Type or
	        	// Connection.
	        	for (String name : headers.keySet()) {
					String value = headers.get(name);
					conn.setRequestProperty(name, value);
				}
	        }
	        ds = new DataOutputStream(conn.getOutputStream());
	        List<byte[]> bytes = new ArrayList<byte[]>();
	        StringBuilder sb = new StringBuilder();
	        // A null fields map throws here and is caught, returning the empty result; each value
	        // is written through its string form, so a null value becomes "null".
	        for (String name : fields.keySet()) {
	            sb.setLength(0);
	            sb.append("--");
	            sb.append(BOUNDARY);
	            sb.append(lineEnd);
	            sb.append("Content-Disposition: form-data; name=\"" + name
	                    + "\"");
	            sb.append(lineEnd).append(lineEnd);
	            sb.append(fields.get(name));
	            bytes.add(StringUtils.toBytes(sb.toString(), "utf-8"));
	            bytes.add(lineendbytes);
	        }
	        
	        // files maps a part name to file names and their bytes; each file becomes its own part
	        // under that shared part name.
	        for (String partName : files.keySet()) {
	        	Map<String, byte[]> dataKeyValue = files.get(partName);
	        	for(String name : dataKeyValue.keySet()){
	        		 sb.setLength(0);
	                 sb.append("--");
	                 sb.append(BOUNDARY);
	                 sb.append(lineEnd);
	                 sb.append("Content-Disposition: form-data; name=\""
	                         + partName + "\"; filename=\"" + name + "\""
	                         + lineEnd);
	                 sb.append("Content-Type:" + partName + lineEnd).append(lineEnd);
	                 bytes.add(StringUtils.toBytes(sb.toString(), "utf-8"));
	                 byte[] fileData = dataKeyValue.get(name);
	                 bytes.add(fileData);
	                 bytes.add(lineendbytes);
	        	}
	        }
	       
	        // Closing delimiter: two dashes, the boundary, then two trailing dashes.
	        bytes.add(StringUtils.toBytes("------WebKitFormBoundary7MA4YWxkTrZu0gW--", "utf-8"));
	        byte[] send = ByteArrays.concat(bytes);
	        ds.write(send, 0, send.length);
	        ds.flush();
	        result = readBytes(conn.getInputStream());
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (conn != null) {
	            conn.disconnect();
	            conn = null;
	        }
	    }
	    return result;
	}
	
}
