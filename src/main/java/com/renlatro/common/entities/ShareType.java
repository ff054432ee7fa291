package com.renlatro.common.entities;

/**
 * Whose application is being shared.
 */
public enum ShareType {
    GAMESAPPS4UAPP
}
