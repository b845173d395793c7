/*
 * Stand-in for Reservoir's put callback (com.anupcowkur:reservoir, not served by any registry here).
 */
package com.anupcowkur.reservoir;

public interface ReservoirPutCallback {

    void onSuccess();

    void onFailure(Exception e);
}
