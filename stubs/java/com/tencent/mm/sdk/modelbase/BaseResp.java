// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp, written from this app's calls; not the real SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public abstract int getType();
}
