/*
 * Holds the service UUID string a device connects with; SppDevice always passes one fixed value.
 */
package spp.state;

/**
 * Spp profile（服务UUID）
 */

public class SppProfile {
    public String uuid;

    public SppProfile(String uuid) {
        this.uuid = uuid;
    }
}
