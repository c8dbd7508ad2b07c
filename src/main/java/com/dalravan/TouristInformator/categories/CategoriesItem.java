/*
 * Common type for list rows; isSection returns true for a group heading and false for a city row.
 */
package com.dalravan.TouristInformator.categories;

public interface CategoriesItem {
    public boolean isSection();
}
