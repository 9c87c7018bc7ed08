package com.zalrolio.darcclubemployee;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Posts a form in the background and reports to its APICallbacks on the main thread: taskStart
 * before the request, taskEnd with the request's name and the response body after it.
 */
public class APIService {

    private final APICallbacks apiCallbacks;

    /**
     * The context is not kept.
     */
    public APIService(APICallbacks apiCallbacks, Context context) {
        this.apiCallbacks = apiCallbacks;
    }

    /**
     * taskStart runs on the calling thread before the request begins. taskEnd gets apiName, so one
     * callbacks object can tell several calls apart.
     */
    public void callAPI(final HashMap<String, String> params, final String url, final String apiName) {
        apiCallbacks.taskStart();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return new HttpHandler().sendPostRequest(url, params);
            }

            @Override
            protected void onPostExecute(String response) {
                // onPostExecute runs on the main thread, so the callbacks may touch views. A
                // failed request arrives here as "".
                apiCallbacks.taskEnd(apiName, response);
            }
        }.execute();
    }
}
