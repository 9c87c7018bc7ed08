/*
 * Listener pair reporting when a request starts and when it ends with its output.
 */
package com.zalrolio.darcclubemployee;

public interface APICallbacks {

    void taskStart();

    void taskEnd(String apiName, String status);
}
