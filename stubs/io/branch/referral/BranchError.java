/*
 * Stand-in for the Branch SDK (service can't be reached here): keeps what the app hands it in memory
 * so a run or test can read it back. An error of a Branch call.
 */
package io.branch.referral;

public class BranchError {
    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
