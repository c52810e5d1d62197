// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq, written from this app's calls; not the real SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
