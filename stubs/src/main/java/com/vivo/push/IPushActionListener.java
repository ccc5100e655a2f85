// Stand-in for vivo's push client SDK, which no registry here serves: only what the plugin calls.
package com.vivo.push;

public interface IPushActionListener {

    /**
     * 0 when the action succeeded, another code when it failed.
     */
    void onStateChanged(int state);
}
