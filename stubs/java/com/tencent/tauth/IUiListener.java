// Stand-in for the Tencent QQ SDK's IUiListener: the answer to a login, user-info or share call.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
