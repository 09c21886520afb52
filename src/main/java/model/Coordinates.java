/*
 * Holds a latitude and longitude pair as doubles, with no range checks.
 */
package model;

public class Coordinates {
    public double latitude;
    public double longitude;
}
