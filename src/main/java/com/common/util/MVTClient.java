/*
 * Contract for an experiment client: lookup by int id, loading the experiment set, receiving
 * Features.
 */
package com.common.util;

import android.content.Context;
import android.util.SparseArray;

import com.common.model.data.Experiment;

public interface MVTClient {
    Experiment getExperiment(int id);
    void setExperimentList(SparseArray<Experiment> list);
    void setFeatures(Features features, Context context);
}
