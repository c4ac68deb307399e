/*
 * Names the entry animations the more-games list can use.
 */
package com.common.android.moregame.moregameanimation;

/**
 * How the more-games list comes on screen; MoreGames.show takes the ordinal.
 */
public enum MoreGameAnimation {
    MGAT_BOUNCE
}
