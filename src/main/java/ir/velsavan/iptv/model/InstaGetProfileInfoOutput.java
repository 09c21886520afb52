/*
 * Wraps one older-form page object in the profile field.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of a page update: the page as it is now.
 */
public class InstaGetProfileInfoOutput {
    public InstaProfileObject profile;
}
