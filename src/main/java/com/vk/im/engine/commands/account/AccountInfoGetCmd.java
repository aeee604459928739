/*
 * Returns the account info stored in the local database; with NETWORK it first fetches the profile
 * and stores it. Both paths read the answer back from storage, so a CACHE call with nothing stored
 * gives null.
 */
package com.vk.im.engine.commands.account;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.account.AccountInfo;

import org.json.JSONObject;

/** The signed-in account's info from the cache (null if none), or from the API, then stored (and cached). */
public class AccountInfoGetCmd extends ImCmd<AccountInfo> {
    private final Source source;

    public AccountInfoGetCmd(Source source) {
        this.source = source;
    }

    @Override
    public AccountInfo execute(ImEnvironment env) throws Exception {
        if (source == Source.NETWORK) {
            JSONObject o = new ApiRequest<JSONObject>("account.getProfileInfo").execSync();
            // The name is first and last name joined by one space, e.g. first_name "A" and
            // last_name "B" give "A B".
            env.storage().getAccountInfoStorage().put(new AccountInfo(o.getInt("id"), o.getString("first_name") + " " + o.getString("last_name")));
        }
        return env.storage().getAccountInfoStorage().get();
    }
}
