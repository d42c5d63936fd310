/*
 * Stand-in for the points-wall (offer wall) SDK, an ad service that cannot be had here. No
 * offers are shown and no points can be earned: every account stands at 0 points (unpaid), and
 * nothing here raises them.
 */
package com.newqm.pointwall;

import android.content.Context;

public class QSdkManager {
    private static final QSdkManager instance = new QSdkManager();
    private int points;

    private QSdkManager() {
    }

    public static void init(Context context, String appId, String appSecret) {
    }

    public static QSdkManager getsdkInstance(Context context) {
        return instance;
    }

    public static QSdkManager getsdkInstance() {
        return instance;
    }

    public void initOfferAd(Context context) {
    }

    public void showpoints(QEarnNotifier notifier) {
        notifier.getPoints(points);
    }

    public void spendPoints(QEarnNotifier notifier, int amount) {
        if (amount > points) {
            notifier.getPointsFailed("积分不足");
        } else {
            points -= amount;
            notifier.getPoints(points);
        }
    }

    /** There is no offer wall to show; the notifier hears the points as they stand. */
    public void showOffers(QEarnNotifier notifier) {
        notifier.getPoints(points);
    }
}
