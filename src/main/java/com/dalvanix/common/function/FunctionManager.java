package com.dalvanix.common.function;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the action registered under a name. A later registration under the same name replaces the
 * earlier one; an unknown name does nothing.
 */
public class FunctionManager {

    private static FunctionManager sInstance;
    private final Map<String, FunctionNoParamNoResult> mFunctions = new HashMap<>();

    public static synchronized FunctionManager getInstance() {
        if (sInstance == null) {
            sInstance = new FunctionManager();
        }
        return sInstance;
    }

    public void addFunction(FunctionNoParamNoResult function) {
        mFunctions.put(function.mFunctionName, function);
    }

    public void invokeFunction(String functionName) {
        FunctionNoParamNoResult function = mFunctions.get(functionName);
        if (function != null) {
            function.function();
        }
    }
}
