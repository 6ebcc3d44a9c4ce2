/*
 * Stores a script result in the window's one-slot array and wakes every thread waiting on that
 * array's monitor.
 */
package com.kd.bridge;

class ScriptResultBridge {

    final KDNativeWebWindow window;

    ScriptResultBridge(KDNativeWebWindow window) {
        this.window = window;
    }

    public void onScriptResult(String result) {
        synchronized (window.m_ScriptResult) {
            window.m_ScriptResult[0] = result;
            window.m_ScriptResult.notifyAll();
        }
    }

}
