package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;

/**
 * The game: holds the platform services AndroidLauncher hands in and switches between the
 * screens. Each new screen takes over the particles of the one it replaces.
 */
public class JellyFeedGame extends Game {

    private final SaverInterface saver;
    private final VersionProvider versionProvider;
    private final ShareProvider shareProvider;
    private final SendEmailInterface sendEmailInterface;
    private final RatingProvider ratingProvider;
    private final BrowserProvider browserProvider;
    private final AnalyticsProvider analyticsProvider;
    private final AddsProvider addsProvider;
    /**
     * The screen asked for while this frame is rendered. Screens ask for a switch on every step
     * after their outro ends, so only the first request counts.
     */
    private Screen nextScreen;

    public JellyFeedGame(SaverInterface saver, VersionProvider versionProvider, ShareProvider shareProvider, SendEmailInterface sendEmailInterface, RatingProvider ratingProvider, BrowserProvider browserProvider, AnalyticsProvider analyticsProvider, AddsProvider addsProvider) {
        this.saver = saver;
        this.versionProvider = versionProvider;
        this.shareProvider = shareProvider;
        this.sendEmailInterface = sendEmailInterface;
        this.ratingProvider = ratingProvider;
        this.browserProvider = browserProvider;
        this.analyticsProvider = analyticsProvider;
        this.addsProvider = addsProvider;
    }

    @Override
    public void create() {
        // A level never written counts as locked, and nothing else unlocks the first one.
        Settings.getInstance().setLevelLocked(0, false);
        setScreen(new JellyMenuScreen(this, null));
    }

    /**
     * Once the old screen has drawn its last frame it is hidden and disposed, before the new one
     * shows: dispose stops the shared track, which the new screen's show() then starts.
     */
    @Override
    public void render() {
        super.render();
        if (nextScreen != null) {
            Screen next = nextScreen;
            nextScreen = null;
            screen.hide();
            screen.dispose();
            screen = null;
            setScreen(next);
        }
    }

    public void switchToMenu() {
        if (nextScreen == null) nextScreen = new JellyMenuScreen(this, (BaseJellyScreen) screen);
    }

    public void switchToSelectLevel() {
        if (nextScreen == null) nextScreen = new JellySelectLevelScreen(this, saver, (BaseJellyScreen) screen);
    }

    public void switchToGame() {
        if (nextScreen == null) nextScreen = new JellyScreen(this, saver, (BaseJellyScreen) screen);
    }

    public void switchToInfo(boolean finished) {
        if (nextScreen == null) nextScreen = new JellyInfoScreen(this, saver, (BaseJellyScreen) screen, finished);
    }

    public void setScreenName(String name) {
        analyticsProvider.setScreenName(name);
    }

    public void sendEvent(String category, String action) {
        analyticsProvider.sendEvent(category, action, null, -1);
    }

    public void sendEvent(String category, String action, long value) {
        analyticsProvider.sendEvent(category, action, null, value);
    }

    public void share(String content) {
        shareProvider.share(content);
    }

    public void sendEmail(String email, String subject, String content) {
        sendEmailInterface.sendEmail(email, subject, content);
    }

    public void openURL(String url) {
        browserProvider.openURL(url);
    }

    public void openPlayStore(String packageName) {
        ratingProvider.openPlayStore(packageName);
    }

    public void openRating() {
        ratingProvider.openPlayStore("pl.evrelia.jelly_feed");
    }

    public String getVersion() {
        return versionProvider.getVersion();
    }

    public void showInterstitialIfLoaded() {
        addsProvider.showInterstitialIfLoaded();
    }

    public void showRewardVideoAd(RewardAdListener rewardAdListener) {
        addsProvider.showRewardVideoAd(rewardAdListener);
    }
}
