package com.jaltatec.library.utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP through one shared OkHttp client. The String methods block, so they run off the main
 * thread; they throw IOException on a failed request or a status outside 2xx.
 */
public class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType PNG = MediaType.parse("image/png");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The call is not started; the caller executes or enqueues it.
     */
    public static Call postJsonCall(String url, String json) {
        return client.newCall(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    public static String postJson(String url, String json) throws IOException {
        return execute(postJsonCall(url, json));
    }

    public static String postJsonWithHeader(String url, String json, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return execute(client.newCall(builder.build()));
    }

    /**
     * The caller reads and closes the body.
     */
    public static Response get(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    /**
     * Posts the file as the multipart form field "file", under its own file name.
     */
    public static String uploadPng(String url, File file) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(PNG, file))
                .build();
        return execute(client.newCall(new Request.Builder().url(url).post(body).build()));
    }

    private static String execute(Call call) throws IOException {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + call.request().url());
            }
            return response.body().string();
        }
    }
}
