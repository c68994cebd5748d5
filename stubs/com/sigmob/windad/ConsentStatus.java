/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.ConsentStatus, the user's GDPR consent.
 */
package com.sigmob.windad;

public enum ConsentStatus {
    UNKNOW,
    ACCEPT,
    DENIED
}
