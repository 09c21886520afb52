/*
 * Two string fields, status and message, with no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of the content service calls that only report whether they worked.
 */
public class StatusOutput {
    public String status;
    public String message;
}
