/*
 * A single public field with no logic; device_guid is null until it is filled.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of registerDevice: the session the device was registered for.
 */
public class RegisterDeviceOutput {
    public String device_guid;
}
