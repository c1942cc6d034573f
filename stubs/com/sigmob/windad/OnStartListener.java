// Stand-in for the Sigmob ad SDK (com.sigmob.windad): the start callback.
package com.sigmob.windad;

public interface OnStartListener {
    void onStartSuccess();

    void onStartFail(String error);
}
