package com.pelbevex.mylibs.download;

/**
 * How long one try may take and how often a failed download is tried again; each retry multiplies
 * the timeout by the backoff multiplier.
 */
public class DefaultRetryPolicy {
    private int currentTimeout;
    private final int maxRetries;
    private final float backoffMultiplier;
    private int retryCount = 0;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeout = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeout;
    }

    /**
     * Counts a failed try; false once no retry is left.
     */
    boolean retry() {
        // With maxRetries 0, the first failure is final.
        if (retryCount >= maxRetries) {
            return false;
        }
        retryCount++;
        // Each retry scales the timeout. For example, 5000 ms with a multiplier of 1.5 gives 7500
        // ms, then 11250 ms. The cast truncates any fraction.
        currentTimeout = (int) (currentTimeout * backoffMultiplier);
        return true;
    }
}
