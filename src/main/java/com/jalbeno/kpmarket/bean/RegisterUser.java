/*
 * Holds the user returned after login or registration: id, account name, nickname, session token
 * and a pay-password flag.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

/**
 * 描述：登录/注册返回的用户信息<p>
 */
public class RegisterUser implements Serializable {
    public int id;
    public String username;
    public String nickname;
    /**
     * The session token, public like the other fields and also read through getToken.
     */
    public String token;
    /**
     * An int flag rather than a boolean, so it holds whatever number the source sends.
     */
    public int hasPayPassword;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "RegisterUser{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", token='" + token + '\'' +
                ", hasPayPassword=" + hasPayPassword +
                '}';
    }
}
