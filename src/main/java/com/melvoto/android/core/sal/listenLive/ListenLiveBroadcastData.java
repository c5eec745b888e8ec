package com.melvoto.android.core.sal.listenLive;

/**
 * The game whose audio stream is running: whether it plays, the game id and the stream URL.
 * Kept by CoreApplication and shared by the listen-live screen, the scoreboard and the service.
 */
public class ListenLiveBroadcastData {

    private boolean mCurrentGameStatus;
    private String mRunningGameId;
    private String mRunningStreamingURL;

    public boolean isCurrentGameStatus() {
        return mCurrentGameStatus;
    }

    public void setCurrentGameStatus(boolean currentGameStatus) {
        mCurrentGameStatus = currentGameStatus;
    }

    public String getRunningGameId() {
        return mRunningGameId;
    }

    public void setRunningGameId(String runningGameId) {
        mRunningGameId = runningGameId;
    }

    public String getRunningStreamingURL() {
        return mRunningStreamingURL;
    }

    public void setRunningStreamingURL(String runningStreamingURL) {
        mRunningStreamingURL = runningStreamingURL;
    }
}
