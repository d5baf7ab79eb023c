/*
 * Four values in screen order; ordinal() gives 0 for first through 3 for fourth.
 */
package com.ralvitix.live.apps;

/**
 * Which multi-view screen has the focus.
 */
public enum FocusStatus {
    first, second, third, fourth
}
