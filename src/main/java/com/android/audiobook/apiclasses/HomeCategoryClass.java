/*
 * Plain holder for a home category: its id, its name and a creation time as a long. Fields are
 * public and also have getters and setters, with no checks on any value.
 */
package com.android.audiobook.apiclasses;

public class HomeCategoryClass {

    public String id;
    public String categoryName;
    public long createdTime;


    public HomeCategoryClass(String id, String categoryName, long createdTime) {
        this.id = id;
        this.categoryName = categoryName;
        this.createdTime = createdTime;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getId() {
        return id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setId(String id) {
        this.id = id;
    }
}
