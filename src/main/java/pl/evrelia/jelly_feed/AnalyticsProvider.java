/*
 * Collects the string constants used as analytics event categories, actions and screen names, and
 * declares the two calls that record them. A platform class implements it; the Android launcher
 * maps both calls onto one Google Analytics tracker.
 */
package pl.evrelia.jelly_feed;

public interface AnalyticsProvider {

    /**
     * ACTION and STATE are the categories the launcher passes: ACTION for a press that leaves the
     * app, STATE for something that just happened, such as an ad being shown.
     */
    String ACTION = "ACTION";
    String STATE = "STATE";

    /**
     * The remaining values are sent verbatim as action or screen strings, so editing one changes
     * the name under which that event is recorded.
     */
    String BANNER_PRESSED = "BANNER PRESSED";

    String INTERSTITIAL_PRESSED = "INTERSTITIAL PRESSED";
    String INTERSTITIAL_SHOWED = "INTERSTITIAL SHOWED";

    String REWARD_VIDEO_AVAILABLE = "REWARD VIDEO AVAILABLE";
    String REWARD_VIDEO_NOT_AVAILABLE = "REWARD VIDEO NOT AVAILABLE";

    String BUTTON_PLAY = "BUTTON PLAY";
    String BUTTON_RESET = "BUTTON RESET";
    String BUTTON_RESET_CONFIRM = "BUTTON RESET CONFIRM";
    String BUTTON_RESET_CANCEL = "BUTTON RESET CANCEL";
    String BUTTON_INFO = "BUTTON INFO";
    String BUTTON_EXIT = "BUTTON EXIT";
    String BUTTON_SOUND_OFF = "BUTTON SOUND OFF";
    String BUTTON_SOUND_ON = "BUTTON SOUND ON";
    String BUTTON_SHARE = "BUTTON SHARE";

    String LEVEL_PRESSED = "LEVEL PRESSED";
    String LEVEL_LOCKED_PRESSED = "LEVEL LOCKED PRESSED";
    String LEVEL_LOCKED_HARD_PRESSED = "LEVEL LOCKED HARD PRESSED";
    String LEVEL_UNLOCK_CONFIRM = "LEVEL UNLOCK CONFIRM";
    String LEVEL_UNLOCK_CANCEL = "LEVEL UNLOCK CANCEL";
    String LEVEL_SUCCESS = "LEVEL SUCCESS";
    String LEVEL_FAILED_NOT_ENOUGH = "LEVEL FAILED NOT ENOUGH";
    String LEVEL_FAILED_DEATH = "LEVEL_FAILED DEATH";
    String LEVEL_FAILED_BOTH= "LEVEL FAILED BOTH";
    String LEVEL_RESTART = "LEVEL RESTART";
    String LEVEL_UNLOCKED_FROM_REWARD = "LEVEL UNLOCKED FROM REWARD";

    String SCREEN_SELECT_LEVEL = "SELECT_LEVEL";
    String SCREEN_INFO = "INFO";
    String SCREEN_MAIN_MENU = "MAIN MENU";
    String SCREEN_GAME = "GAME";

    String SHARE_POPUP = "SHARE POPUP";
    String SHARE_POPUP_BUTTON_YES = "SHARE POPUP BUTTON YES";
    String SHARE_POPUP_BUTTON_NO = "SHARE POPUP BUTTON NO";

    String PAUSE = "PAUSE";
    String RESUME = "RESUME";

    String STARTED_DRAWING = "STARTED DRAWING";
    String FINISHED_DRAWING = "FINISHED DRAWING";

    String LINK_EVRELIA = "LINK EVRELIA";
    String LINK_JACK = "LINK JACK";
    String LINK_EVO = "LINK EVO";
    String LINK_RATING = "LINK RATING";
    String LINK_EMAIL = "LINK EMAIL";
    String LINK_DL_SOUNDS = "LINK DL-SOUNDS";
    String LINK_SOUND_BIBLE = "LINK SOUND BIBLE";

    /**
     * Sets the current screen name and records one view of it.
     */
    void  setScreenName(String name);

    /**
     * The launcher passes null for label and -1 for value when it has nothing to report.
     */
    void sendEvent(String category, String action, String label, long value);
}
