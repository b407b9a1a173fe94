// Stand-in for RevMob's ads listener: the callbacks the screens override.
package com.revmob;

public interface RevMobAdsListener {
    void onRevMobEulaWasRejected();

    void onRevMobEulaWasAcceptedAndDismissed();

    void onRevMobEulaIsShown();

    void onRevMobAdReceived();

    void onRevMobAdNotReceived(String message);

    void onRevMobAdDisplayed();

    void onRevMobAdDismiss();

    void onRevMobAdClicked();

    void onRevMobSessionIsStarted();

    void onRevMobSessionNotStarted(String message);
}
