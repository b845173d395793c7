/*
 * Stand-in for Reservoir's get callback (com.anupcowkur:reservoir, not served by any registry here).
 */
package com.anupcowkur.reservoir;

public interface ReservoirGetCallback<T> {

    void onSuccess(T object);

    void onFailure(Exception e);
}
