package com.fenvalor.pro.portasound;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvalor.pro.util.SettingsProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the Portasound server, whose base URL is a setting. Each answer is read whole.
 */
final class PortasoundClient {
    private PortasoundClient() {
    }

    /** The answer to a request such as get("search", "query", "rock") as text. */
    static String get(String method, String... parameters) throws IOException {
        StringBuilder url = new StringBuilder(SettingsProvider.getPortasoundUrl()).append(method);
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(parameters[i]).append('=')
                    .append(URLEncoder.encode(parameters[i + 1], "UTF-8"));
        }
        try (InputStream input = new URL(url.toString()).openStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] data = new byte[8192];
            int count;
            while ((count = input.read(data)) != -1) {
                answer.write(data, 0, count);
            }
            return answer.toString("UTF-8");
        }
    }

    /** The JSON answer to a request read into the given type, or the fallback when it can't be had. */
    static <T> T getJson(T fallback, TypeReference<T> type, String method, String... parameters) {
        try {
            return new ObjectMapper().readValue(get(method, parameters), type);
        } catch (IOException e) {
            Log.e("Error: ", "Portasound " + method + ": " + e.getMessage());
            return fallback;
        }
    }
}
