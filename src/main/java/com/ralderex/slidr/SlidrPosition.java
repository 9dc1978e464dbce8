/*
 * Lists four edges, left, right, top and bottom, as enum constants.
 */
package com.ralderex.slidr;

public enum SlidrPosition {
    LEFT, RIGHT, TOP, BOTTOM
};
