// Stand-in for the QQ sign-in SDK (not served by any registry here): only the members the app
// calls. The QQ account is per install (see Tencent); no QQ app or server is involved.
package com.tencent.tauth;

/** Hears the result of a login or a user info request. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
