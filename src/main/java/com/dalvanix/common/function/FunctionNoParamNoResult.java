package com.dalvanix.common.function;

/**
 * A named action without parameter and result, registered in FunctionManager under its name.
 */
public abstract class FunctionNoParamNoResult {

    final String mFunctionName;

    public FunctionNoParamNoResult(String functionName) {
        mFunctionName = functionName;
    }

    public abstract void function();
}
