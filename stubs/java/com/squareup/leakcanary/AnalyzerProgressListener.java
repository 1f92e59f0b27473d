// Stand-in for the part of LeakCanary's heap analyzer (leakcanary-analyzer, not served) that LeakCanary.install
// needs to start; no heap analysis is rebuilt.
package com.squareup.leakcanary;

/**
 * Hears the steps of a heap analysis as it moves through them.
 */
public interface AnalyzerProgressListener {

    enum Step {
        READING_HEAP_DUMP,
        FINDING_LEAKING_REFERENCE,
        COMPUTING_PATHS,
        COMPUTING_RETAINED_SIZE,
        BUILDING_LEAK_TRACE
    }

    void onProgressUpdate(Step step);
}
