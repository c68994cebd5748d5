/*
 * Stand-in for the closed China Unicom (xiaowo) login SDK's obfuscated result listener
 * com.unicom.xiaowo.login.b (named b_2 by the project), which no package registry serves. The
 * project only names the type.
 */
package com.unicom.xiaowo.login;

public interface b_2 {
}
