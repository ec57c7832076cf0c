package com.opentable.dataservices.locu.model;

import java.util.List;

/**
 * A named part of a menu (starters, mains, ...), its items grouped in subsections.
 */
public class Section {
    public String sectionName;
    public List<Subsection> subsections;
}
