/*
 * Immutable bundle of one login's inputs: account and password, the LoginType, a verification
 * code, twofaSource, the LoginSource and two flags. The constructor sets every field once, and
 * callers read them through public final fields.
 */
package com.cyvalio.sdk.core.request;

import com.cyvalio.sdk.core.type.LoginSource;
import com.cyvalio.sdk.core.type.LoginType;

/** What the user signs in with; LoginService sends it to /login. */
public class LoginRequest {
    public final String account;
    public final String password;
    public final LoginType type;
    public final String vCode;
    public final String twofaSource;
    public final LoginSource source;
    public final boolean autoLogin;
    public final boolean verified;

    public LoginRequest(String account, String password, LoginType type, String vCode, String twofaSource,
                        LoginSource source, boolean autoLogin, boolean verified) {
        this.account = account;
        this.password = password;
        this.type = type;
        this.vCode = vCode;
        this.twofaSource = twofaSource;
        this.source = source;
        this.autoLogin = autoLogin;
        this.verified = verified;
    }
}
