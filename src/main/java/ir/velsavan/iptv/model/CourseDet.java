/*
 * Course details; lessons is a list of strings that starts empty rather than null.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * The details of a course: its title, teacher, description and lessons.
 */
public class CourseDet {
    public String id;
    public String title;
    public String teacher;
    public String image_url;
    public String description;
    public ArrayList<String> lessons = new ArrayList<>();
}
