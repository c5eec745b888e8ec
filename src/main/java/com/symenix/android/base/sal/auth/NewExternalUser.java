package com.symenix.android.base.sal.auth;

/**
 * Registration of a user through an outside account (auth source 1 = Facebook).
 */
public class NewExternalUser extends NewUser
{
	public String externalId;
	public String externalToken;

	public NewExternalUser(FacebookUser fbUser)
	{
		this.authSrc = 1;
		this.externalId = fbUser.fbId;
		this.externalToken = fbUser.token;
	}

	public String getExternalId()
	{
		return externalId;
	}
}
