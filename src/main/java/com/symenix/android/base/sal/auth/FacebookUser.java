package com.symenix.android.base.sal.auth;

/**
 * A Facebook account: its user id and access token.
 */
public class FacebookUser
{
	public String fbId;
	public String token;

	public FacebookUser(String fbId, String token)
	{
		this.fbId = fbId;
		this.token = token;
	}
}
