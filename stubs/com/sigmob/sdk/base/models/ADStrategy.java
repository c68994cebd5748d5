/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.sdk.base.models.ADStrategy, one ad network a
 * placement may be filled from ("sigmob" maps to SigmobAdapter), with its options.
 */
package com.sigmob.sdk.base.models;

import java.util.Map;

public class ADStrategy {

    private final String mName;
    private final Map<String, Object> mOptions;

    public ADStrategy(String name, Map<String, Object> options) {
        mName = name;
        mOptions = options;
    }

    public String getName() {
        return mName;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    @Override
    public String toString() {
        return "ADStrategy{name='" + mName + "'}";
    }
}
