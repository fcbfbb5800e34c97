package io.branch.referral;

/**
 * Stand-in for Branch's error type (the deep-link server is not here).
 */
public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
