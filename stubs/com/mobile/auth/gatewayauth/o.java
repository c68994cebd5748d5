/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's obfuscated token listener
 * com.mobile.auth.gatewayauth.o (TokenResultListener: a = onTokenSuccess, b = onTokenFailed),
 * which no package registry serves.
 */
package com.mobile.auth.gatewayauth;

public interface o {

    void a(String result);

    void b(String result);
}
