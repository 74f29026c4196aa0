package cn.m4399.operate.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.User;

/**
 * The logged-in account, filled from the platform's login answer. The platform's {@code result}
 * object carries: uid, suid, username, nick, state, access_token, activated (bool),
 * bind_phone (int), phone, id_checked (bool), vip_state (int), client_qq, account_type
 * and optionally avatar. {@link #toJson()} writes the same keys for the account cache.
 */
public class AccountInfo {

    private String uid = "";
    private String suid = "";
    private String username = "";
    private String nick = "";
    private String state = "";
    private String accessToken = "";
    private boolean activated;
    private int phoneBound;
    private String phone = "";
    private boolean idChecked;
    private int vipState;
    private String clientQq = "";
    private String accountType = "";
    private String avatarUrl = "";
    private int stopPop;
    private boolean qqServiceVisited;

    /**
     * Fills this account from the platform's result object and returns it. The account type is
     * the one given, or the result's own when none is given.
     */
    public AccountInfo parseAccount(JSONObject result, String accountType) {
        String newUid = result.optString("uid");
        if (!newUid.equals(uid)) {
            qqServiceVisited = false;
        }
        uid = newUid;
        suid = result.optString("suid");
        username = result.optString("username");
        nick = result.optString("nick");
        state = result.optString("state");
        accessToken = result.optString("access_token");
        activated = result.optBoolean("activated");
        phoneBound = result.optInt("bind_phone");
        phone = result.optString("phone");
        idChecked = result.optBoolean("id_checked");
        vipState = result.optInt("vip_state");
        clientQq = result.optString("client_qq");
        avatarUrl = result.optString("avatar");
        this.accountType = accountType != null && accountType.length() > 0
                ? accountType : result.optString("account_type");
        return this;
    }

    /** Same as {@link #parseAccount(JSONObject, String)}. */
    public AccountInfo updateFrom(JSONObject result, String accountType) {
        return parseAccount(result, accountType);
    }

    /** Empties the account (logged out). */
    public void clear() {
        parseAccount(new JSONObject(), "");
    }

    /** The account as the platform's keys, for the account cache. */
    public JSONObject toJson() {
        try {
            return new JSONObject()
                    .put("uid", uid)
                    .put("suid", suid)
                    .put("username", username)
                    .put("nick", nick)
                    .put("state", state)
                    .put("access_token", accessToken)
                    .put("activated", activated)
                    .put("bind_phone", phoneBound)
                    .put("phone", phone)
                    .put("id_checked", idChecked)
                    .put("vip_state", vipState)
                    .put("client_qq", clientQq)
                    .put("account_type", accountType)
                    .put("avatar", avatarUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An account read back from {@link #toJson()}. */
    public static AccountInfo fromJson(JSONObject json) {
        return new AccountInfo().parseAccount(json, null);
    }

    /** The account as the game sees it. */
    public User getUserInfo() {
        return new User(uid, suid, username, nick, state, activated, phoneBound, idChecked, phone,
                vipState);
    }

    public String getUid() {
        return uid;
    }

    public String getSuid() {
        return suid;
    }

    public String getName() {
        return username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public String getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isActivated() {
        return activated;
    }

    public int getPhoneBound() {
        return phoneBound;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isIdChecked() {
        return idChecked;
    }

    public int getVipState() {
        return vipState;
    }

    public String getClientQq() {
        return clientQq;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** Kept when the platform has turned the VIP pop-up off for this account. */
    public void setStopPop(int stopPop) {
        this.stopPop = stopPop;
    }

    public boolean isQqServiceVisited() {
        return qqServiceVisited;
    }

    public void setQqServiceVisited(boolean visited) {
        qqServiceVisited = visited;
    }
}
