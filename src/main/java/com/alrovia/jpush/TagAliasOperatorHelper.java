package com.alrovia.jpush;

import android.util.SparseArray;

/**
 * 记下正在进行的推送别名设置: 序号(setAlias时给推送SDK的sequence) -> 别名, 供推送SDK回报结果时对照。
 */
public class TagAliasOperatorHelper {
    private static TagAliasOperatorHelper sInstance;
    private final SparseArray<String> mPending = new SparseArray<String>();

    private TagAliasOperatorHelper() {
    }

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TagAliasOperatorHelper();
        }
        return sInstance;
    }

    public synchronized void put(int sequence, String alias) {
        mPending.put(sequence, alias);
    }
}
