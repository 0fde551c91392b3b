/*
 * Two playback states: paused or playing.
 */
package com.pelnotra.sneha.utils;

public enum PlaybackState {
    PAUSED,
    PLAYING
}
