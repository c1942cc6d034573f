package com.ixtavio.mob.template.dynamic.sdk;

import com.ixtavio.mob.template.dynamic.engine.player.VideoPlayer;

// What the host lends the templates: the player of the ad's video
public interface TemplateEngine {
    /**
     * Called once for each video node, as that node's view is built.
     */
    VideoPlayer getPlayer();
}
