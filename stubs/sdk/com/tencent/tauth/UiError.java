// Stand-in for the QQ sign-in SDK (not served by any registry here): only the members the app
// calls. The QQ account is per install (see Tencent); no QQ app or server is involved.
package com.tencent.tauth;

/** Why a request failed. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
