/*
 * Stand-in for the closed China Telecom gateway login SDK's obfuscated result listener
 * cn.com.chinatelecom.gateway.lib.o, which no package registry serves. There is no carrier
 * gateway here; the project only names the type.
 */
package cn.com.chinatelecom.gateway.lib;

public interface o {
}
