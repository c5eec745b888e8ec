package com.melvoto.android.core.sal.listenLive;

/**
 * The game whose audio stream is running: whether it plays, the game id and the stream URL.
 * Kept by CoreApplication and shared by the listen-live screen, the scoreboard and the service.
 */
public class ListenLiveBroadcastData {

    private boolean mCurrentGameStatus;
    private String mRuuningGameId;
    private String mRunningStreamingURL;

    public boolean isCurrentGameStatus() {
        return mCurrentGameStatus;
    }

    public void setCurrentGameStatus(boolean currentGameStatus) {
        mCurrentGameStatus = currentGameStatus;
    }

    public String getRuuningGameId() {
        return mRuuningGameId;
    }

    public void setRuuningGameId(String ruuningGameId) {
        mRuuningGameId = ruuningGameId;
    }

    public String getRunningStreamingURL() {
        return mRunningStreamingURL;
    }

    public void setRunningStreamingURL(String runningStreamingURL) {
        mRunningStreamingURL = runningStreamingURL;
    }
}
