/*
 * Stand-in for that push SDK's token result (not served by any registry): the token is made on this
 * machine.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
