/*
 * Sends a UTF-8 form body by HTTP POST on the calling thread and returns the whole response body
 * as a string. It throws IOException on connection errors, timeouts or any status other than 200.
 */
package com.teltetra.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具（阻塞，须在工作线程调用）。
 */
public class NetWorkUtils {
    /** 连接超时（毫秒） */
    private static final int CONNECT_TIMEOUT = 15000;
    /** 读取超时（毫秒） */
    private static final int READ_TIMEOUT = 30000;

    /**
     * POST 提交表单并返回应答内容
     *
     * @param url     请求地址
     * @param content 表单内容 k=v&k=v（已按UTF-8编码）
     * @return 应答内容（UTF-8）
     * @throws IOException 连接失败或应答码不是200
     */
    public static String requestByPost(String url, String content) throws IOException {
        // openConnection does not connect yet; the settings below must be applied before the
        // output stream is requested.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Null content sends an empty body. The byte count, not the character count, sets the
            // length, so multi-byte characters are counted correctly.
            byte[] data = (content == null ? "" : content).getBytes("UTF-8");
            // Fixed-length streaming sends the body without buffering it all and sets
            // Content-Length; writing a different number of bytes fails.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // Only 200 counts as success; 201, 204 or redirects that are not followed also throw,
            // with a message such as "HTTP 500".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            // The connection is released on every path, including after the status exception.
            conn.disconnect();
        }
    }
}
