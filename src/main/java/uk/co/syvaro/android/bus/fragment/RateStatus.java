/*
 * Rating prompt states, stored by name under rate_status, so renaming a constant breaks saved
 * values.
 */
package uk.co.syvaro.android.bus.fragment;

enum RateStatus {
    NOT_YET,
    SHOWN,
    NEVER_SHOW_AGAIN,
    RATE_LATER,
    RATED
}
