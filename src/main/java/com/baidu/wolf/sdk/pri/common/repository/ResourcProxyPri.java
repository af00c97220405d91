/*
 * Resolves resource ids by name and type in the context's package; an unknown name gives 0.
 */
package com.baidu.wolf.sdk.pri.common.repository;

import android.content.Context;

/**
 * Looks resources up by name in the host's package.
 */
public class ResourcProxyPri {

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
