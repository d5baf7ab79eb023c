/*
 * Values run first to fourth, so ordinal() plus one is the screen count.
 */
package com.ralvitix.live.apps;

/**
 * How many screens the multi-view shows.
 */
public enum ScreenNum {
    first, second, third, fourth
}
