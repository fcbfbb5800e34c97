package io.branch.referral;

/**
 * Stand-in for Branch's error type (the deep-link server is not here; no session fails).
 */
public class BranchError {
}
