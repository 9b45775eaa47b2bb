/*
 * Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.ui.PlayerView (com.google.android.exoplayer:exoplayer-ui is
 * not served): a FrameLayout that holds the player it is bound to (getPlayer/setPlayer); it draws nothing.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
