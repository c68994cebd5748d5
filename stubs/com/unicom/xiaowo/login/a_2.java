/*
 * Stand-in for the closed China Unicom (xiaowo) login SDK's obfuscated login helper
 * com.unicom.xiaowo.login.a (named a_2 by the project), which no package registry serves. The
 * project only names the type.
 */
package com.unicom.xiaowo.login;

public class a_2 {
}
