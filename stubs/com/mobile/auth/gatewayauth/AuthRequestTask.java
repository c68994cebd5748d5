/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.AuthRequestTask,
 * which no package registry serves. The partial copy only names the type.
 */
package com.mobile.auth.gatewayauth;

public class AuthRequestTask {
}
