/*
 * Course list row; the full record with description and lessons is CourseDet.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A course in a list: its title, teacher and image.
 */
public class CourseAbs extends ListItem {
    public String id;
    public String title;
    public String teacher;
    public String image_url;
}
