/*
 * Joins a list of byte arrays into one array in list order, sizing the result by a first pass over
 * the lengths. A null or empty list gives null. For example, [1,2] and [3] give [1,2,3].
 */
package app.net;

import java.util.List;

public class ByteArrays {
    public static byte[] concat(List<byte[]> arrList) {
        if (arrList == null) return null;
        int arrSize = arrList.size();
        if (arrSize == 0) return null;
        int bytesCount = 0;
        for (int i = 0; i < arrSize; i++) {
            // A null element in the list throws NullPointerException here.
            bytesCount += arrList.get(i).length;
        }
        // 创建一个新的byte数组
        byte[] mergedByteArray = new byte[bytesCount];
        int currIndex = 0;
        for (int i = 0; i < arrSize; i++) {
            byte[] arr = arrList.get(i);
            int arrLen = arr.length;
            System.arraycopy(arr, 0, mergedByteArray, currIndex, arrLen);
            currIndex += arrLen;
        }
        return mergedByteArray;
    }
}
