package com.opentable.dataservices.locu.model;

import java.util.List;

/**
 * One of a venue's menus (lunch, dinner, drinks, ...): its name, the currency symbol of its prices
 * and its sections.
 */
public class Menu {
    private String menuName;
    private String currencySymbol;
    private List<Section> sections;

    public String getMenuName() {
        return menuName;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public List<Section> getSections() {
        return sections;
    }
}
