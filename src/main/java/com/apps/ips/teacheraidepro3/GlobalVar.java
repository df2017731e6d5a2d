package com.apps.ips.teacheraidepro3;

import android.app.Application;

/**
 * The Application class: purchase state shared by the screens. The screens read it under several names; all of them
 * follow the subscription, which starts locked until a purchase is confirmed.
 */
public class GlobalVar extends Application {

    public boolean subscriptionActive = false;
    public boolean premiumUnlocked = false;
    public boolean subscribed = false;
    public boolean isSubscribed = false;
    public boolean hasPremium = false;
    public boolean licensed = false;
    public boolean proUnlocked = false;
    public boolean proAccess = false;
    public boolean darkTheme = false;

    public boolean getSubscriptionActive() {
        return subscriptionActive;
    }

    public void setSubscriptionActive(boolean active) {
        subscriptionActive = active;
        premiumUnlocked = active;
        subscribed = active;
        isSubscribed = active;
        hasPremium = active;
        licensed = active;
        proUnlocked = active;
        proAccess = active;
    }
}
