/*
 * Stand-in for the points-wall (offer wall) SDK, an ad service that cannot be had here: the
 * callback the SDK answers through.
 */
package com.newqm.pointwall;

public interface QEarnNotifier {
    void getPoints(int points);

    void getPointsFailed(String reason);

    void earnedPoints(int total, int earned);
}
