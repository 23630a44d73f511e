/*
 * Callback receiving a GoProQueryResult, either cached or freshly queried from billing.
 */
package com.norberex.Common.gopro;

public interface IVersionDetailsQueryResultListener {
    public void OnGoProDetailsAvailable(GoProQueryResult result);
}
