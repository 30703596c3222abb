/*
 * Activity that starts the libGDX game and hands it anonymous implementations of each platform
 * interface it needs: version lookup, text sharing, email, store links, URLs, analytics and ads.
 * Analytics goes through one lazily built Google Analytics tracker, reached from every callback
 * through sendEvent. The interstitial and rewarded video ads are first loaded in onCreate. Their
 * listeners then keep them ready by loading a fresh ad after each close and by retrying two
 * seconds after a failed load through handler. Ad requests from the game are posted to the UI
 * thread before either ad object is touched.
 */
package pl.evrelia.jelly_feed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class AndroidLauncher extends AndroidApplication {

    /**
     * Static, so one tracker is shared by all instances of this activity; getDefaultTracker builds
     * it on first use.
     */
    private static Tracker mTracker;
    private static GoogleAnalytics sAnalytics;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Created while the activity is constructed on the main thread, so the delayed retries posted
     * through it run on that thread.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Immersive flags go onto the window first; the config below also asks libGDX for
        // immersive mode.
        hideSystemUi();

        super.onCreate(savedInstanceState);

        // Must be set before getDefaultTracker is first called, and every event path goes through
        // that method.
        sAnalytics = GoogleAnalytics.getInstance(this);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                System.out.println("onAdFailedToLoad");

                // Waiting 2000 ms before retrying keeps a failing request from repeating in a
                // tight loop.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }, 2000);
            }

            @Override
            public void onAdOpened() {
                System.out.println("onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                System.out.println("onAdLeftApplication");
                // A press on the interstitial leaves the app; it is recorded as an ACTION event.
                sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.INTERSTITIAL_PRESSED, null, -1);
            }

            @Override
            public void onAdClosed() {
                System.out.println("onAdClosed");
                // A shown interstitial can't be shown again, so the next one is requested as soon
                // as this one closes.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // First request; from here on the listener keeps one ad either loading or loaded.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.hideStatusBar = true;
        config.useImmersiveMode = true;
        Saver saver = new Saver(this);
        initialize(new JellyFeedGame(saver, new VersionProvider() {
            @Override
            public String getVersion() {
                // Returned if the package lookup below throws.
                String ver = "unkown";

                try {
                    // For example, versionName 1.2 yields "Android 1.2".
                    ver = "Android " + getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception ignored) {
                }

                return ver;
            }
        }, new ShareProvider() {

            @Override
            public void share(String content) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                sendIntent.setType("text/plain");
                // Always opens the system chooser with a localized title, even when only one app
                // could take the text.
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
            }

        }, new SendEmailInterface() {

            @Override
            public void sendEmail(String email, String subject, String content) {
                // getEmailIntent returns either a mailto intent or a chooser fallback, depending
                // on which apps are installed.
                Intent sendIntent = getEmailIntent(email, subject, content);
                startActivity(sendIntent);
            }

        }, new RatingProvider() {

            @Override
            public void openPlayStore(String address) {
                openPlayStore_(address);
            }

        }, new BrowserProvider() {

            @Override
            public void openURL(String url) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }

        }, new AnalyticsProvider() {
            @Override
            public void setScreenName(String name) {
                // A screen name set on the tracker also applies to later hits it sends, such as
                // events.
                Tracker t = getDefaultTracker();
                // Set screen name.
                t.setScreenName(name);
                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void sendEvent(String category, String action, String label, long value) {
                // Qualified with AndroidLauncher.this because an unqualified call would resolve to
                // this same method and recurse forever.
                AndroidLauncher.this.sendEvent(category, action, label, value);
            }

        }, new AddsProvider() {
            @Override
            public void showInterstitialIfLoaded() {

                // The ad object is used only on the UI thread, so the check and show are posted
                // there whatever thread the game calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            // Logged only when an ad was actually shown. If none is loaded,
                            // nothing is requested here, because the listener already reloads
                            // after a close or a failure.
                            sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.INTERSTITIAL_SHOWED, null, -1);
                        } else {
                            System.out.println("The interstitial wasn't loaded yet.");
                        }
                    }
                });

            }

            @Override
            public void showRewardVideoAd(final RewardAdListener rewardAdListener) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        System.out.println("showRewardVideoAd " + rewardedVideoAd.isLoaded());

                        if (rewardedVideoAd.isLoaded()) {
                            sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.REWARD_VIDEO_AVAILABLE, null, -1);

                            // Replacing the listener on each show binds the reward to this call's
                            // rewardAdListener. The startup listener set below is discarded after
                            // the first show.
                            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                @Override
                                public void onRewardedVideoAdLoaded() {
                                }

                                @Override
                                public void onRewardedVideoAdOpened() {
                                }

                                @Override
                                public void onRewardedVideoStarted() {
                                }

                                @Override
                                public void onRewardedVideoAdClosed() {
                                    // A shown video is used up, so the next request needs a new one.
                                    rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                                }

                                @Override
                                public void onRewarded(RewardItem rewardItem) {
                                    // This is the only path to onReward; closing the video without
                                    // a reward calls neither onReward nor onError.
                                    rewardAdListener.onReward();
                                }

                                @Override
                                public void onRewardedVideoAdLeftApplication() {
                                }

                                @Override
                                public void onRewardedVideoAdFailedToLoad(int i) {

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                                        }
                                    }, 2000);

                                }
                            });

                            rewardedVideoAd.show();
                        } else {
                            // With no loaded video the caller gets onError at once, and no load is
                            // started here.
                            rewardAdListener.onError();
                        }
                    }
                });

            }
        }), config);


        // Assigned only after initialize; the AddsProvider reads this field inside its posted
        // runnables, so it must be set before the game first asks for a video.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
        // This startup listener only retries failed loads, handles no reward, and is replaced on
        // the first show.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                    }
                }, 2000);

            }
        });


    }

    private void sendEvent(String category, String action, String label, long value) {
        // Build and send an Event.
        getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }


    /**
     * synchronized so callbacks on different threads can't build two trackers. sAnalytics must
     * already be set.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = sAnalytics.newTracker(R.xml.global_tracker);
            // Turned on once, when the tracker is created.
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    private void openPlayStore_(String packageName) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The market: scheme targets the store app. If no activity handles it, the https page is
        // tried, and if that also fails a toast is shown.
        i.setData(Uri.parse("market://details?id=" + packageName));
        if (!myStartActivity(i)) {
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!myStartActivity(i)) {
                Toast.makeText(this, R.string.could_not_open_android_market_app, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Turns a missing handler into false so callers can fall back instead of crashing.
     */
    private boolean myStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private Intent getEmailIntent(String email, String subject, String content) {

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // Each part is encoded, so a subject like A&B becomes A%26B and can't split the query
        // string.
        String uriText = "mailto:" + Uri.encode(email) +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(content);
        Uri uri = Uri.parse(uriText);

        sendIntent.setData(uri);

        // If no app answers the mailto intent, this falls back to ACTION_SEND with the same
        // fields, wrapped in a chooser with an empty title.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
        if (resInfos.isEmpty()) {
            sendIntent = new Intent(Intent.ACTION_SEND);

            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);

            sendIntent = Intent.createChooser(sendIntent, "");
        }

        return sendIntent;
    }

    private void hideSystemUi() {
        // Guarded by API level; on older versions the window keeps its default system UI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

}
