// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): a feed ad's dislike callback.
package com.baidu.mobads.sdk.api;

import android.view.View;

public interface IAdDislikeListener {
    void onDislikeClicked(String reason, View view);
}
