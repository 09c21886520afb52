/*
 * Categories sit one level down in Result.categoryList; result itself stays null until the reply
 * sets it.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getNewsCategoryList: the news categories, inside result.
 */
public class GetNewsCategoryListOutput {
    /** The payload of the reply. */
    public static class Result {
        public ArrayList<NewsCategoryObject> categoryList = new ArrayList<>();
    }

    public Result result;
}
