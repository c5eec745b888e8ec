package com.symenix.android.base.sal.auth;

/**
 * Credentials of a login: the auth source (65536 = email, 1 = Facebook), the email (or external id)
 * and the password (or external token).
 */
public class LoginInfo
{
	public int authSource;
	public String email;
	public String password;
}
