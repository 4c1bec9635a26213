/*
 * Checks whether the network is reachable by sending an asynchronous GET to a fixed URL, and
 * publishes the outcome through two volatile static fields that other threads can poll. It also
 * offers a blocking GET that returns the response body as text, or an empty string on any failure.
 * Each call builds its own client.
 */
package by.pellevan.saykit.services;

import by.pellevan.saykit.models.NetworkReachability;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class InternetReachabilityService {
    /**
     * In seconds, and applied alike to connecting, writing and reading.
     */
    private static final int INTERNET_REACHABILITY_TIMEOUT = 3;

    /**
     * Starts as NotReachable, so a reader that polls before the first check finishes sees no
     * connection.
     */
    public static volatile NetworkReachability InternetReachability = NetworkReachability.NotReachable;
    /**
     * The callbacks write InternetReachability before setting this flag. Because both fields are
     * volatile, a thread that sees true also sees that result.
     */
    public static volatile boolean IsInternetStatusChecked = false;

    public static void CheckInternetConnection() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(INTERNET_REACHABILITY_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(INTERNET_REACHABILITY_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(INTERNET_REACHABILITY_TIMEOUT, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url("https://app.studio.example/runtime")
                .build();

        // enqueue returns at once, and one of the callbacks runs later on OkHttp's dispatcher
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A transport failure, such as a timeout or DNS error, is recorded as NotReachable,
                // as is a non-2xx response.
                InternetReachability = NetworkReachability.NotReachable;
                IsInternetStatusChecked = true;
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response)  {
                if (!response.isSuccessful()) {
                    InternetReachability = NetworkReachability.NotReachable;
                } else {
                    // Any successful response is recorded as local-area reachability, and no other
                    // kind is ever set here.
                    InternetReachability = NetworkReachability.ReachableViaLocalAreaNetwork;
                }
                // Closing the response releases its connection back to the client.
                response.close();

                IsInternetStatusChecked = true;
            }
        });
    }

    /**
     * Blocks the calling thread, with timeout in seconds for each phase. A failure and an empty
     * body both come back as "".
     */
    public static String GetDataFromServerSync(String path, int timeout) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(path)
                    .build();

            Response response = client.newCall(request).execute();
            // The response is closed here because this path returns without reading the body.
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return "";
            }

            // Reading the body to the end closes the response.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
