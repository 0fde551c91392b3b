// Stand-in for the FPlay visualizer plug-in API: holds only the service observer callbacks.
package br.com.carlosrafaelgn.fplay.plugin;

public interface VisualizerService {
    interface Observer {
        void onFailure();

        void onFinalCleanup();
    }
}
