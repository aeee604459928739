package com.vk.api.users;

import android.text.TextUtils;

import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.data.Friends;
import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** users.get: the profiles of those users, in their order. */
public class UsersGet extends ApiRequest<List<UserProfile>> {
    public UsersGet(int[] ids, String[] fields) {
        super("users.get");
        List<String> uids = new ArrayList<>();
        for (int id : ids) uids.add(String.valueOf(id));
        param("user_ids", TextUtils.join(",", uids)).param("fields", TextUtils.join(",", fields));
    }

    @Override
    protected List<UserProfile> parse(JSONObject root) throws Exception {
        return Friends.profiles(root.getJSONArray("response"));
    }
}
