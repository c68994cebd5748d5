/*
 * Stand-in for the closed China Telecom gateway login SDK's
 * cn.com.chinatelecom.gateway.lib.PreCodeListener (answer to a pre-login request), which no package
 * registry serves. There is no carrier gateway here; the project only names the type.
 */
package cn.com.chinatelecom.gateway.lib;

public interface PreCodeListener {

    void onResult(String result);
}
