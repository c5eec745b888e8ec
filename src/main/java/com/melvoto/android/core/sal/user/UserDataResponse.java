package com.melvoto.android.core.sal.user;

import com.melvoto.android.core.sal.ServiceResponse;

import java.util.List;

/**
 * The item ids of one kind of user data, as kept by the server.
 */
public class UserDataResponse extends ServiceResponse {
    public List<Integer> data;
}
