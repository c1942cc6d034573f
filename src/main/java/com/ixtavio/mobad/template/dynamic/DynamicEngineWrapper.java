/*
 * Engine adapter: constructing it initialises the shared DynamicEngine with the context and then
 * creates a SurfacePlayer wired to the given listener. getPlayer returns that same player on every
 * call. Each new wrapper calls init again and makes its own player.
 */
package com.ixtavio.mobad.template.dynamic;

import android.content.Context;

import com.ixtavio.mob.template.dynamic.engine.DynamicEngine;
import com.ixtavio.mob.template.dynamic.engine.media.SurfacePlayer;
import com.ixtavio.mob.template.dynamic.engine.player.PlayerListener;
import com.ixtavio.mob.template.dynamic.engine.player.VideoPlayer;
import com.ixtavio.mob.template.dynamic.sdk.TemplateEngine;
import com.ixtavio.mobad.core.config.SplashConfig;

// Lends the dynamic engine the ad's context and a player that reports to the template
public class DynamicEngineWrapper implements TemplateEngine {
    private final SurfacePlayer player;

    public DynamicEngineWrapper(Context context, PlayerListener listener, SplashConfig splashConfig) {
        DynamicEngine.getInstance().init(context);
        this.player = new SurfacePlayer(context);
        this.player.setListener(listener);
    }

    @Override
    public VideoPlayer getPlayer() {
        return player;
    }
}
