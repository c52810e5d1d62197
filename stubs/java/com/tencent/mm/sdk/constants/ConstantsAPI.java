// Stand-in for com.tencent.mm.sdk.constants.ConstantsAPI, written from this app's calls; not the real SDK.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    // 请求、回应的类型（getType）
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
